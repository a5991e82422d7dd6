/*
 * Declares an empty class with no state and only a public no-argument constructor.
 */
package com.DormeDex.structure;

public class XanEpubItem {
	public XanEpubItem()
	{
		
	}

}
