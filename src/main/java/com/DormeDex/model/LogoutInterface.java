package com.DormeDex.model;

/**
 * Called by Logout when sign-out finishes, with its error code and message.
 */
public interface LogoutInterface {
	void finishedLogout(int errorCode, String errorMessage);
}
