/*
 * Holds one PDF document opened through the shared FoxitLibrary instance and gives out its pages,
 * loading each PdfPage6 lazily into a per-index cache the first time a page, page size or bitmap
 * is asked for. The URL constructor runs InitLibrary before InitDocument because loading needs
 * mInstance; the no-argument constructor leaves the document, library and cache unset. A failed
 * document load sets mFatalError, after which page calls give null or 0. searchURLforString opens
 * its own container for a path, searches the pages, closes them and the document, and returns the
 * hits.
 */
package com.DormeDex.foxit.v6.backend;

import android.graphics.Bitmap;
import android.util.Log;

import com.DormeDex.reader.classes.helpers.PdfSearchResult;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.PDFPage;

import java.util.ArrayList;

public class PdfContainer6 {    
    private String TAG="PdfContainer6";
	/**
	 * Sized to the page count at load and indexed by zero-based page number; a null slot means
	 * that page has not been loaded, or its loads failed.
	 */
	protected PdfPage6[] mPages;
	protected PDFDoc mPdf;
	protected FoxitLibrary mInstance;
	protected int mPageCount;
	protected String mCurrentPageUrl="";
	/**
	 * One counter serves all pages. It is reset to zero at the start of GetPage, GetPageSizeX and
	 * GetPageSizeY and when getPageBitmap returns normally, so at most mMaxTries loads are tried
	 * in total between such points.
	 */
	protected int mRetry=0;
	protected int mMaxTries = 5;
	protected boolean mFatalError=false;
	
	public PdfContainer6(){}
	
	public PdfContainer6(String url){
		
		mCurrentPageUrl = url;
		InitLibrary();
		InitDocument();
	}
	
	public void InitLibrary(){
		mInstance = FoxitLibrary.instance();
	}
	
	/**
	 * On failure the error is logged and mFatalError is set, so the page calls give null or 0
	 * instead of touching the missing pages.
	 */
	public void InitDocument(){
		try{
			mPdf = mInstance.LoadDocument(mCurrentPageUrl, null);
			mPageCount = mPdf.getPageCount();
			mPages = new PdfPage6[mPageCount];
		} catch(Exception ex){
			mFatalError = true;
			postToLog(ex.getMessage());
		}
	}
	
	/**
	 * A failure is only logged, leaving the slot null so the retry loops in the callers try again.
	 */
	public void InitPage(int pageIndex){
		try{
			PDFPage curPage = mInstance.LoadPage(mPdf, pageIndex);
			mPages[pageIndex] = new PdfPage6(mPdf, pageIndex, curPage);
		} catch(Exception ex){
			postToLog(ex.getMessage());
		}
	}
	
	/**
	 * Pages are deleted before the document they came from. After a failed InitDocument, mPages is
	 * null, so the exception is caught and logged and nothing is released.
	 */
	public void close(){
		try{
			for(int i = 0; i < mPages.length; i++){
				if(mPages[i] != null){
					mPages[i].delete();
					mPages[i] = null;
				}
			}
			mPdf.delete();
		} catch(Exception ex){
			postToLog(ex.getMessage());
		}
	}
	
	/**
	 * Up to mMaxTries (5) loads are tried until the slot fills; null comes back after a fatal
	 * document error or when all five fail.
	 */
	public PdfPage6 GetPage(int nPageNum){
		mRetry = 0;
		while(!mFatalError && mPages[nPageNum] == null && mRetry < mMaxTries){
			InitPage(nPageNum);
			mRetry++;
		}
		if(mFatalError)return null;
		return mPages[nPageNum];
	}
	
	public String getCurrentUrl(){
		return mCurrentPageUrl;
	}
	
	/**
	 * Asks the document each time instead of using mPageCount, and gives 0 when mPdf is unset
	 * after a failed load.
	 */
	public int CountPages(){
		try{
			return mPdf.getPageCount();
		} catch (Exception ex){
			return 0;
		}
	}
	
	
	
	/**
	 * If five loads leave the slot empty, the null slot throws inside the try and 0 is returned.
	 */
	public int GetPageSizeX(int nPageNum){
        mRetry = 0;
        while(!mFatalError && mPages[nPageNum] == null && mRetry < mMaxTries){
            InitPage(nPageNum);
            mRetry++;
        }
        if(mFatalError) return 0;
        try {
            return mPages[nPageNum].GetPageSizeX();
        } catch(Exception ex){
            Log.d(TAG, ex.getMessage());
            return 0;
        }
    }
	
	public int GetPageSizeY(int nPageNum){
		mRetry = 0;
		while(!mFatalError && mPages[nPageNum] == null && mRetry < mMaxTries){
            InitPage(nPageNum);
            mRetry++;
        }
		if(mFatalError)return 0;
		try {
			return mPages[nPageNum].GetPageSizeY();
		} catch(Exception ex) {
			Log.d(TAG, ex.getMessage());
			return 0;
		}
	}
	
	public ArrayList<PdfSearchResult> searchArticle(String queryString){
		return searchURLforString(mCurrentPageUrl, queryString);
	}
	
	/**
	 * Unlike the size and page getters, this does not reset mRetry first, so if an earlier call
	 * used up all five tries no load is tried here. Width 0 makes createBitmap throw
	 * IllegalArgumentException, giving null while retries remain.
	 */
	public Bitmap getPageBitmap(int pageNumber, int width, int height,
			float startX, float startY) throws Exception {
		while(!mFatalError && mPages[pageNumber] == null && mRetry < mMaxTries){
			InitPage(pageNumber);
			mRetry++;
		}
		
		if(mFatalError)return null;
		
	    Bitmap bitmap=null;
	    try{
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mPages[pageNumber].RenderPage(bitmap, 0, 0,  startX, startY);
	    } catch(IllegalArgumentException ex) {
	        // While retries remain, a failure keeps the document open and returns whatever bitmap
	        // exists. Once retries are used up, the failure is rethrown wrapped.
	        if(mRetry < mMaxTries){
	            return bitmap;
	        } else {
	            throw new Exception(ex);
	        }
	    } catch(Exception es){
	        postToLog(es.toString());
	        if(mRetry < mMaxTries){
                return bitmap;
            } else {
                throw new Exception(es);
            }
	    }
	    // Reset only after a successful render, so the next call gets all five load tries again.
	    mRetry = 0;
	    return bitmap;
	}
	
	public static ArrayList<PdfSearchResult> searchURLforString(String articleURL, String queryString){
	    PdfSearchResult[] pageResults = null;
	    ArrayList<PdfSearchResult> results = new ArrayList<PdfSearchResult>();
	    PdfContainer6 tDoc = new PdfContainer6(articleURL);
	    for(int i = 0; i < tDoc.CountPages(); i++){
	        try{
	            PdfPage6 page = tDoc.GetPage(i);
	            try{
                    pageResults = page.SearchPage(queryString);
	            } catch(Exception ex){}
	            page.ClosePage();
	            
	        } catch(Exception ex){
	            tDoc.postToLog(ex.toString());
	        }
	        // Null entries are dropped, and pageResults is cleared so a later page whose search
	        // throws cannot add this page's hits a second time.
	        if(pageResults != null){
                for(int j = 0; j < pageResults.length; j++){
                    if(pageResults[j] != null){
                        results.add(pageResults[j]);
                    }
                }
                pageResults = null;
            }
	    }
	    tDoc.close();
	    
		return results;
	}
	
	protected void postToLog(String string){
        android.util.Log.v(TAG, string);
    }
    
}
