/*
 * Checked exception with an optional message; the no-argument constructor leaves the message null.
 */
package com.DormeDex.reader.exceptions;

public class fileAccessException extends Exception {
	private static final long serialVersionUID = -5277884499218555829L;

    public fileAccessException() { };
    public fileAccessException(String msg) { super(msg); }
}
