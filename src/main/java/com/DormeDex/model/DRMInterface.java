package com.DormeDex.model;

/**
 * pError is 0 on success; mErrorMessage may still be empty on failure.
 */
public interface DRMInterface
{
    /** This is called when the DRM has finished. */
    public void finishedDRM(int pError, String pErrorMessage);
}
