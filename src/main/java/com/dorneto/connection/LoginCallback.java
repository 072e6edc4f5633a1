/*
 * Supplied to Connection: gives the package sent after each connect, and is told when the link
 * drops.
 */
package com.dorneto.connection;

import com.dorneto.ipackage.IPackage;

public interface LoginCallback {

	void offline();

	IPackage getLoginPackage();
}
