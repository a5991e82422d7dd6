/*
 * Holds one article's DRM values for a coursepack, all as strings. The pack id, result count and
 * footer are set at construction and have no setters, while the five article values start null and
 * are filled one at a time by setters, as DRM does while reading each article element.
 */
package com.DormeDex.model;

public class DRMArticleData
{
    private String spd_ID = null;
    private String drm = null;
    private String exportable = null;
    private String maxPrints = null;
    private String expirationDate = null;
    private String mCPID = null;
    private String mResultCount = null;
    private String mDRMFooter = null;

    protected DRMArticleData(  ) {

    }

    /**
     * Used by DRM to create an article before its fields are read; the values that apply to the
     * whole reply are copied in so each article carries them itself.
     */
    DRMArticleData( String pCPID, String pResultCount, String pDRMFooter ) {
        this.mCPID = pCPID;
        this.mResultCount = pResultCount;
        this.mDRMFooter = pDRMFooter;
    }

    /**
     * Builds an article with all eight values given at once.
     */
    DRMArticleData( String pCPID, String pResultCount, String pDRMFooter,
                        String pSpdID, String pDRM, String pExportable, String pMaxPrints, String pExpirationDate)
    {
        this.mCPID = pCPID;
        this.mResultCount = pResultCount;
        this.mDRMFooter = pDRMFooter;
        this.spd_ID = pSpdID;
        this.drm = pDRM;
        this.exportable = pExportable;
        this.maxPrints = pMaxPrints;
        this.expirationDate = pExpirationDate;
    }

    public String getCPID()
    {
        return mCPID;
    }
    public String getResultCount()
    {
        return mResultCount;
    }
    public String getDRMFooter()
    {
        return mDRMFooter;
    }

    public void setSpd_ID(String pSpdID) { this.spd_ID = pSpdID; }
    public String getSpd_ID() { return this.spd_ID; }

    public void setDRM(String pDRM) { this.drm = pDRM; }
    public String getDRM() { return this.drm; }

    public void setExportable(String pExportable) { this.exportable = pExportable; }
    public String getExportable() { return this.exportable; }

    public void setMaxPrints(String pMaxPrints) { this.maxPrints = pMaxPrints; }
    public String getMaxPrints() { return this.maxPrints; }

    public void setExpirationDate(String pExpirationDate) { this.expirationDate = pExpirationDate; }
    public String getExpirationDate() { return this.expirationDate; }

}
