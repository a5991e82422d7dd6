package com.foxit.sdk.common;

/** Stand-in for the PDF SDK's com.foxit.sdk.common.Library (licence initialisation). */
public class Library {
    /** 0 means the key was accepted. No valid key exists for this stand-in, so every key is refused. */
    public static int initialize(String sn, String key) {
        return 1;
    }
}
