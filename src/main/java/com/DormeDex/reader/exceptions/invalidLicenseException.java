/*
 * Checked exception holding an optional message string; the no-argument constructor leaves that
 * message null.
 */
package com.DormeDex.reader.exceptions;

public class invalidLicenseException extends Exception {
    
	private static final long serialVersionUID = -3405776690109175868L;

    public invalidLicenseException() { }
    public invalidLicenseException(String msg) { super(msg); }
}
