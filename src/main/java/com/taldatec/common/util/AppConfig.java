/*
 * Four mutable static debug switches, all false until CommonLib.setDebugEnabled(true) sets them
 * together.
 */
package com.taldatec.common.util;

/**
 * Debug flags of the common library. CommonLib.setDebugEnabled sets them all; it must run before
 * any class copies a flag into its own static field.
 */
public class AppConfig {

    public static boolean DEBUG = false;

    public static boolean debug = false;

    public static boolean VERBOSE = false;

    public static boolean LOG_ENABLED = false;

}
