/*
 * Callback receiving the login outcome: error, message, and the returned screen name and password.
 */
package com.DormeDex.model;

public interface ThirdPartyLoginInterface {
	public void finishedThirdPartyLogin(int error,
			String errorMessage, String username,
			String password);
}
