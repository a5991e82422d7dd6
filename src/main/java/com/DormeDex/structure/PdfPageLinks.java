/*
 * Pairs one link destination string with the polygons that form its clickable area, and tests
 * whether a point falls inside any of them.
 */
package com.DormeDex.structure;

import android.graphics.Point;
import android.graphics.PointF;

import com.DormeDex.reader.classes.helpers.Polygon;

import java.util.ArrayList;

public class PdfPageLinks {

	private ArrayList<Polygon> mLinkBoxArray;
	private String mLinkDestination;
	
	/**
	 * Starts with no polygons and an empty destination, so pointIntersectsLink returns false until
	 * boxes are set.
	 */
	public PdfPageLinks() {
		mLinkBoxArray = new ArrayList<Polygon>();
		mLinkDestination = "";
	}
	
	/**
	 * Keeps the given list itself, so the caller's later changes to it affect this link.
	 */
	public PdfPageLinks(ArrayList<Polygon> linkBoxArray, String linkDestination) {
		mLinkBoxArray = linkBoxArray;
		mLinkDestination = linkDestination;
	}
	
	/**
	 * Converts the integer point to a PointF and returns true at the first polygon that contains
	 * it.
	 */
	public boolean pointIntersectsLink(Point point){
		
		for (Polygon poly : mLinkBoxArray) {
			if (poly.contains(new PointF(point))) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<Polygon> getLinkBoxArray() {
		return mLinkBoxArray;
	}

	public void setLinkBoxArray(ArrayList<Polygon> linkBoxArray) {
		this.mLinkBoxArray = linkBoxArray;
	}

	public String getLinkDestination() {
		return mLinkDestination;
	}

	public void setLinkDestination(String linkDestination) {
		this.mLinkDestination = linkDestination;
	}
}
