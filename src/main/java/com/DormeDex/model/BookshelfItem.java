/*
 * Holds one bookshelf entry entirely as strings: the coursepack id, cover image, title and file
 * size, three pack flags, three ids and two timestamps. The public constructors chain, each wider
 * one calling the next narrower one before filling its extra fields, so whatever a caller leaves
 * out keeps its declared default. The timestamps stay as strings until the AsDate getters parse
 * them as epoch milliseconds.
 */
package com.DormeDex.model;

import java.util.Date;

/**
 * The model object representing one item in the book shelf.
 */
public class BookshelfItem
{
    private String mCPID        = null;
    private String mCoverImage  = null;
    private String mTitleName   = null;
    private String mFileSize    = null;
    /**
     * These flag defaults apply whenever the four-argument constructor is used: not withdrawn,
     * exportable and printable.
     */
    private String mPackWithdrawn = "N";
    private String mPackExportable = "Y";
    private String mPackPrintable = "Y";

    /**
     * Ids and timestamps default to "0", so the AsDate getters return the epoch on a fresh object
     * instead of failing.
     */
    private String mCustomerId = "0";
    private String mSBCustomerId = "0";
    private String mMbId = "0";
    private String mCreatedAtDate = "0";
    private String mModifiedDate = "0";


    /**
     * For subclasses and same-package code; every field keeps its declared default, leaving the
     * id, cover, title and size null.
     */
    protected BookshelfItem(  ) {
    }

    /**
     * Constructor for BookshelfItem that takes only the coursepack's basic details.
     */
    public BookshelfItem( String pCPID, String pCoverImage, String pTitleName, String pFileSize) {
        this.mCPID         = pCPID;
        this.mCoverImage   = pCoverImage;
        this.mTitleName    = pTitleName;
        this.mFileSize     = pFileSize;
    }

    /**
     * Constructor for BookshelfItem that takes the coursepack's basic details and its
     * withdrawn, exportable and printable flags.
     */
    public BookshelfItem( String pCPID, String pCoverImage, String pTitleName, String pFileSize,
                          String pExpPackWithdrawn, String pExpPackExportable, String pExpPackPrintable) {
        // Each constructor chains to the next smaller one, so the four basic fields are assigned
        // in one place only.
        this(pCPID, pCoverImage, pTitleName, pFileSize);
        this.mPackWithdrawn = pExpPackWithdrawn;
        this.mPackExportable = pExpPackExportable;
        this.mPackPrintable = pExpPackPrintable;

    }

    /**
     * Constructor for BookshelfItem that additionally takes the customer ids and the
     * created and modified dates.
     */
    public BookshelfItem( String pCPID, String pCoverImage, String pTitleName, String pFileSize,
                          String pExpPackWithdrawn, String pExpPackExportable, String pExpPackPrintable,
                          String pCustomerId, String pSBCustomerId, String pMbId, String pCreatedAtDate, String pModifiedDate) {
        this(pCPID, pCoverImage, pTitleName, pFileSize, pExpPackWithdrawn, pExpPackExportable, pExpPackPrintable);
        // The ids are stored as passed, so a null here stays null; only the setters below turn
        // null into "0".
        this.mCustomerId    = pCustomerId;
        this.mSBCustomerId  = pSBCustomerId;
        this.mMbId          = pMbId;
        this.mCreatedAtDate = pCreatedAtDate;
        this.mModifiedDate  = pModifiedDate;
    }

    public void setCPID( String pCPID ) { this.mCPID = pCPID; }
    public String getCPID() { return mCPID; }

    public void setCoverImage( String pCoverImage ) { this.mCoverImage = pCoverImage; }
    public String getCoverImage() { return this.mCoverImage; }

    public void setTitleName( String pTitleName ) { this.mTitleName = pTitleName; }
    public String getTitleName() { return this.mTitleName; }

    public void   setFileSize( String pFileSize )       { this.mFileSize = pFileSize; }
    public String getFileSize(){ return this.mFileSize; }

    public String getPackWithdrawn() { return mPackWithdrawn; }
    public void setPackWithdrawn(String pPackWithdrawn) { this.mPackWithdrawn = pPackWithdrawn; }

    public String getPackExportable() { return mPackExportable; }
    public void setPackExportable(String pPackExportable) { this.mPackExportable = pPackExportable; }

    public String getPackPrintable() { return mPackPrintable; }
    public void setPackPrintable(String mPackPrintable) { this.mPackPrintable = mPackPrintable; }

    public String getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(String pCustomerId) {
        // Null becomes "0", the same placeholder as the field default, so getCustomerId does not
        // return null after this call.
        this.mCustomerId = (pCustomerId == null) ? "0" : pCustomerId;
    }

    public String getSBCustomerId() {
        return mSBCustomerId;
    }

    /**
     * Same null-to-"0" rule as setCustomerId; setMbId below follows it as well.
     */
    public void setSBCustomerId(String SBCustomerId) {
        mSBCustomerId = (SBCustomerId == null) ? "0" : SBCustomerId;
    }

    public String getMbId() {
        return mMbId;
    }

    public void setMbId(String mbId) {
        if(mbId == null)
            mbId = "0";
        this.mMbId = mbId;
    }

    public String getModifiedDate() {
        return mModifiedDate;
    }
    /**
     * Parses the stored string as milliseconds since the epoch: "0" gives the epoch itself and
     * "86400000" one day later; a null or non-numeric value throws NumberFormatException.
     */
    public Date getModifiedDateAsDate() { return new Date(Long.parseLong(this.mModifiedDate)); }

    /**
     * Unlike the id setters there is no null check, so a null stored here makes
     * getModifiedDateAsDate throw.
     */
    public void setModifiedDate(String modifiedDate) {
        this.mModifiedDate = modifiedDate;
    }

    public String getCreatedAtDate() {
        return mCreatedAtDate;
    }

    /**
     * Same parsing as getModifiedDateAsDate, applied to the creation timestamp.
     */
    public Date getCreatedAtDateAsDate() { return new Date(Long.parseLong(this.mCreatedAtDate)); }

    public void setCreatedAtDate(String pCreatedAtDate) {
        this.mCreatedAtDate = pCreatedAtDate;
    }


    /**
     * Lists every field except the created and modified timestamps, so two items differing only in
     * dates print the same.
     */
    @Override
    public String toString() {
        return "BookshelfItem{" +
                "mCPID='" + mCPID + '\'' +
                ", mCoverImage='" + mCoverImage + '\'' +
                ", mTitleName='" + mTitleName + '\'' +
                ", mFileSize='" + mFileSize + '\'' +
                ", mPackWithdrawn='" + mPackWithdrawn + '\'' +
                ", mPackExportable='" + mPackExportable + '\'' +
                ", mPackPrintable='" + mPackPrintable + '\'' +
                ", mCustomerId='" + mCustomerId + '\'' +
                ", mSBCustomerId='" + mSBCustomerId + '\'' +
                ", mMbId='" + mMbId + '\'' +
                '}';
    }

}
