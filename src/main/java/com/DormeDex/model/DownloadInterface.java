package com.DormeDex.model;

/**
 * Download calls finishedDownload once per startDownload, through its Handler, with errorLevel 0
 * and an empty message on success.
 */
public interface DownloadInterface
{
	
	/***************************************************************************************************************************
     PUBLIC INTERFACE METHODS
    ***************************************************************************************************************************/
	/*********************************************************************************************
	 public void finishedDownload(error, errorMessage) - this method will be called by the thread class as a continuation.
	 	    	 error: value of kErrorLevel_NoError, or error id (see XanServer)
	    	 errorMessage: not null and not empty if there was an error.
	 return: void
	 */
	public void finishedDownload( int errorLevel, String errorMessage );
	
	
}
