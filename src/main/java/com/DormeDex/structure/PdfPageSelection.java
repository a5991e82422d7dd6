/*
 * Represents a text selection inside one PdfPageColumns as a start and an end position. Each
 * position is a line index into the column's lines plus a character index into that line's sorted
 * hit boxes. rebuild derives the highlight rects (one per line) and the flat list of selected hit
 * boxes from those four offsets; the offset constructor and both cursor moves call it. get_text,
 * getFirstBox and getLastBox read the column directly through the offsets, while intersectsPoint
 * and get_hitbox_ranges use the derived lists. The note getters need setNote to have been called
 * first.
 */
package com.DormeDex.structure;

import android.graphics.Point;
import android.graphics.Rect;

import com.DormeDex.reader.classes.helpers.XanNote;

import java.util.ArrayList;

public class PdfPageSelection {
	private ArrayList<Rect> 			_selection = new ArrayList<Rect>();
	private ArrayList<Rect> 			_device_position = new ArrayList<Rect>();
	private ArrayList<PdfPageCharHitBox> _hitboxes = new ArrayList<PdfPageCharHitBox>();
	private PdfPageColumns 				_column = new PdfPageColumns();
	private XanNote 					_note = null;
	/**
	 * Line index of the first selected character within the column; the X offsets are character
	 * indexes within their line. rebuild and get_text expect the start to be at or before the end.
	 */
	private int 							_startYOffset = 0;
	private int 							_endYOffset = 0;
	private int 							_startXOffset = 0;
	private int 							_endXOffset = 0;
	/**
	 * Defaults to true and changes only through setTemp.
	 */
	private boolean 						temp = true;
	private boolean 						selected = false;
	/**
	 * Fill name kept for callers; defaults to highlight-temp-pdf.
	 */
	private String 							_fill = "highlight-temp-pdf";
	/**
	 * Cache for averageSelectionCharWidth, where zero means not yet computed.
	 */
	private float 						averageCharWidth = 0;
	
	
	public PdfPageSelection()
	{
	}
	
	/**
	 * Builds the selection from line and character offsets and derives its rects and boxes through
	 * rebuild, so the offsets must be valid in column.
	 */
	public PdfPageSelection(int sX, int sY, int eX, int eY, PdfPageColumns column)
	{
		_column = column;
		_startXOffset = sX;
		_startYOffset = sY;
		_endXOffset = eX;
		_endYOffset = eY;
		rebuild();
	}
	
	/**
	 * Takes the rects and boxes as given and only recovers the four offsets by searching the
	 * column's lines for the first and last box, so hitBoxes must be non-empty. The search stops
	 * once both boxes are found; a box that is in no line leaves its offsets at 0.
	 */
	public PdfPageSelection(ArrayList<Rect> selection, ArrayList<PdfPageCharHitBox> hitBoxes, PdfPageColumns _column)
	{
		_hitboxes = hitBoxes;
		this._column = _column;
		this._selection = selection;
		PdfPageCharHitBox start,end;
		start = _hitboxes.get(0);
		end = _hitboxes.get(_hitboxes.size() - 1);
		
		PdfPageLines temp = null;
		Boolean found_start = false, found_end = false;
		for (int x = 0; x < this._column.get_lines().size() && (!found_start || !found_end); x++)
		{
			temp = this._column.get_lines().get(x);
			if (!found_start && temp.containsCharHitBox(start))
			{
				_startYOffset = x;
				_startXOffset = temp.get_hitBoxArray().indexOf(start);
				found_start = true;
			}
			if (!found_end && temp.containsCharHitBox(end))
			{
				_endYOffset = x;
				_endXOffset = temp.get_hitBoxArray().indexOf(end);
				found_end = true;
			}
		}
	}
	
	public void set_fill(String _fill) {
		this._fill = _fill;
	}
	
	public String get_fill() {
		return _fill;
	}
	
