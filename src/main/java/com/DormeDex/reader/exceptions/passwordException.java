/*
 * Checked exception holding an optional message string; the no-argument constructor leaves that
 * message null.
 */
package com.DormeDex.reader.exceptions;

public class passwordException extends Exception {
    
	private static final long serialVersionUID = 7677693059429599922L;

    public passwordException() { }
    
    public passwordException(String msg)
    { 
        super(msg); 
    }
}
