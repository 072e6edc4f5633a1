/*
 * Creates message packages and returns them typed as BasePackage.
 */
package com.dorneto.ipackage;

public class PackageFactory {
    public static BasePackage createMessage(String address, String content) {
        return new MessagePackage(address, content);
    }
}
