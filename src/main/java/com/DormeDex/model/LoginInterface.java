package com.DormeDex.model;

/**
 * Called by Login when sign-in finishes, with its error code and message.
 */
public interface LoginInterface {
	void finishedLogin(int error, String errorMessage);
}
