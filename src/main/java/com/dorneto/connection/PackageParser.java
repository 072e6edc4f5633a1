/*
 * Receives each complete message read from the socket as a byte array with its length; Engine
 * implements it.
 */
package com.dorneto.connection;

public interface PackageParser {

	void parser(byte[] bs, int length);
}
