/*
 * Callback receiving a notes sync outcome as an error code and message.
 */
package com.DormeDex.model;

public interface SyncInterface {
	public void finishedSync(int error, String errorMessage);
}
