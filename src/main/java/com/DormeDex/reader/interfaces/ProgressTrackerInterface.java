/*
 * Callback pair: onProgress takes a task key and a percent, and onComplete takes nothing.
 */
package com.DormeDex.reader.interfaces;

public interface ProgressTrackerInterface {
    public void onProgress(String taskKey, int percent);

    public void onComplete();

}
