package com.DormeDex.model;

/**
 * Called by ForgotPassword when its request finishes, with its error code and message.
 */
public interface ForgotPasswordInterface {
    void finishedForgotPassword(int errorCode, String errorMessage);
}
