package com.dorneto.ipackage;

public class PackageFactory {
    /**
     * Declared as BasePackage, so callers rely only on toBytes, not MessagePackage.
     */
    public static BasePackage createMessage(String address, String content) {
        return new MessagePackage(address, content);
    }
}
