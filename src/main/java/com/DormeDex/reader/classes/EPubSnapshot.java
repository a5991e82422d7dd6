/*
 * Holds one reading position in public fields: pack id, PDF page, an XPath string, spine index and
 * page type. It implements Parcelable so it can be placed in Android parcels, and
 * EPubSnapshotQueue stores these objects.
 */
package com.DormeDex.reader.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class EPubSnapshot implements Parcelable {

	public String mPackId;
	public int mPdfPage;
	public String mXpathToLeft;
	public int mSpineIndex;
	public int mPageType;
	
	/**
	 * Android calls createFromParcel when unmarshalling, which routes to the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<EPubSnapshot> CREATOR = new Parcelable.Creator<EPubSnapshot>() {
		public EPubSnapshot createFromParcel(Parcel in) {
			return new EPubSnapshot(in);
		}

		public EPubSnapshot[] newArray(int size) {
			return new EPubSnapshot[size];
		}
	};

	public EPubSnapshot() {
		super();
	}

	/**
	 * Copies each field; because the String fields go through new String, a null mPackId or
	 * mXpathToLeft in the source throws NullPointerException.
	 */
	public EPubSnapshot(EPubSnapshot objToBeCopied) {
		this.mPackId = new String(objToBeCopied.mPackId);
		this.mPdfPage = new Integer(objToBeCopied.mPdfPage);
		this.mXpathToLeft = new String(objToBeCopied.mXpathToLeft);
		this.mSpineIndex = new Integer(objToBeCopied.mSpineIndex);
		this.mPageType = new Integer(objToBeCopied.mPageType);
	}

	public EPubSnapshot(String mPackId, int mPdfPage, String mXpathToLeft,
			int mSpineIndex, int mPageType) {
		super();
		this.mPackId = mPackId;
		this.mPdfPage = mPdfPage;
		this.mXpathToLeft = mXpathToLeft;
		this.mSpineIndex = mSpineIndex;
		this.mPageType = mPageType;
	}

	/**
	 * Returns a field copy built by the copy constructor instead of using Object.clone.
	 */
	@Override
	protected EPubSnapshot clone() {
		return new EPubSnapshot(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes pack id, page type, PDF page, spine index, then XPath; the private Parcel constructor
	 * reads in exactly this order, so the two must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPackId);
		dest.writeInt(mPageType);
		dest.writeInt(mPdfPage);
		dest.writeInt(mSpineIndex);
		dest.writeString(mXpathToLeft);
	}

	private EPubSnapshot(Parcel in) {
		mPackId = in.readString();
		mPageType = in.readInt();
		mPdfPage = in.readInt();
		mSpineIndex = in.readInt();
		mXpathToLeft = in.readString();
	}

	/**
	 * Example output: "id = p1, type : 2, column : 5, spineIndex : 3, xpath : /html/body".
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		
		str.append("id = ");
		str.append(mPackId);
		str.append(", type : ");
		str.append(mPageType);
		str.append(", column : ");
		str.append(mPdfPage);
		str.append(", spineIndex : ");
		str.append(mSpineIndex);
		str.append(", xpath : ");
		str.append(mXpathToLeft);
		
		return str.toString();
	}

	
	

}
