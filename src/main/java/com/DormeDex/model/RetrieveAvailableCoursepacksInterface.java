/*
 * Callback receiving the coursepack listing outcome: error code and message.
 */
package com.DormeDex.model;

public interface RetrieveAvailableCoursepacksInterface {
	public void finishedRetrieveAvailableCoursepacks(int error,
			String errorMessage);
}
