/*
 * Groups character hit boxes into one text line, growing a bounding Rect and running width and
 * height averages as each box is added. Boxes are added first. sort then orders them once by left
 * edge, and scanLineForColumns and both getWordAtIndex overloads sort on demand before relying on
 * that order. scanLineForColumns splits the line at wide horizontal gaps into new PdfPageLines
 * built by parseRange. getWordAtIndex widens a box to its surrounding word and wraps the result in
 * a PdfPageSelection tied to a PdfPageColumns. The box list is created by the first addHitBox
 * call, so sorting, splitting, word lookup and containsCharHitBox need at least one box added
 * beforehand.
 */
package com.DormeDex.structure;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class PdfPageLines {

	/**
	 * Created by the first addHitBox and null until then; sort replaces it with a new list ordered
	 * by left edge.
	 */
	private ArrayList<PdfPageCharHitBox> _hitBoxArray = null;
	/**
	 * Bounding box of every added box; it stays null until the first add, which is what addHitBox
	 * tests to detect the first box.
	 */
	private Rect _rect = null;
	/**
	 * Bottom-left corner of _rect, refreshed whenever _rect grows.
	 */
	private Point _origin = null;
	private int _columnid = 0;
	/**
	 * Once true, sort does nothing more; addHitBox leaves it unchanged.
	 */
	private Boolean _sorted = false;
	private float _averageCharacterWidth = 0;
	private float _averageCharacterHeight = 0;
	/**
	 * Running sums from which addHitBox recomputes both averages, so each add costs constant time
	 * instead of a pass over the list.
	 */
	private float _totalCharacterWidth = 0;
	private float _totalCharacterHeight = 0;
	
	public PdfPageLines()
	{
	}
	
	public void addHitBox(PdfPageCharHitBox box)
	{
        // A null rect marks the first box: it seeds the list, the bounds (a copy, so later unions
        // do not alter the box's own Rect) and the origin.
        if (_rect == null)
        {
            _hitBoxArray = new ArrayList<PdfPageCharHitBox>();
            _hitBoxArray.add(box);
            _rect = new Rect(box.get_rect());
            _origin = new Point(box.get_rect().left, box.get_rect().bottom);
        }
        else
        {
        	// Only a box reaching outside the current bounds grows them; the two corner unions,
        	// (right, top) and (left, bottom), cover the whole box, and the origin then moves to
        	// the new bottom-left.
        	if (!_rect.contains(box.get_rect()))
        	{
        		_rect.union(box.get_rect().right, box.get_rect().top);
        		_rect.union(box.get_rect().left,box.get_rect().bottom);
        		_hitBoxArray.add(box);
        		_origin = new Point(_rect.left, _rect.bottom);
        	}
        	else
        	{
        		_hitBoxArray.add(box);        		
        	}
        	
        }
        // Averages divide the running totals by the box count; e.g. widths 8 and 12 give a total
        // of 20 and an average of 10.
        _totalCharacterWidth += (float)box.get_rect().width();
        _totalCharacterHeight += (float)box.get_rect().height();                    
        _averageCharacterWidth = _totalCharacterWidth / (float)_hitBoxArray.size();
        _averageCharacterHeight = _totalCharacterHeight / (float)_hitBoxArray.size();
        
	}
	
	/**
	 * Builds a new list by insertion on each box's left edge, then swaps it in. Boxes with equal
	 * left edges keep their arrival order because ties are placed after existing entries. Only the
	 * first call does any work.
	 */
	public void sort()
	{
        if (!_sorted)
        {
            ArrayList<PdfPageCharHitBox> sublist;
            sublist = new ArrayList<PdfPageCharHitBox>(_hitBoxArray.size());
            for (PdfPageCharHitBox box : _hitBoxArray)
            {
                //The sublist is empty.  Add the box.
                if (sublist.isEmpty())
                {
                    sublist.add(box);
                    continue;
                }                
                else if (box.get_rect().left < sublist.get(0).get_rect().left)
                {
                    // Left of everything so far, so it is prepended.
                    sublist.add(0, box);
                    continue;
                }
                else if (box.get_rect().left >= sublist.get(sublist.size() - 1).get_rect().left)
                {
                    // At or right of the last entry, so it is appended; this also keeps ties in
                    // arrival order.
                    sublist.add(box);
                    continue;
                }
                
                // The box now lies strictly inside the range, so it goes before the first
                // neighbour whose left edge is greater; e.g. lefts [10, 30] and a new left of 20
                // give x = 0, 20 < 30, insert at 1, yielding [10, 20, 30].
                for (int x = 0; x < sublist.size() - 1; x++)
                {
                    PdfPageCharHitBox left = sublist.get(x);
                    PdfPageCharHitBox right = sublist.get(x + 1);
                    if (box.get_rect().left < left.get_rect().left)
                    {
                        sublist.add(x, box);
                        break;
                    }
                    else if (box.get_rect().left < right.get_rect().left)
                    {
                        sublist.add(x + 1, box);
                        break;
                    }
                }
            }
            _hitBoxArray = sublist;
            _sorted = true;
        }
	}
	
	/**
	 * Copies the boxes at indexes min through max inclusive into a new, sorted line, so its bounds
	 * and averages reflect only that slice; both indexes must lie within the list.
	 */
	public PdfPageLines parseRange(int min, int max)
	{
		PdfPageLines result = new PdfPageLines();
		for (int x = min; x <= max; x++)
		{
			result.addHitBox(_hitBoxArray.get(x));
		}
		result.sort();
		return result;
	}
	
    /**
     * Splits the sorted line wherever a box starts more than threshold past the previous box's
     * right edge, and returns null rather than a one-element array when no gap exists. Example:
     * boxes spanning 0–10, 12–20 and 50–60 with threshold 5: 20 + 5 < 50 marks index 2, giving two
     * lines, boxes 0–1 and box 2.
     */
    public PdfPageLines[] scanLineForColumns(float threshold)
    {
        if (!_sorted)
        {
            sort();
        }
        PdfPageLines[] result = null;
        ArrayList<Integer> indexList = new ArrayList<Integer>();
        int previous = 0;
        for (int x = 1; x < _hitBoxArray.size(); x++)
        {
            if (_hitBoxArray.get(previous).get_rect().right + threshold < _hitBoxArray.get(x).get_rect().left)
            {
                //new column detected
                indexList.add(x);
            }
            previous = x;
        }
        if (indexList.size() > 0)
        {
            // n gap indexes yield n + 1 pieces; each piece ends just before the next gap index,
            // and the last takes the remainder.
            result = new PdfPageLines[indexList.size() + 1];
            int startIndex = 0;
            int endIndex = 0;
            for (int x = 0; x < indexList.size(); x++)
            {
                endIndex = indexList.get(x);
                result[x] = parseRange(startIndex,endIndex -1);
                startIndex = endIndex;
            }
            result[result.length - 1] = parseRange(startIndex, _hitBoxArray.size() - 1);
        }
        return result;
    }
    
    /**
     * Returns null when startBox is not in this line (membership uses equals). Otherwise it walks
     * outward from startBox one step per side per pass, until each side meets a gap wider than
     * half the average character width or reaches the line's end.
     */
    public PdfPageSelection getWordAtIndex(PdfPageCharHitBox startBox, PdfPageColumns column)
    {
        if (!_sorted)
        {
            sort();
        }
        PdfPageSelection result = null;
        // Check to see if the box is in the range.
        if (_hitBoxArray.contains(startBox))
        {
            // Find the index range of the word.
            int startIndex = _hitBoxArray.indexOf(startBox);
            int endIndex = startIndex;
            boolean startFound = false;
            boolean endFound = false;
            // Example: with an average width of 10 the limit is 5, so a neighbour starting at 24
            // after a right edge of 20 joins the word (24 > 25 is false), while one starting at 26
            // ends it.
            do
            {
                if (startIndex > 0 && !startFound)
                {
                    PdfPageCharHitBox right = _hitBoxArray.get(startIndex);
                    PdfPageCharHitBox left = _hitBoxArray.get(startIndex - 1);
                    if (right.get_rect().left > left.get_rect().right + _averageCharacterWidth * 0.5f)
                    {
                        startFound = true;
                    }
                    else
                    {
                        startIndex--;
                    }
                }
                else
                {
                    startFound = true;
                }
                if (endIndex < _hitBoxArray.size() - 1 && !endFound)
                {
                    PdfPageCharHitBox left = _hitBoxArray.get(endIndex);
                    PdfPageCharHitBox right = _hitBoxArray.get(endIndex + 1);
                    if (right.get_rect().left > left.get_rect().right + _averageCharacterWidth * 0.5f)
                    {
                        endFound = true;
                    }
                    else
                    {
                        endIndex++;
                    }
                }
                else
                {
                    endFound = true;
                }
            }
            while (startFound == false || endFound == false);
            // Create the word selection encapsulating the index range.
            Rect last = new Rect(_hitBoxArray.get(endIndex).get_rect());
            // The selection rect takes the first box's horizontal extent stretched to the full
            // line height, then unions the last box, so a single Rect covers the whole word.
            Rect first = new Rect(_hitBoxArray.get(startIndex).get_rect());
            first.set(first.left, _rect.top, first.right, _rect.bottom);
            first.union(last);
            ArrayList<Rect> selection = new ArrayList<Rect>();
            selection.add(first);
            // subList is a view of the line's list, so it is copied before being handed to
            // PdfPageSelection.
            List<PdfPageCharHitBox> subList = _hitBoxArray.subList(startIndex, endIndex + 1);
            ArrayList<PdfPageCharHitBox> hitBoxes = new ArrayList<PdfPageCharHitBox>(subList);
            result = new PdfPageSelection(selection, hitBoxes, column);
        }
        return result;
    }

	/**
	 * Like the other overload, but the range comes from box get_index values instead of gaps.
	 * start_index and stop_index are matched against each box's get_index, and an unmatched value
	 * falls back to startBox's position. If several boxes share a value, the last one in sorted
	 * order wins.
	 */
	public PdfPageSelection getWordAtIndex(PdfPageCharHitBox startBox, PdfPageColumns column, int start_index, int stop_index) {
        if (!_sorted) {
            sort();
        }
        PdfPageSelection result = null;
        // Check to see if the box is in the range.
        if (_hitBoxArray.contains(startBox)) {
            // Find the index range of the word.
            int startIndex = _hitBoxArray.indexOf(startBox);
            int endIndex = startIndex;
            int startRangeIndex = startIndex;
            int stopRangeIndex = endIndex;


            for (PdfPageCharHitBox b: _hitBoxArray){
                if (b.get_index() == start_index){
                    startRangeIndex = _hitBoxArray.indexOf(b);
                }
                if (b.get_index() == stop_index){
                    stopRangeIndex= _hitBoxArray.indexOf(b);
                }
            }

            // Create the word selection encapsulating the index range.
            Rect last = new Rect(_hitBoxArray.get(stopRangeIndex).get_rect());
            Rect first = new Rect(_hitBoxArray.get(startRangeIndex).get_rect());
            first.set(first.left, _rect.top, first.right, _rect.bottom);
            first.union(last);
            ArrayList<Rect> selection = new ArrayList<Rect>();
            selection.add(first);
            List<PdfPageCharHitBox> subList = _hitBoxArray.subList(startRangeIndex, stopRangeIndex + 1);
            ArrayList<PdfPageCharHitBox> hitBoxes = new ArrayList<PdfPageCharHitBox>(subList);
            result = new PdfPageSelection(selection, hitBoxes, column);
        }

    return result;
	}

	public Rect get_rect() {
		return _rect;
	}

	public Point get_origin() {
		return _origin;
	}

	public ArrayList<PdfPageCharHitBox> get_hitBoxArray() {
		return _hitBoxArray;
	}

	public int get_columnid() {
		return _columnid;
	}

	public void set_columnid(int _columnid) {
		this._columnid = _columnid;
	}

	public float get_averageCharacterWidth() {
		return _averageCharacterWidth;
	}

	public float get_averageCharacterHeight() {
		return _averageCharacterHeight;
	}
	
	/**
	 * Membership is by equals, as in getWordAtIndex.
	 */
	public boolean containsCharHitBox(PdfPageCharHitBox box)
	{
		return _hitBoxArray.contains(box);
	}
}
