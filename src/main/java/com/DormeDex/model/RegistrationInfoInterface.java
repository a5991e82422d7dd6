/*
 * Receives the registration lookup outcome: an error code and message.
 */
package com.DormeDex.model;

public interface RegistrationInfoInterface {

    void finishedRegistrationInfo(int errorCode, String message);

}
