/*
 * Declares the contract shared by the reader's view controllers: chapter and column position, page
 * stepping, font size index, a placeholder XPath, and PDF position and scale for each side and
 * orientation. Because it extends SubjectInterface, every implementer is also an observable
 * subject.
 */
package com.DormeDex.reader.classes;

import android.view.View;

import com.DormeDex.reader.interfaces.SubjectInterface;

/**
 * Holds no state, so every value comes from the subclass.
 */
public abstract class XanEduViewController implements SubjectInterface{

	protected XanEduViewController()
	{
	
	}
	
	public abstract int getCurrentChapterIndex();
	
	public abstract void incPage(View link);

	public abstract void decPage(View link);
	
	public abstract void setCurrentColumn(int positionOfColumn);
	
	public abstract int getCurrentColumn();
	
	/**
	 * Left, right, portrait and landscape each get an X position, a Y position and a scale, with
	 * matching setters below.
	 */
	public abstract int getLeftPdfXPos();

	public abstract int getLeftPdfYPos();

	public abstract float getLeftPdfScale();

	public abstract int getRightPdfXPos();

	public abstract int getRightPdfYPos();

	public abstract float getRightPdfScale();

	public abstract int getPortraitPdfXPos();

	public abstract int getPortraitPdfYPos();

	public abstract float getPortraitPdfScale();

	public abstract int getLandscapePdfXPos();

	public abstract int getLandscapePdfYPos();

	public abstract float getLandscapePdfScale();

	public abstract void setLeftPdfXPos(int dLeftPdfXPos);

	public abstract void setLeftPdfYPos(int dLeftPdfYPos);

	public abstract void setLeftPdfScale(float scale);

	public abstract void setRightPdfXPos(int dRightPdfXPos);

	public abstract void setRightPdfYPos(int dRightPdfYPos);

	public abstract void setRightPdfScale(float scale);

	public abstract void setPortraitPdfXPos(int dPortraitPdfXPos);

	public abstract void setPortraitPdfYPos(int dPortraitPdfYPos);

	/**
	 * The portrait and landscape scale setters take a boxed Float, while the left and right ones
	 * take a primitive float.
	 */
	public abstract void setPortraitPdfScale(Float scale);

	public abstract void setLandscapePdfXPos(int dLandscapePdfXPos);

	public abstract void setLandscapePdfYPos(int dLandscapePdfYPos);

	public abstract void setLandscapePdfScale(Float scale);
	
	public abstract String getPlaceHolderXpath();
	
	public abstract void setPlaceHolderXpath(String szPlaceHolderXPath);
	
	public abstract int getChapterProgressPerCent();
	
	public abstract int getFontSizeIndex();
	
}
