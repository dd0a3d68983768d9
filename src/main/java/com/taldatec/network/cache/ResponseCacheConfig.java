/*
 * A process-wide switch, false by default, that ResponseCache checks before each log line.
 */
package com.taldatec.network.cache;

public class ResponseCacheConfig {
    /** logs removals and clears of the response cache */
    public static boolean debug;
}
