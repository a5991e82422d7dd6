/*
 * Callback that reports a server operation's final error code and message.
 */
package com.DormeDex.model;

public interface XanServerInterface {
	public abstract void finished(int error, String message);
}
