/*
 * Base for transports, holding the parser that receives incoming messages and the listener told
 * when a connection opens or closes.
 */
package com.dorneto.connection;

public abstract class BaseSocket {
	
	PackageParser packageParser;
	ConnectionExceptionListener mExceptionListener;	

	public void start(Config con) {
		
	}

	public void send(byte[] bs) {
		
	}
	
	public abstract void stop();

	public abstract void setConnectionExceptionListener(ConnectionExceptionListener listener);

	protected void startListening() {

	}

	
}
