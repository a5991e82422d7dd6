/*
 * Callback that receives the error code and message when a coursepack listing run ends.
 */
package com.DormeDex.model;

public interface BuyAvailableCoursepacksInterface
{
    public void finishedBuyAvailableCoursepacks(int pError, String pErrorMessage);
}
