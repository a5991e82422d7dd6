/*
 * Receives the redeem outcome: an error code and message.
 */
package com.DormeDex.model;

public interface RedeemKeyInterface {

    void finishedRedeemKey(int errorCode, String message);

}
