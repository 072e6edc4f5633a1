/*
 * Declares a class with no fields or methods, only the implicit default constructor.
 */
package com.dorneto.utils;

public class DataConvert {

}
