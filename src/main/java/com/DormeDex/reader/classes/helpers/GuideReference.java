package com.DormeDex.reader.classes.helpers;

/**
 * One reference of an OPF file's guide: type (e.g. "cover", "toc", "text"), title and href.
 * Attributes missing on the element stay null.
 */
public class GuideReference {
	public String type;
	public String title;
	public String href;
}
