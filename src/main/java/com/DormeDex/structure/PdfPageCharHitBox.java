/*
 * Records one character from a PDF page with its position index and bounding rectangle; column
 * code finds and steps between these boxes by identity.
 */
package com.DormeDex.structure;

import android.graphics.Rect;

public class PdfPageCharHitBox {

	private char _unicode;
	private Rect _rect;
	private int _index;
	private int _originToBottomOffset;
	
	public PdfPageCharHitBox(int index, char unicode,Rect rect, int originToBottomOffset){
		_index = index;
		_unicode = unicode;
		// Copies the passed rectangle and sorts it so left <= right and top <= bottom; set_rect
		// later stores its argument without copying or sorting.
		_rect   = new Rect(rect);
		_rect.sort();
		_originToBottomOffset = originToBottomOffset;
	}
	
	public char get_unicode() {
		return _unicode;
	}

	public void set_unicode(char _unicode) {
		this._unicode = _unicode;
	}

	public Rect get_rect() {
		return _rect;
	}

	public void set_rect(Rect _rect) {
		this._rect = _rect;
	}
	
	public int get_index(){
		return _index;
	}
	
	public void set_index(int index){
		_index = index;
	}
	
	@Override
	public String toString() {
		return "PdfPageCharHitBox{" +
				"_unicode=" + String.valueOf(_unicode) +
				", _rect=" + _rect.toString() + 
				", _index=" + _index +
				'}';
	}
	
}
