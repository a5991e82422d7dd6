package com.DormeDex.structure;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * A column of text lines. _rect is the running union of the line rects, and the average line
 * height is recomputed on each add.
 */
public class PdfPageColumns {

	private ArrayList<PdfPageLines> _lines     = new ArrayList<PdfPageLines>();
	private Rect                    _rect      = null;
	private Point                   _origin    = null;
	private float                   _averageLineHeight = 0;
	private float                   _totalLineHeight   = 0;

	private float BLOCK_FACTOR = (float) 0.2;	// factor change for block detection

	public PdfPageColumns()
	{

	}

	public PdfPageColumns(ArrayList<PdfPageLines> list)
	{
		for (PdfPageLines l : list)
		{
			addLine(l);
		}
	}

	public Rect get_rect()
	{
		return _rect;
	}

	public ArrayList<PdfPageLines> get_lines()
	{
		return _lines;
	}

	public void addLine(PdfPageLines line)
	{
		_lines.add(line);

		if (_rect == null)
		{
			_rect = new Rect(line.get_rect());
		}
		else
		{
			// Adding two opposite corners grows _rect to cover the whole line rect.
			_rect.union(line.get_rect().right,line.get_rect().top);
			_rect.union(line.get_rect().left,line.get_rect().bottom);
		}

		if (_origin == null)
		{
			// The first line's origin is kept as is; after that the origin is the bottom-left of
			// the union.
			_origin = new Point(line.get_origin());
		}
		else
		{
			_origin = new Point(_rect.left, _rect.bottom);
		}

		// recalculate the average line height if a line is added
		_totalLineHeight += line.get_rect().height();
		// _lines is never empty here. For example, heights 10 and 14 give an average of 12.
		_averageLineHeight = _totalLineHeight / _lines.size();
	}

	/**
	 * A line belongs to the column if it fits inside the column widened by BLOCK_FACTOR on each
	 * side (width 100 gives a 20 px margin per side), or if it spans the column horizontally.
	 */
	public boolean isLineColumnChild(PdfPageLines line)
	{
		boolean ret = false;

		Rect lineRect = line.get_rect();
		Rect box = new Rect();

		// is the line contained within the block?
		// block factor : for increasing the width of the column

		box.left   = (int)(_rect.left - (BLOCK_FACTOR * _rect.width()));
		box.top    = _rect.top;
		box.right  = (int)(_rect.right + (BLOCK_FACTOR * _rect.width()));
		box.bottom = line.get_rect().bottom; // extend down to the bottom of the tested line

		if (box.contains(lineRect))
		{
			ret = true;
		}
		else
		{
			// see if the line is wider than the column and contained by the column
			box.left   = lineRect.left;
			box.top    = _rect.top; // start at the top of the column
			box.right  = lineRect.right;
			box.bottom = lineRect.bottom;

			if (box.contains(_rect))
			{
				ret = true;
			}
		}

		return ret;
	}


	// Very simplistic right now, the BlockQuote finder should be far more involved. Looking at physical
	// positions of everything going on.
	public boolean columnContainsBlockquote(PdfPageColumns column, float pixelDelta)
	{
		boolean containsBlockquote = false;

		// Grows this column's rect by pixelDelta on every side. For example, (10,20) sized 100x50
		// with a delta of 5 becomes (5,15)-(115,75).
		int l = (int) (_rect.left - pixelDelta);
		int t = (int) (_rect.top - pixelDelta);
		float w = _rect.width() + 2 * pixelDelta;
		float h = _rect.height() + 2 * pixelDelta;

		Rect r = new Rect(l,t,(int) (l + w), (int) (t + h));

		if (r.contains(column.get_rect()))
		{
			containsBlockquote = true;
		}

		return containsBlockquote;
	}

