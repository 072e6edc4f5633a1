/*
 * Stand-in for the message server, which can't be had here; not part of the library.
 * Listens on 127.0.0.1 at the given port, serves each client on its own thread,
 * reads frames as TcpSocket writes them (4-byte big-endian length, then the payload),
 * prints each payload and writes it back to that client as a frame.
 * Start: java stubs/EchoServer.java 2999
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class EchoServer {
	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : "2999");
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("listening on 127.0.0.1:" + port);
		while (true) {
			final Socket client = server.accept();
			new Thread(new Runnable() {
				@Override
				public void run() {
					serve(client);
				}
			}).start();
		}
	}

	static void serve(Socket client) {
		try (Socket s = client) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				System.out.println(new String(payload, "UTF-8"));
				out.writeInt(payload.length);
				out.write(payload);
				out.flush();
			}
		} catch (IOException e) {
			System.out.println("client closed: " + e);
		}
	}
}
