package com.dorneto.utils;

/**
 * Declares no members; only the implicit public no-argument constructor exists.
 */
public class DataConvert {

}