	public ArrayList<Rect> get_selection() {
		return _selection;
	}
	
	/**
	 * Joins the selected characters line by line. It adds a space where the gap between characters
	 * exceeds 0.3 of the line's average width, and one space between lines. Example: an average
	 * width of 10 gives a threshold of 3, so a character starting at 24 after one ending at 20
	 * gets a space (24 > 23).
	 */
	public String get_text()
	{
		StringBuilder sb = new StringBuilder();
		for (int line = _startYOffset; line <= _endYOffset; line++)
		{
			PdfPageLines temp_line = this._column.get_lines().get(line);
			PdfPageCharHitBox last_char = null;
			float threshold = temp_line.get_averageCharacterWidth();
			
			int start_offset = 0;
			int end_offset = temp_line.get_hitBoxArray().size() - 1;
			if (line == _startYOffset)
				start_offset = _startXOffset;
			if (line == _endYOffset)
				end_offset = _endXOffset;
			for (int offset = start_offset; offset <= end_offset; offset++)
			{
				PdfPageCharHitBox current = temp_line.get_hitBoxArray().get(offset);
				if (last_char != null &&  current.get_rect().left > last_char.get_rect().right + (threshold * 0.3f))
					sb.append(' ');
				sb.append(current.get_unicode());
				last_char = current;
			}
			if (line != _endYOffset)
				sb.append(' ');
		}
		return sb.toString();
	}
	
	public void setTemp(boolean _temp) {
		this.temp = _temp;
	}
	
	public boolean isTemp() {
		return temp;
	}
	
	public ArrayList<Rect> get_device_position() {
		return _device_position;
	}
	
	public void set_device_position(ArrayList<Rect> _device_position) {
		this._device_position = _device_position;
	}
	
