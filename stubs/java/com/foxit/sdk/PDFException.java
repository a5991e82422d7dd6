package com.foxit.sdk;

/** Stand-in for the PDF SDK's com.foxit.sdk.PDFException: any failure of the SDK stand-in. */
public class PDFException extends Exception {
    public PDFException(Throwable cause) {
        super(cause);
    }
}
