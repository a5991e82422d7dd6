package com.DormeDex.reader.classes.helpers;

import java.io.Serializable;

/**
 * A note attached at a location in the text, tracked by its start xpath.
 */
public class Sticky implements Serializable
{
	private static final long serialVersionUID = -2205692724591896901L;

	public int		index;
	public XanNote	note;
	public String xpath;
	public boolean isLocalUser;

	/**
	 * The xpath is copied once from the note. Later changes to the note's startXPath are not
	 * reflected, and aNoteObject must not be null.
	 */
	public Sticky(int aIndex, XanNote aNoteObject, boolean myLocalUser)
	{
		this.index = aIndex;
		this.note = aNoteObject;
		this.xpath = aNoteObject.startXPath;
		this.isLocalUser = myLocalUser;
	}

	/**
	 * Used to determine if this Sticky already uses the xan note provided.
	 *
	 * @return true if both notes are non-null and have the same hash code.
	 */
	public boolean noteEquals(XanNote aCandidate)
	{
		// Identity rests entirely on XanNote.hashCode, so any two notes with equal hash codes
		// count as the same.
		return (aCandidate != null &&
										this.note != null &&
										(aCandidate.hashCode() == this.note.hashCode()));
	}

}
