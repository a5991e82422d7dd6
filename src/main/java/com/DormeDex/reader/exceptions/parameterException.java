/*
 * Checked exception holding an optional message string; the no-argument constructor leaves the
 * message null.
 */
package com.DormeDex.reader.exceptions;

public class parameterException extends Exception {
    
	private static final long serialVersionUID = -5078779351560862303L;

    public parameterException() { }
    public parameterException(String msg) { super(msg); }
}
