package com.DormeDex.model;

/**
 * finishedEasylink follows the same errorLevel and errorMessage contract as
 * DownloadInterface.finishedDownload.
 */
public interface EasyLinkInterface {
	
	/*********************************************************************************************
	 public void finishedEasylink(error, errorMessage) - this method will be called by the thread class as a continuation.
	    	 error: value of kErrorLevel_NoError, or error id (see XanServer)
	    	 errorMessage: not null and not empty if there was an error.
	 return: void
	 */
	public void finishedEasylink( int errorLevel, String errorMessage );
	
	
}
