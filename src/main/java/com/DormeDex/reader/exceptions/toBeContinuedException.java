/*
 * Checked exception holding an optional message string; the no-argument constructor leaves the
 * message null.
 */
package com.DormeDex.reader.exceptions;

public class toBeContinuedException extends Exception {
	private static final long serialVersionUID = -8239562433766138401L;

    public toBeContinuedException() {}
    public toBeContinuedException(String msg) { super(msg); }
}
