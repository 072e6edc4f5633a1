/*
 * Contract for objects that can encode themselves as a byte array through toBytes.
 */
package com.dorneto.ipackage;

public interface IPackage {
    public byte[] toBytes();
}
