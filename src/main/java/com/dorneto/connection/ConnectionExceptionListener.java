/*
 * Callbacks a socket uses to report that its connection opened or closed; Connection implements
 * them.
 */
package com.dorneto.connection;

public interface ConnectionExceptionListener {

	void onConnectionEstablished();

	void onConnectionClosed();

}
