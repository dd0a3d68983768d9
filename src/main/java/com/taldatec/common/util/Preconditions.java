/*
 * Argument guards: check throws IllegalStateException with the message, and checkNotNull throws
 * NullPointerException naming the value.
 */
package com.taldatec.common.util;

public class Preconditions {

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkNotNull(Object o, String name) {
        if (o == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }

}