	/**
	 * Moves the start handle to the character under the point. It rejects points outside the
	 * column, points with y less than the end line's top, and points inside the end line right of
	 * the last selected character, so the start cannot pass the end.
	 */
	public boolean moveLeftCursor(int newX, int newY)
	{
		if (_column.get_rect().contains(newX, newY))
		{
			Rect endLine = _column.get_lines().get(_endYOffset).get_rect();
			if (endLine.top <= newY)
			{
				Rect endBox = _column.get_lines().get(_endYOffset).get_hitBoxArray().get(_endXOffset).get_rect();
				if (endLine.contains(newX, newY))
				{
					if (endBox.right < newX)
					{
						return false;
					}
				}
				// The start offsets are saved because the search below writes _startYOffset as
				// soon as a line contains the point, before knowing whether a character does; they
				// are restored when no character matches.
				int _tempLastYOffset = _startYOffset;
				int _tempLastXOffset = _startXOffset;
				int x = 0;
				PdfPageLines temp;
				Boolean foundIndex = false;
				while (x <= _startYOffset && !foundIndex)
				{
					temp = _column.get_lines().get(x);
					if (temp.get_rect().contains(newX, newY))
					{
						_startYOffset = x;
						for (int i = 0; i < temp.get_hitBoxArray().size(); i++)
						{
							if (temp.get_hitBoxArray().get(i).get_rect().contains(newX, newY))
							{
								_startXOffset = i;
								foundIndex = true;
								break;
							}
						}
					}
					x++;
				}
				if (foundIndex)
				{
					rebuild();
					return true;
				}
				else
				{
					_startYOffset = _tempLastYOffset;
					_startXOffset = _tempLastXOffset;
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Mirror of moveLeftCursor for the end handle. It rejects points outside the column, points
	 * with y greater than the start line's bottom, and points inside the start line left of the
	 * first selected character, then scans from the start line to the column's last line.
	 */
	public boolean moveRightCursor(int newX, int newY)
	{
		if (_column.get_rect().contains(newX, newY))
		{
			Rect startLine = _column.get_lines().get(_startYOffset).get_rect();
			if (startLine.bottom >= newY)
			{
				Rect startBox = _column.get_lines().get(_startYOffset).get_hitBoxArray().get(_startXOffset).get_rect();
				if (startLine.contains(newX, newY))
				{
					if (startBox.left > newX)
					{
						return false;
					}
				}
				// Saved for the same reason as in moveLeftCursor: _endYOffset is written on a line
				// hit before a character hit is confirmed.
				int _tempLastYOffset = _endYOffset;
				int _tempLastXOffset = _endXOffset;
				int x = _startYOffset;
				PdfPageLines temp;
				Boolean foundIndex = false;
				while (x < _column.get_lines().size() && !foundIndex)
				{
					temp = _column.get_lines().get(x);
					if (temp.get_rect().contains(newX, newY))
					{
						_endYOffset = x;
						for (int i = 0; i < temp.get_hitBoxArray().size(); i++)
						{
							if (temp.get_hitBoxArray().get(i).get_rect().contains(newX, newY))
							{
								_endXOffset = i;
								foundIndex = true;
								break;
							}
						}
					}
					x++;
				}
				if (foundIndex)
				{
					rebuild();
					return true;
				}
				else
				{
					_endYOffset = _tempLastYOffset;
					_endXOffset = _tempLastXOffset;
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Recomputes _selection and _hitboxes from the four offsets, one rect per line spanning the
	 * full line height. A single-line selection takes the start-to-end characters and stops.
	 * Otherwise the start line runs to its end, middle lines are taken whole, and the end line
	 * runs from its first character.
	 */
	private void rebuild()
	{
		
		_selection.clear();
		_hitboxes.clear();
		
		for (int x = _startYOffset; x <= _endYOffset; x++)
		{
			PdfPageLines temp_line = _column.get_lines().get(x);
			if (x == _startYOffset && x == _endYOffset)
			{
				ArrayList<PdfPageCharHitBox> temp_offsets = new ArrayList<PdfPageCharHitBox>(temp_line.get_hitBoxArray().subList(_startXOffset, _endXOffset + 1));
				Rect r = new Rect(temp_offsets.get(0).get_rect().left, temp_line.get_rect().top, temp_offsets.get(0).get_rect().right, temp_line.get_rect().bottom);
				r.union(temp_offsets.get(temp_offsets.size() - 1).get_rect());
				_hitboxes.addAll(temp_offsets);
				_selection.add(r);
				break;
			}
			else if (x == _startYOffset)
			{
				_hitboxes.addAll(temp_line.get_hitBoxArray().subList(_startXOffset, temp_line.get_hitBoxArray().size()));
				// At this point _hitboxes holds only this line's boxes, so its first and last
				// entries are the start line's first selected character and its last character.
				Rect r = new Rect(_hitboxes.get(0).get_rect().left, temp_line.get_rect().top, _hitboxes.get(0).get_rect().right, temp_line.get_rect().bottom);
				r.union(_hitboxes.get(_hitboxes.size() - 1).get_rect());
				_selection.add(r);
			}
			else if (x == _endYOffset)
			{
				ArrayList<PdfPageCharHitBox> temp_offsets = new ArrayList<PdfPageCharHitBox>(temp_line.get_hitBoxArray().subList(0, _endXOffset + 1));
				Rect r = new Rect(temp_offsets.get(0).get_rect().left, temp_line.get_rect().top, temp_offsets.get(temp_offsets.size() - 1).get_rect().right, temp_line.get_rect().bottom);
				_hitboxes.addAll(temp_offsets);
				_selection.add(r);
			}
			else
			{
				_hitboxes.addAll(temp_line.get_hitBoxArray());
				// The line's own Rect object is added, not a copy.
				_selection.add(temp_line.get_rect());
			}
		}
	}
	
	/**
	 * Compresses the get_index values of the selected boxes into comma-separated runs of
	 * consecutive values; e.g. 3, 4, 5, 9 gives 3-5,9-9. An empty selection yields 0-0.
	 */
	public String get_hitbox_ranges()
	{
		StringBuilder sb = new StringBuilder();
		int beginIndex = 0;
		int endIndex = 0;
		for (int x = 0; x < _hitboxes.size(); x++)
		{
			if (x == 0)
			{
				beginIndex = endIndex = _hitboxes.get(x).get_index();
			}
			else if (endIndex + 1 != _hitboxes.get(x).get_index())
			{
				if (sb.length() > 0)
				{
					sb.append(',');
				}
				sb.append(beginIndex).append('-').append(endIndex);
				beginIndex = endIndex = _hitboxes.get(x).get_index();
			}
			else
			{
				endIndex = _hitboxes.get(x).get_index();
			}
		}
		if (sb.length() > 0)
		{
			sb.append(',');
		}
		// The final run is appended after the loop, because the loop writes a run only when the
		// next index breaks it.
		sb.append(beginIndex).append('-').append(endIndex);
		return sb.toString();
	}
	
	public void setNote(XanNote _note) {
		this._note = _note;
	}
	
	/**
	 * Requires setNote with a non-null note first.
	 */
	public String getNoteId() {
		return _note.uniqueID;
	}
	
	/**
	 * Tests the point against each line rect, padded sideways by 1.5 average character widths and
	 * vertically by 20% of the rect's height. Example: an average width of 8 gives 12 of padding,
	 * so a rect from 100 to 200 that is 20 high accepts x from 88 to 212 and 4 beyond its top and
	 * bottom.
	 */
	public boolean intersectsPoint(Point pagePoint)
	{
		float threshold = averageSelectionCharWidth() * 1.5f;
		for (Rect r : _selection)
		{
			Rect hitbox = new Rect((int)(r.left - threshold), (int)(r.top - (r.height() * 0.2f)), (int)(r.right + threshold), (int)(r.bottom + (r.height() * 0.2f)));
			if (hitbox.contains(pagePoint.x, pagePoint.y))
			{
				return true;
			}
		}
		return false;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public boolean isEmpty()
	{
		if (_hitboxes.isEmpty() || _selection.isEmpty())
			return true;
		return false;
	}
	
	public PdfPageCharHitBox getFirstBox()
	{
		return _column.get_lines().get(_startYOffset).get_hitBoxArray().get(_startXOffset);
	}
	
	public PdfPageCharHitBox getLastBox()
	{
		return _column.get_lines().get(_endYOffset).get_hitBoxArray().get(_endXOffset);
	}
	
	/**
	 * Averages the absolute widths of the selected boxes with integer division, so widths 5 and 6
	 * give 5, and caches the result. Returns 0 for an empty selection, and an average of zero is
	 * recomputed on every call.
	 */
	private float averageSelectionCharWidth()
	{
		
		if (_hitboxes.size() == 0)
		{
			return 0;
		}
		
		if (averageCharWidth != 0)
		{
			return averageCharWidth;
		}
		int accum = 0;
		for (PdfPageCharHitBox b : _hitboxes)
		{
			accum += Math.abs(b.get_rect().width());
		}
		averageCharWidth = accum / _hitboxes.size();
		return averageCharWidth;
	}
	
	public PdfPageColumns get_column() {
		return _column;
	}
	
	/**
	 * Requires a note; returns false when it has no type.
	 */
	public boolean isInlineComment()
	{
		if (_note.noteType == null)
		{
			return false;
		}
		return _note.noteType.equals("inline-comment");
	}
	
	public void set_selection(ArrayList<Rect> _selection) {
		this._selection = _selection;
	}
	
	/**
	 * Returns an empty string instead of null when the note has no text; the note itself must be
	 * set.
	 */
	public String getNoteText()
	{
		if (_note.noteText != null)
		{
			return _note.noteText;
		}
		else 
			return "";
	}

}
