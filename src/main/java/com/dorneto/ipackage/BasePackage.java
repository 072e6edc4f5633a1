/*
 * Default package type: its toBytes always returns null rather than encoded bytes.
 */
package com.dorneto.ipackage;

public class BasePackage implements IPackage {
    public byte[] toBytes() {
        return null;
    }
}
