/*
 * Checked exception that carries an optional message; the no-argument form leaves the message
 * null.
 */
package com.DormeDex.reader.exceptions;

public class statusException extends Exception {

	private static final long serialVersionUID = 4604677950781984397L;

    public statusException() { };
    public statusException(String msg) { super(msg); }
}
