/*
 * Singleton that drives the link to the server. start opens TcpSocket with Engine as the parser,
 * and TcpSocket reports back through onConnectionEstablished and onConnectionClosed. On connect it
 * sends the login package from LoginCallback. On close it marks itself disconnected and, while
 * NetMonitor says the network is up, schedules start again after a doubling delay. Status is read
 * and written under mutex.
 */
package com.dorneto.connection;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorneto.controler.Engine;
import com.dorneto.ipackage.IPackage;

public class Connection implements ConnectionExceptionListener {
	public static enum STATUS {
		DISCONNECT, CONNECTED, CONNECTING,LOGEDIN
	}
	
	public Object mutex=new Object();
	public static Connection Instance = new Connection();
	Config mConfig;
	BaseSocket baseSocket;
	LoginCallback loginCallback;
	STATUS connectionStatus=STATUS.DISCONNECT;
	/**
	 * Seconds before the next retry. It is doubled before each use, so retries wait 2, 4, 8 s and
	 * so on, and it resets to 1 on a successful connect.
	 */
	int retryDelay = 1;

	/**
	 * Message 0 is the delayed reconnect posted by onConnectionClosed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				start();
			}
		}
	};

	Connection() {
		mConfig = new Config();
	}

	public void setConfig(Config config) {
		mConfig = config;
	}

	public void start() {
		// Does nothing unless fully disconnected, so repeated keepalive or network-up calls don't
		// open a second socket.
		if((connectionStatus==STATUS.DISCONNECT)&&(mConfig.getConnectionModel()==Config.TCP)){
			connectionStatus=STATUS.CONNECTING;
			baseSocket=TcpSocket.instance;
			TcpSocket.instance.setConnectionExceptionListener(this);
			TcpSocket.instance.start(mConfig,Engine.Instance);
		}
		
	}
	public void stop(){
		if (baseSocket != null) {
			baseSocket.stop();
		}
		baseSocket=null;
	}

	public void send(IPackage ip){
		if(baseSocket!=null){
			if (ip!=null) {
				baseSocket.send(ip.toBytes());
			}
		}else {
			Log.e("Connection","Socket is null,Restart...");
			
			// A missing socket is handled as a lost connection, which schedules a reconnect if the
			// network is up.
			onConnectionClosed();
		}
		
	}

	@Override
	public void onConnectionClosed() {
		setStatus(STATUS.DISCONNECT);
		Log.e("Connection","onConnectionClosed");
		if (NetMonitor.networkAvailabe) {
			retryDelay *= 2;
			Log.d("Connection", "Network available ,reconnect");
			mHandler.sendEmptyMessageDelayed(0, retryDelay * 1000);
		} else {
			Log.d("Connection", "Network unavailable ,stop reconnecting");
			baseSocket=null;
		}
		// setLoginCallback must have been called before any connection opens or closes, since both
		// paths use loginCallback.
		loginCallback.offline();

	}

	@Override
	public void onConnectionEstablished() {
		retryDelay = 1;
		setStatus(STATUS.CONNECTED);
		if (!isLogedin()) {
			send(loginCallback.getLoginPackage());
		}

	}
	public  boolean isConnected(){
		synchronized (mutex) {
			return connectionStatus==STATUS.CONNECTED;
		}
	}
	public  boolean isLogedin(){
		synchronized (mutex) {
			return connectionStatus==STATUS.LOGEDIN;
		}
	}
	public void setStatus(STATUS status){
		synchronized (mutex) {
			connectionStatus=status;
		}
	}
	public void setLoginCallback(LoginCallback callback) {
		loginCallback=callback;
	}
	
	
}
