/*
 * Checked exception holding an optional message string; the no-argument constructor leaves the
 * message null.
 */
package com.DormeDex.reader.exceptions;

public class unparsedPageException extends Exception {
    
	private static final long serialVersionUID = -8888918295071067995L;

    public unparsedPageException() { }
    public unparsedPageException(String msg) { super(msg); }
}
