/*
 * Two getters: an int percentage of page traversal and a page name.
 */
package com.DormeDex.reader.interfaces;

public interface ScrubberInterface {

	public int getPercentPageTraversed();
	public String getPageName();

}
