/*
 * Base64-decodes a string and returns the bytes as text in the platform default charset.
 */
package com.DormeDex.model;

import android.util.Base64;

public class DecryptionHelper {

    private static String TAG = "DecryptionHelper";

    public static String DecryptBase(String paramString)
    {
        byte[] bytes = Base64.decode(paramString, 0);
        return new String(bytes);
    }
}
