/*
 * Checked exception that carries an optional message; the no-argument form leaves the message
 * null.
 */
package com.DormeDex.reader.exceptions;

public class errorException extends Exception {
	private static final long serialVersionUID = 5254980548302558473L;

	public errorException() { }
    public errorException(String msg) { super(msg); }
}