	public boolean columnContainsBullets(PdfPageColumns column, float widthFactor, float pixelDelta)
	{
		boolean containsBullets = false;

		float l = _rect.left - Math.abs( _rect.width() * widthFactor);
		float w = _rect.width() + l + Math.abs(_rect.width() * 2 * widthFactor);
		float t = _rect.top;
		float h = _rect.bottom;

		Rect r = new Rect((int)l, (int)t, (int)w , (int)h);

		Rect r2 = new Rect((int)(r.left - pixelDelta),(int)(r.top + pixelDelta),(int)(r.right + 2 * pixelDelta),(int)(r.bottom - 2 * pixelDelta));

		if (r2.contains(column.get_rect()))
		{
			containsBullets = true;
		}

		return containsBullets;
	}


	public float get_averageLineHeight()
	{
		return _averageLineHeight;
	}

	/**
	 * Returns the next free column id; with zero or one line nothing changes.
	 */
	public int splitOnVerticalGaps(float verticalGapTolerance, int columnId)
	{
		if (_lines.isEmpty())
			return columnId;

		if (_lines.size() == 1)
			return columnId;

		PdfPageLines current;
		PdfPageLines previous = _lines.get(0);
		int index = 1;
		do
		{
			current = _lines.get(index);

			// sloppy check for baseline of a line, just checking if the next line tops < the
			// other lines bottom
			int previousBottomEdge = previous.get_rect().top - previous.get_rect().height();

			// if the top of the line is under a few pixels from the previous lines bottom edge
			if (current.get_rect().top < previousBottomEdge - (current.get_rect().height() * verticalGapTolerance))
			{
				// need to do some column fixing
				current.set_columnid(columnId);

				// Relabels every line from here to the end, so a later gap relabels the tail again
				// with the next id.
				for (int c = index;  c < _lines.size(); c++)
				{
					_lines.get(c).set_columnid(columnId);
				}
				columnId++;
			}
			previous = current;
			index++;
		}
		while (index < _lines.size());
		return columnId;
	}

	/**
	 * Returns true if hb1 is met first in line order and false if hb2 is; it also returns true
	 * when neither is found. equals here is reference identity.
	 */
	public boolean isBefore(PdfPageCharHitBox hb1, PdfPageCharHitBox hb2)
	{
		for (PdfPageLines line : _lines)
		{
			ArrayList<PdfPageCharHitBox> boxes = line.get_hitBoxArray();
			for (PdfPageCharHitBox box : boxes)
			{
				if (box.equals(hb1))
				{
					return true;
				}
				else if (box.equals(hb2))
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Steps back one box, crossing to the last box of the previous line at a line start. Returns
	 * the same box at the start of the column or when the box is not found.
	 */
	public PdfPageCharHitBox previousBox(PdfPageCharHitBox box)
	{
		PdfPageCharHitBox retBox = box;
		for (PdfPageLines line : _lines)
		{
			if (line.get_hitBoxArray().contains(box))
			{
				if (line.get_hitBoxArray().indexOf(box) > 0)
				{
					retBox = line.get_hitBoxArray().get(line.get_hitBoxArray().indexOf(box) - 1);
				}
				else if (_lines.indexOf(line) - 1 >= 0)
				{
					retBox = _lines.get(_lines.indexOf(line) - 1).get_hitBoxArray().get(_lines.get(_lines.indexOf(line) - 1).get_hitBoxArray().size() - 1);
				}
			}
		}

		return retBox;
	}

	/**
	 * Mirror of previousBox: steps forward, crossing to the first box of the next line at a line
	 * end.
	 */
	public PdfPageCharHitBox nextBox(PdfPageCharHitBox box)
	{
		PdfPageCharHitBox retBox = box;
		for (PdfPageLines line : _lines)
		{
			if (line.get_hitBoxArray().contains(box))
			{
				if (line.get_hitBoxArray().indexOf(box) + 1 < line.get_hitBoxArray().size())
				{
					retBox = line.get_hitBoxArray().get(line.get_hitBoxArray().indexOf(box) + 1);
				}
				else if (_lines.indexOf(line) + 1 < _lines.size())
				{
					retBox = _lines.get(_lines.indexOf(line) + 1).get_hitBoxArray().get(0);
				}
			}
		}

		return retBox;
	}
}
