/*
 * Wraps another InputConnection and passes every call through to it unchanged, adding no behaviour
 * of its own.
 */
package com.DormeDex.reader.classes.helpers;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class XanInputConnection extends InputConnectionWrapper
{
    public XanInputConnection(InputConnection target, boolean mutable)
    {
        super(target, mutable);
    }
}
