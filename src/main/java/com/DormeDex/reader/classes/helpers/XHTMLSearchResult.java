/*
 * Holds the location of a text match in an XHTML chapter and serializes it as XML for other code
 * to parse. Callers fill the public fields directly, and toXMLString writes them as one result
 * element inside a results root.
 */
package com.DormeDex.reader.classes.helpers;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class XHTMLSearchResult
{
	public String textXpath;
	public int textOffset;
	public String containerXpath;
	public int containerOffset;
	public String htmlTitle;
	public String matchingNode;
	public String chapSpineKey;

	@Override
	public String toString()
	{

		StringBuilder bufStr = new StringBuilder();

		// Human-readable field dump; string concatenation prints any null field as "null".
		bufStr.append("textXpath : " + textXpath + ", textOffset : "
						+ textOffset
						+ ", containerXpath : " + containerXpath
						+ ", containerOffset : " + containerOffset
						+ ", htmlTitle : " + htmlTitle + ", matchingNode : "
						+ matchingNode
						+ ", chapSpineKey : " + chapSpineKey);

		return bufStr.toString();
	}


	public String toXMLString()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String string = "";
		try
		{
			// Element names differ from field names: textXpath is written as textPath and
			// containerXpath as containerPath. The output is a UTF-8 declaration marked not
			// standalone, then results, then result, holding seven child elements that end with
			// chapSpineKey.
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", false);
			serializer.startTag(null, "results");
			serializer.startTag(null, "result");
			{
				serializer.startTag(null, "textPath");
				serializer.text(this.textXpath);
				serializer.endTag(null, "textPath");
				serializer.startTag(null, "textOffset");
				// Offsets are written as decimal text, so 42 becomes "42".
				serializer.text(String.valueOf(this.textOffset));
				serializer.endTag(null, "textOffset");
				serializer.startTag(null, "containerPath");
				serializer.text(this.containerXpath);
				serializer.endTag(null, "containerPath");
				serializer.startTag(null, "containerOffset");
				serializer.text(String.valueOf(this.containerOffset));
				serializer.endTag(null, "containerOffset");
				serializer.startTag(null, "htmlTitle");
				serializer.text(this.htmlTitle);
				serializer.endTag(null, "htmlTitle");
				serializer.startTag(null, "matchingNode");
				serializer.text(this.matchingNode);
				serializer.endTag(null, "matchingNode");
				serializer.startTag(null, "chapSpineKey");
				serializer.text(this.chapSpineKey);
				serializer.endTag(null, "chapSpineKey");
			}
			serializer.endTag(null, "result");
			serializer.endTag(null, "results");
			serializer.endDocument();
			string = writer.toString();
		}
		catch (Exception e)
		{
			// On failure an empty string is returned
		}
		return string;
	}

}
