/*
 * Unchecked error thrown when no formatter is registered for a class.
 */
package com.obmeria.moviehunter.common.format.formatter;

public class FormatException extends RuntimeException{
    public FormatException(String msg){
        super(msg);
    }
}
