/*
 * Holds a shared empty-string constant for the library code.
 */
package com.quadeno.wmb.lib;

public class Constants {
    public final static String EMPTY_STRING = "";
}
