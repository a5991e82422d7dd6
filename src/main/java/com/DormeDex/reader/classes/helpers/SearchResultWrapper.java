/*
 * Wraps one search hit, which can be XHTML, PDF, master note or highlight/note, and lets callers
 * ask which kind it holds, its spine key, a serialized form and a text snippet. Each constructor
 * fills one payload field and leaves the others null, so the is... checks are null tests, except
 * isPDF, which reads the _pdfArticle flag that only the PDF constructor sets. The accessors test
 * the kinds in a fixed order and fall back to an empty string or "N/A" when none applies.
 */
package com.DormeDex.reader.classes.helpers;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultWrapper
{

	/**
	 * No code in this class assigns this; callers set it directly.
	 */
	public String						_pacID;

	public HighlightsAndNotesSearchResult	_highlightsAndNotesSearchResult;
	public PdfSearchResult					_pdfSearchResults;
	public XHTMLSearchResult				_xhtmlSearchResults;
	public MasterNoteSearchResult			masterNoteSearchResult;
	/**
	 * True only when built from a PdfSearchResult; getSpine and toParsableString check it before
	 * any null test.
	 */
	public boolean						_pdfArticle	= false;

	public SearchResultWrapper(XHTMLSearchResult xhtml)
	{
		_xhtmlSearchResults = xhtml;
		_pdfArticle = false;
	}

	public SearchResultWrapper(PdfSearchResult pdf)
	{
		_pdfSearchResults = pdf;
		_pdfArticle = true;
	}

	public SearchResultWrapper(MasterNoteSearchResult aMasterNoteSearchResult)
	{
		masterNoteSearchResult = aMasterNoteSearchResult;
		_pdfArticle = false;
	}

	public SearchResultWrapper(
					HighlightsAndNotesSearchResult aHighlightsAndNotesSearchResult)
	{
		_highlightsAndNotesSearchResult = aHighlightsAndNotesSearchResult;
		_pdfArticle = false;
	}

	public boolean isPDF()
	{
		return _pdfArticle;
	}

	public boolean isXhtml()
	{
		if (_xhtmlSearchResults != null)
			return true;
		else
			return false;
	}

	public boolean isHighlightAndNote()
	{
		if (_highlightsAndNotesSearchResult != null)
			return true;
		else
			return false;
	}

	public boolean isMasterNote()
	{
		if (masterNoteSearchResult != null)
			return true;
		else
			return false;
	}

	public boolean hasNote()
	{
		if (isHighlightAndNote() &&
						_highlightsAndNotesSearchResult.note.noteText != null)
			return true;
		else
			return false;
	}

	public String getSpine()
	{
		// A master-note wrapper reaches the final branch and yields an empty spine key.
		if (_pdfArticle)
			return _pdfSearchResults.getChapSpineKey();
		else if (isXhtml())
			return this._xhtmlSearchResults.chapSpineKey;
		else if (isHighlightAndNote())
			return this._highlightsAndNotesSearchResult.chapSpineKey;
		else
			return "";
	}

	public String toParsableString()
	{
		if (_pdfArticle)
			return this._pdfSearchResults.toXMLString();
		else if (isXhtml())
			return this._xhtmlSearchResults.toXMLString();
		else if (isHighlightAndNote())
			return _highlightsAndNotesSearchResult.searchResultWrapper.toParsableString();
		else
			return "";
	}

	public String getResultText(String aQuery, int aLengthToShow)
	{
		// The query is matched literally, with up to aLengthToShow characters of context on each side
		Pattern resultTextPattern = Pattern.compile(
						".{0," +
										aLengthToShow +
										"}" +
										Pattern.quote(String.valueOf(aQuery)) +
										".{0," +
										aLengthToShow + "}",
										Pattern.CASE_INSENSITIVE);
		// Matching ignores case, and '.' stops at line breaks, so context is cut at a newline.
		// Example: query "cat" and length 3 on "a black cat sat" gives the first match "ck cat
		// sa", returned as "... ck cat sa ...". A miss is logged and falls through to the next
		// source, ending in "N/A".
		if (_xhtmlSearchResults != null)
		{
			Matcher resultMatcher = resultTextPattern
									.matcher(_xhtmlSearchResults.matchingNode);

			if (resultMatcher.find())
				return "... " + resultMatcher.group(0) + " ...";
			else
				Log.wtf("WTF", "NO MATCH");
		}
		if (_pdfSearchResults != null)
		{
			Matcher resultMatcher = resultTextPattern
									.matcher(_pdfSearchResults.getTextAroundTerm());

			if (resultMatcher.find())
				return "... " + resultMatcher.group(0) + " ...";
			else
				Log.wtf("WTF", "NO MATCH");
		}
		if (isHighlightAndNote())
		{
			Matcher resultMatcher = resultTextPattern
							.matcher(this._highlightsAndNotesSearchResult.note.highlightedText);

			if (resultMatcher.find())
				return "... " + resultMatcher.group(0) + " ...";
			else
				Log.wtf("WTF", "NO MATCH");
		}
		return "N/A";
	}

}
