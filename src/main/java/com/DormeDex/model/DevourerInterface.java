package com.DormeDex.model;

/** Interface for notifying a caller that devouring has finished. */
public interface DevourerInterface
{
    /**
     * pError is 0 on success, or ERROR_DEVOUR with the exception's message.
     */
    public void finishedDevourer(int pError, String pErrorMessage);
}
