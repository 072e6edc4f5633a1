/*
 * TCP transport used as a singleton: start connects on a background thread, then a second thread
 * reads length-prefixed messages and hands each payload to the parser. Each message is a 4-byte
 * big-endian length followed by that many bytes, and send writes the same framing. Any read
 * failure, or stop, closes the streams and socket and reports the loss through the listener. After
 * that, start may connect again because socket is null.
 */
package com.dorneto.connection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpSocket extends BaseSocket {

	Socket socket;
	DataInputStream in;
	DataOutputStream out;
	
	Logger log=new Logger("TcpSocket");
	ExecutorService runThread;
	ExecutorService listenThread;
	boolean listening = false;

	public static TcpSocket instance = new TcpSocket();

	TcpSocket() {
	}

	/**
	 * setConnectionExceptionListener must be called first, since both outcomes of the connect call
	 * the listener.
	 */
	public void start(final Config con, PackageParser parser) {
		if (runThread == null) {
			runThread = Executors.newSingleThreadExecutor();
		}
		this.packageParser = parser;
		// While a socket exists, a start only replaces the parser.
		if (socket == null) {
			runThread.execute(new Runnable() {

				@Override
				public void run() {
					try {
						socket = new Socket(con.getAddress(), con.getPort());
						// Listening begins before the established callback, so replies to the
						// login package sent there are read.
						startListening();
						mExceptionListener.onConnectionEstablished();
					} catch (UnknownHostException e) {
						e.printStackTrace();
						mExceptionListener.onConnectionClosed();
					} catch (IOException e) {
						e.printStackTrace();
						mExceptionListener.onConnectionClosed();
					}
				}
			});
		}

	}

	@Override
	protected void startListening() {
		if (listenThread == null) {
			listenThread = Executors.newSingleThreadExecutor();
		}
		
		// Guards against a second reader; stop clears the flag so a later connection can start
		// one.
		if (!listening) {
			listening = true;
			listenThread.execute(new Runnable() {

				@Override
				public void run() {
					try {
						in = new DataInputStream(socket.getInputStream());
						// each message is a length prefix followed by its payload
						while(listening){
							int length=in.readInt();
							log.e(Integer.toString(length));
							byte[] bytes=readPayload(in, length);
							log.e("message length:"+Integer.toString(length)+ new String(bytes,0,length));
							packageParser.parser(bytes, length);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached after any read failure, including the one caused by stop closing the
					// stream, so every disconnect is reported from here.
					exceptionClear();
				}
			});
		}

	}


	/**
	 * Reads exactly length bytes, looping because read may return fewer than asked. For example, a
	 * length of 1200 is read in pieces of at most 500, 500 and 200. A negative length, or the
	 * stream ending early, throws, which ends the listener loop.
	 */
	private byte[] readPayload(DataInputStream input, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid message length: " + length);
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, Config.buffer_size));
		byte[] chunk = new byte[Config.buffer_size];
		int remaining = length;
		while (remaining > 0) {
			int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}

	@Override
	public void send(byte[] bs) {
		try {
			if (socket!=null) {
				out=new DataOutputStream(socket.getOutputStream());
				out.writeInt(bs.length);
				out.write(bs);
			}
		} catch (IOException e) {
			// the listener fails on the closed socket and reports the loss once
			stop();
			e.printStackTrace();
		}
	}

	public void exceptionClear() {
		stop();
		mExceptionListener.onConnectionClosed();
	}

	@Override
	public void setConnectionExceptionListener(
			ConnectionExceptionListener listener) {
		mExceptionListener = listener;

	}

	public void stop() {
		// Ends the read loop; closing the input also breaks a read blocked in readInt.
		listening = false;
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		in = null;
		out = null;
		socket = null;
	}

}
