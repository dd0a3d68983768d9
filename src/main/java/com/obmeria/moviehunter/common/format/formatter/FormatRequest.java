/*
 * Mutable carrier for one format call; cacheable defaults to true.
 */
package com.obmeria.moviehunter.common.format.formatter;

public class FormatRequest {
    public Object value;
    public String pattern;
    public Object[] args;
    public boolean cacheable = true;
}
