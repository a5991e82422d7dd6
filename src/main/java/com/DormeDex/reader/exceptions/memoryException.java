/*
 * Checked exception that carries an optional message; the no-argument form leaves the message
 * null.
 */
package com.DormeDex.reader.exceptions;

public class memoryException extends Exception {
    
	private static final long serialVersionUID = 9089324558358476427L;

    public memoryException() {}
    public memoryException(String msg) { super(msg); }
}
