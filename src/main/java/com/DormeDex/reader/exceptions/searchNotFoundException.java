/*
 * Checked exception holding an optional message string; the no-argument constructor leaves that
 * message null.
 */
package com.DormeDex.reader.exceptions;

public class searchNotFoundException extends Exception {
    
	private static final long serialVersionUID = 4946885427679704403L;

    public searchNotFoundException() { }
    public searchNotFoundException(String msg) { super(msg); }
}
