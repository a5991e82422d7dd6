/*
 * Checked exception for reader failures, carrying a detail message and, through the second
 * constructor, the cause that triggered it.
 */
package com.DormeDex.reader.classes.helpers;

public class XanEduEPubException extends Exception {
    private static final long serialVersionUID = 5517643141924086345L;

    public XanEduEPubException(String detailMessage) {
        super(detailMessage);
    }

    public XanEduEPubException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
