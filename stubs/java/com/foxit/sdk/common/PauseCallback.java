package com.foxit.sdk.common;

/** Stand-in for the PDF SDK's pause callback; callers pass only null. */
public interface PauseCallback {
}
