/*
 * Connection settings read by Connection and TcpSocket: target host and port, the transport model
 * and the size of each read.
 */
package com.dorneto.connection;

public class Config {
	public static final int TCP = 0;
	public static final int UDP = 1;
	String address = "192.168.10.118";
	int port = 2999;
	/**
	 * Largest piece TcpSocket reads at once, and the cap on the starting size of its payload
	 * buffer.
	 */
	public final static int buffer_size = 500;

	
	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Always TCP, so Connection.start always takes its TCP branch.
	 */
	public int getConnectionModel() {
		return TCP;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
