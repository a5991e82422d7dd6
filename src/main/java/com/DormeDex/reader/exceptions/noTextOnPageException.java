/*
 * Checked exception holding an optional message string; the no-argument constructor leaves the
 * message null.
 */
package com.DormeDex.reader.exceptions;

public class noTextOnPageException extends Exception {
    
	private static final long serialVersionUID = 8907582728504500920L;

    public noTextOnPageException() { }
    public noTextOnPageException(String msg) { super(msg); }
}
