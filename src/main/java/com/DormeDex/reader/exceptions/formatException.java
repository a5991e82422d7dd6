/*
 * Checked exception that carries an optional message; the no-argument form leaves the message
 * null.
 */
package com.DormeDex.reader.exceptions;

public class formatException extends Exception {

	private static final long serialVersionUID = -8233216374385182599L;

    public formatException() { };
    public formatException(String msg) { super(msg); }
}
