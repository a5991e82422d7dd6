/*
 * Stores DRM article records and bookshelf entries in a local SQLite database, with rows matched
 * by their cpid column. A nested SQLiteOpenHelper creates both tables at schema version 5 and adds
 * later bookshelf columns when an older database is opened. One shared instance holds the helper
 * and a single connection field, mDB. Every public operation brackets its work with open() and
 * close(), and the cursor-returning query helpers use mDB without opening it, so they depend on a
 * caller that has already called open(). Write paths build ContentValues and log database
 * exceptions rather than throwing them. Read paths copy each cursor row into a DRMArticleData or
 * BookshelfItem, replacing null columns with defaults.
 */
package com.DormeDex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.DormeDex.reader.interfaces.Constants;

import java.util.ArrayList;
import java.util.Date;

public class XanModelDB {
	
	/**
	 * Log tag used for every error and debug message this class writes.
	 */
	private static final String TAG = "XanModelDB";
	
	private static final boolean DEBUG_LOCAL = true;

	/**
	 * Application context taken from the XanModel singleton in the constructor; it is static, so
	 * every instance shares the most recently assigned value.
	 */
	private static Context mContext;
	/**
	 * Count of open() calls not yet matched by close(); close() only releases the connection once
	 * this falls to zero or below, and then resets it to 0.
	 */
	private static int mOpen = 0;
	
	/**
	 * Lazily created single instance returned by getInstance().
	 */
	private static XanModelDB mInstance = null;
	
	public static int MODE_UNDEFINED = 0;
	public static int MODE_BASE_ADAPTER = 1;
 	public static int MODE_CURSOR_ADAPTER = 2;

	/**
	 * Helper that creates or upgrades the database file; built once per instance in the
	 * constructor.
	 */
	private DatabaseHelper mDBHelper = null;
    /**
     * Current writable connection, or null when none is held. It is volatile so that the spin loop
     * in open() on one thread sees the null written by close() on another.
     */
    private volatile SQLiteDatabase mDB = null;
    
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old version on an
     * existing database, so each bump needs a matching block there.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "XanModelDB.db";
    public static final String TABLE_DRM_ARTICLES = "drmArticles";
    private static final String COL_PK = "ID";
    private static final String COL_CPID = "cpid";
    private static final String COL_RESULT_COUNT = "resultCount";
    private static final String COL_DRM_FOOTER = "drmFooter";
    private static final String COL_SPD_ID = "spd_ID";
    private static final String COL_DRM = "drm";
    private static final String COL_EXPORTABLE = "exportable";
    private static final String COL_MAX_PRINTS = "maxPrints";
    private static final String COL_EXPIRATION_DATE = "expirationDate";
    private static final String COL_COVER_IMAGE = "coverImage";
    private static final String COL_TITLE_NAME = "titleName";
    private static final String COL_FILE_SIZE = "fileSize";
    private static final String COL_PACK_WITHDRAWN = "packWithdrawn";
    private static final String COL_PACK_EXPORTABLE = "packExportable";
    private static final String COL_PACK_PRINTABLE = "packPrintable";
    private static final String COL_CUSTOMER_ID = "customerId";
    private static final String COL_SB_CUSTOMER_ID = "sbCustomerId";
    private static final String COL_MB_ID = "mbId";
    private static final String COL_CREATED_AT_DATE = "createdAtDate";
    private static final String COL_MODIFIED_DATE = "modifiedDate";
    public static final String TABLE_BOOKSHELF = "bookshelf";
    /**
     * Full drmArticles schema used only for fresh installs; every data column is TEXT NOT NULL, so
     * counts and dates are stored as strings and inserts with a null value fail.
     */
    public static final String DDL_CREATE_DRM_ARTICLES =
    	"CREATE TABLE [" + TABLE_DRM_ARTICLES + "] (" +
    	"  " + COL_PK + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE" +
    	", " + COL_CPID + " TEXT NOT NULL" +
    	", " + COL_RESULT_COUNT + " TEXT NOT NULL" +
    	", " + COL_DRM_FOOTER + " TEXT NOT NULL" +
    	", " + COL_SPD_ID + " TEXT NOT NULL" +
    	", " + COL_DRM + " TEXT NOT NULL" +
    	", " + COL_EXPORTABLE + " TEXT NOT NULL" +
    	", " + COL_MAX_PRINTS + " TEXT NOT NULL" +
    	", " + COL_EXPIRATION_DATE + " TEXT NOT NULL" +
    	")";
    /**
     * Full bookshelf schema at the current version. It already holds every column that onUpgrade
     * adds, so a new database never runs the ALTER statements.
     */
    public static final String DDL_CREATE_DRM_BOOKSHELF =
        	"CREATE TABLE [" + TABLE_BOOKSHELF + "] (" +
        	"  " + COL_PK + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE" +
        	", " + COL_CPID + " TEXT NOT NULL" +
        	", " + COL_COVER_IMAGE + " TEXT NOT NULL" +
        	", " + COL_TITLE_NAME + " TEXT NOT NULL" +
        	", " + COL_FILE_SIZE + " TEXT NOT NULL" +
        	", " + COL_PACK_WITHDRAWN + " TEXT NOT NULL" +
        	", " + COL_PACK_EXPORTABLE + " TEXT NOT NULL" +
        	", " + COL_CUSTOMER_ID + " TEXT NOT NULL" +
        	", " + COL_SB_CUSTOMER_ID + " TEXT NOT NULL" +
        	", " + COL_MB_ID + " TEXT NOT NULL" +
        	", " + COL_CREATED_AT_DATE + " TEXT NOT NULL" +
        	", " + COL_MODIFIED_DATE + " TEXT NOT NULL" +
        	", " + COL_PACK_PRINTABLE + " TEXT NOT NULL" +
        	")";
	
	/**
	 * Creates the schema for a new database file and migrates older bookshelf tables in place,
	 * without dropping data.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
	    public void onCreate(SQLiteDatabase db) {
            db.execSQL(DDL_CREATE_DRM_ARTICLES);
            db.execSQL(DDL_CREATE_DRM_BOOKSHELF);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Adds the pack flags; existing books become not withdrawn ('N'), exportable ('Y') and
			// printable ('Y').
			if (oldVersion <= 2) {
            	db.execSQL("ALTER TABLE " + TABLE_BOOKSHELF +
            			" ADD COLUMN " + COL_PACK_WITHDRAWN +
            			" TEXT NOT NULL DEFAULT 'N'");
            	db.execSQL("ALTER TABLE " + TABLE_BOOKSHELF +
            			" ADD COLUMN " + COL_PACK_EXPORTABLE +
            			" TEXT NOT NULL DEFAULT 'Y'");
            	db.execSQL("ALTER TABLE " + TABLE_BOOKSHELF +
            			" ADD COLUMN " + COL_PACK_PRINTABLE +
            			" TEXT NOT NULL DEFAULT 'Y'");
			}
			// Adds the customer and mb id columns, with '0' for existing rows.
			if (oldVersion <= 3) {
            	db.execSQL("ALTER TABLE " + TABLE_BOOKSHELF +
            			" ADD COLUMN " + COL_CUSTOMER_ID +
            			" TEXT NOT NULL DEFAULT '0'");
            	db.execSQL("ALTER TABLE " + TABLE_BOOKSHELF +
            			" ADD COLUMN " + COL_SB_CUSTOMER_ID +
            			" TEXT NOT NULL DEFAULT '0'");
            	db.execSQL("ALTER TABLE " + TABLE_BOOKSHELF +
            			" ADD COLUMN " + COL_MB_ID +
            			" TEXT NOT NULL DEFAULT '0'");
			}
			// Adds the two date columns, with '0' for existing rows; the readers below use the
			// same '0' when a date is null.
			if (oldVersion <= 4) {
            	db.execSQL("ALTER TABLE " + TABLE_BOOKSHELF +
            			" ADD COLUMN " + COL_CREATED_AT_DATE +
            			" TEXT NOT NULL DEFAULT '0'");
            	db.execSQL("ALTER TABLE " + TABLE_BOOKSHELF +
            			" ADD COLUMN " + COL_MODIFIED_DATE +
            			" TEXT NOT NULL DEFAULT '0'");
			}
		}
	}
	
    /**
     * Reads the context from XanModel, so that singleton must be initialised before the first call
     * to getInstance().
     */
    protected XanModelDB() {
		mContext = XanModel.getInstance().getContext();
		mDBHelper = new DatabaseHelper(mContext);
	}

	/**
	 * Creates the instance on first use and returns the same object afterwards.
	 */
	public static XanModelDB getInstance() {
		if (mInstance == null) {
			mInstance = new XanModelDB();
		}
		return mInstance;
	}
    
    public void open() throws SQLException {
        // busy-waits until the previously opened connection has been released
        while (mDB != null) {
        };
        // The counter goes up before the connection is fetched, so if getWritableDatabase throws,
        // the close() in a caller's finally block still brings the count back down.
        mOpen++;
    	mDB = mDBHelper.getWritableDatabase();
    }

    /**
     * Must be paired with every open(), including after a failed open. It clears mDB on every
     * call, and that is what lets a spinning open() continue.
     */
    public void close() {
    	mOpen--;
    	if (mDB != null && mOpen <= 0) {
	        mDB.close();
	        mOpen = 0;
    	}
    	mDB = null;
    }
    
    /**
     * Replaces the stored DRM rows for charCPID: it deletes them first, then inserts each list
     * item. Each insert uses the item's own CPID rather than charCPID, and each row opens and
     * closes the connection separately, so a failure part way leaves the earlier rows in place.
     */
    public void insertDRMArticles(
			String charCPID, ArrayList<DRMArticleData> drmList) {
		deleteDRMArticles(charCPID);
		for (DRMArticleData drmData : drmList) {
			insertDRMArticle(
					drmData.getCPID(),
					drmData.getResultCount(),
					drmData.getDRMFooter(),
					drmData.getSpd_ID(),
					drmData.getDRM(),
					drmData.getExportable(),
					drmData.getMaxPrints(),
					drmData.getExpirationDate());
		}
	}
    
	/**
	 * Convenience overload that unpacks a DRMArticleData into the column-wise insert.
	 */
	public void insertDRMArticle(DRMArticleData drmArticle) {
		insertDRMArticle(
				drmArticle.getCPID(),
				drmArticle.getResultCount(),
				drmArticle.getDRMFooter(),
				drmArticle.getSpd_ID(),
				drmArticle.getDRM(),
				drmArticle.getExportable(),
				drmArticle.getMaxPrints(),
				drmArticle.getExpirationDate());
	}
	
    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when SQLite rejects the row.
     * It returns 0 when an exception is caught, so callers see 0 or -1 on failure and a positive
     * id on success.
     */
    public long insertDRMArticle(
    		String cpid,
    		String resultCount,
    		String drmFooter,
    		String spdID,
    		String drm,
    		String exportable,
    		String maxPrints,
    		String expirationDate) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_CPID, cpid);
        initialValues.put(COL_RESULT_COUNT, resultCount);
        initialValues.put(COL_DRM_FOOTER, drmFooter);
        initialValues.put(COL_SPD_ID, spdID);
        initialValues.put(COL_DRM, drm);
        initialValues.put(COL_EXPORTABLE, exportable);
        initialValues.put(COL_MAX_PRINTS, maxPrints);
        initialValues.put(COL_EXPIRATION_DATE, expirationDate);
        try {
        	open();
        	return mDB.insert(TABLE_DRM_ARTICLES, null, initialValues);
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        } finally {
        	close();
        }
        return 0;
    }
    
    /**
     * Deletes every DRM row with the given cpid and returns true only if at least one row was
     * removed. String.valueOf turns a null cpid into the text "null", so a null argument matches
     * rows whose cpid is literally "null".
     */
    public boolean deleteDRMArticles(String cpid) {
        boolean ok = false;
        try {
        	open();
            if (mDB.delete(TABLE_DRM_ARTICLES, COL_CPID + " = ?", new String[] {String.valueOf(cpid)}) > 0) {
            	ok = true;
            }
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        } finally {
        	close();
        }
        return ok;
    }
    
    /**
     * Uses mDB without calling open(), so it must run between a caller's open() and close(). If
     * mDB is null, the exception is logged and null is returned. The caller owns the returned
     * cursor and must close it.
     */
    public Cursor getDRMArticles(String cpid) {
    	Cursor c = null;
        try {
	        c = mDB.query(
	        		TABLE_DRM_ARTICLES,
	        		new String[] {
	        	    		COL_CPID,       
	        	    		COL_RESULT_COUNT,
	        	    		COL_DRM_FOOTER,
	        	    		COL_SPD_ID,
	        	    		COL_DRM,
	        	    		COL_EXPORTABLE,
	        	    		COL_MAX_PRINTS,
	        	    		COL_EXPIRATION_DATE},
	                COL_CPID + " = ?",
	                new String[] {String.valueOf(cpid)},
	                null,
	                null,
	                null);
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        }
        return c;
	}
    
    /**
     * Opens the connection, reads every DRM row for cpid and closes it again. It returns an empty
     * list when no rows match or when the query failed.
     */
    public ArrayList<DRMArticleData> getDRMArticleList(String cpid) {
    	ArrayList<DRMArticleData> articleList = new ArrayList<DRMArticleData>();
    	open();
		Cursor c = getDRMArticles(cpid); 
		if (c == null) {
			close();
			return articleList;
		}
		// Column positions are looked up once here rather than on every row.
		int indexCPID = c.getColumnIndex(COL_CPID);
		int indexResultCount = c.getColumnIndex(COL_RESULT_COUNT);
		int indexDRMFooter = c.getColumnIndex(COL_DRM_FOOTER);
		int indexSpdId = c.getColumnIndex(COL_SPD_ID);
		int indexDRM = c.getColumnIndex(COL_DRM);
		int indexExportable = c.getColumnIndex(COL_EXPORTABLE);
		int indexMaxPrints = c.getColumnIndex(COL_MAX_PRINTS);
		int indexExpirationDate = c.getColumnIndex(COL_EXPIRATION_DATE);
		
		// Despite its name, isEOF is true while the cursor is on a row; moveToFirst returns false
		// for an empty result, so the loop body never runs then.
		boolean isEOF = c.moveToFirst();
		while (isEOF) {
            try {
            	// Null columns become empty strings so that DRMArticleData never receives null.
            	String sCPID = c.isNull(indexCPID) ? new String() : c.getString(indexCPID);
            	String sResultCount = c.isNull(indexResultCount) ? new String() : c.getString(indexResultCount);
            	String sDRMFooter = c.isNull(indexDRMFooter) ? new String() : c.getString(indexDRMFooter);
            	String sSpdId = c.isNull(indexSpdId) ? new String() : c.getString(indexSpdId);
            	String sDRM = c.isNull(indexDRM) ? new String() : c.getString(indexDRM);
            	String sExportable = c.isNull(indexExportable) ? new String() : c.getString(indexExportable);
            	String sMaxPrints = c.isNull(indexMaxPrints) ? new String() : c.getString(indexMaxPrints);
            	String sExpirationDate = c.isNull(indexExpirationDate) ? new String() : c.getString(indexExpirationDate);
				DRMArticleData data = 
            		new DRMArticleData(
            				sCPID, 
            				sResultCount, 
            				sDRMFooter, 
            				sSpdId, 
            				sDRM, 
            				sExportable, 
            				sMaxPrints, 
            				sExpirationDate);
            	articleList.add(data);
            } catch (Exception e) {
            	Log.e(TAG, e.toString());
            }
            isEOF = c.moveToNext();
		}
		// The cursor is closed before the connection, because it reads through that connection.
		c.close();
		close();
		
    	return articleList;
    }
    /* bookshelf */
    public void insertBookshelfBooks(
			String cpid, ArrayList<BookshelfItem> booksList) {
		deleteBookshelfItem(cpid);
		for (BookshelfItem bookData : booksList) {
			insertBookshelfBook(bookData);
		}
	}
    /**
     * Updates each item in its own open/close cycle. An item whose cpid has no stored row changes
     * nothing, and the zero row count is not reported.
     */
    public void updateBookshelfBooks(ArrayList<BookshelfItem> booksList) {
		for (BookshelfItem bookData : booksList) {
			updateBookshelfBook(bookData);
		}
	}
	/**
	 * Passes modifiedDate before createdAtDate, which is the parameter order of the overload
	 * below.
	 */
	public void updateBookshelfBook(BookshelfItem bookshelfItem) {
		updateBookshelfBook(
				bookshelfItem.getCPID(),
				bookshelfItem.getCoverImage(),
				bookshelfItem.getTitleName(),
				bookshelfItem.getFileSize(),
				bookshelfItem.getPackWithdrawn(),
				bookshelfItem.getPackExportable(),
				bookshelfItem.getPackPrintable(),
				bookshelfItem.getCustomerId(),
				bookshelfItem.getSBCustomerId(),
				bookshelfItem.getMbId(),
				bookshelfItem.getModifiedDate(),
				bookshelfItem.getCreatedAtDate());
	}
	/**
	 * Overwrites every column, including cpid itself, in all rows whose cpid matches. Errors are
	 * logged and the method returns normally.
	 */
	public void updateBookshelfBook(
    		String cpid,
    		String coverImage,
    		String titleName,
    		String fileSize,
    		String packWithdrawn,
    		String packExportable,
    		String packPrintable,
    		String customerId,
    		String sbCustomerId,
    		String mbId,
    		String modifiedDate,
    		String createdAtDate) {
        ContentValues updateInitialValues = new ContentValues();
        updateInitialValues.put(COL_CPID, cpid);
        updateInitialValues.put(COL_COVER_IMAGE, coverImage);
        updateInitialValues.put(COL_TITLE_NAME, titleName);
        updateInitialValues.put(COL_FILE_SIZE, fileSize);
        updateInitialValues.put(COL_PACK_WITHDRAWN, packWithdrawn);
        updateInitialValues.put(COL_PACK_EXPORTABLE, packExportable);
        updateInitialValues.put(COL_PACK_PRINTABLE, packPrintable);
        updateInitialValues.put(COL_CUSTOMER_ID, customerId);
        updateInitialValues.put(COL_SB_CUSTOMER_ID, sbCustomerId);
        updateInitialValues.put(COL_MB_ID, mbId);
        updateInitialValues.put(COL_MODIFIED_DATE, modifiedDate);
        updateInitialValues.put(COL_CREATED_AT_DATE, createdAtDate);
        try {
        	open();
        	mDB.update(TABLE_BOOKSHELF, updateInitialValues, COL_CPID + " = ?", new String[] {String.valueOf(cpid)});
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        } finally {
        	close();
        }
    }
	/**
	 * Sets the creation date to the current time as a decimal string of milliseconds since the
	 * epoch, ignoring any creation date held by the item; the modified date is copied from the
	 * item.
	 */
	public long insertBookshelfBook(BookshelfItem bookshelfItem) {
		return insertBookshelfItem(
				bookshelfItem.getCPID(),
				bookshelfItem.getCoverImage(),
				bookshelfItem.getTitleName(),
				bookshelfItem.getFileSize(),
				bookshelfItem.getPackWithdrawn(),
				bookshelfItem.getPackExportable(),
				bookshelfItem.getPackPrintable(),
				bookshelfItem.getCustomerId(),
				bookshelfItem.getSBCustomerId(),
				bookshelfItem.getMbId(),
				String.valueOf((new Date()).getTime()),
				bookshelfItem.getModifiedDate());
	}
    /**
     * Returns the new row id, -1 when SQLite rejects the row, or 0 when an exception was caught.
     */
    public long insertBookshelfItem(
    		String cpid,
    		String coverImage,
    		String titleName,
    		String fileSize,
    		String packWithdrawn,
    		String packExportable,
    		String packPrintable,
    		String customerId,
    		String sbCustomerId,
    		String mbId,
    		String createdAtDate,
    		String modifiedDate) {
        ContentValues newInitialValues = new ContentValues();
        newInitialValues.put(COL_CPID, cpid);
        newInitialValues.put(COL_COVER_IMAGE, coverImage);
        newInitialValues.put(COL_TITLE_NAME, titleName);
        newInitialValues.put(COL_FILE_SIZE, fileSize);
        newInitialValues.put(COL_PACK_WITHDRAWN, packWithdrawn);
        newInitialValues.put(COL_PACK_EXPORTABLE, packExportable);
        newInitialValues.put(COL_PACK_PRINTABLE, packPrintable);
        newInitialValues.put(COL_CUSTOMER_ID, customerId);
        newInitialValues.put(COL_SB_CUSTOMER_ID, sbCustomerId);
        newInitialValues.put(COL_MB_ID, mbId);
        newInitialValues.put(COL_CREATED_AT_DATE, createdAtDate);
        newInitialValues.put(COL_MODIFIED_DATE, modifiedDate);
        try {
        	open();
        	return mDB.insert(TABLE_BOOKSHELF, null, newInitialValues);
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        } finally {
        	close();
        }
        return 0;
    }
    
    /**
     * Deletes every bookshelf row with the given cpid and returns true only if at least one was
     * removed; a null cpid matches the text "null", as in deleteDRMArticles.
     */
    public boolean deleteBookshelfItem(String cpid) {
        boolean ok = false;
        try {
        	open();
            if (mDB.delete(TABLE_BOOKSHELF, COL_CPID + " = ?", new String[] {String.valueOf(cpid)}) > 0) {
            	ok = true;
            }
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        } finally {
        	close();
        }
        return ok;
    }
    
    /**
     * Uses mDB directly, so the caller must have called open() first and must close the returned
     * cursor; it returns null when the query throws.
     */
    public Cursor getBookshelfItemCursor(String cpid) {
    	Cursor c = null;
        try {
	        c = mDB.query(
	        		TABLE_BOOKSHELF,
	        		new String[] {
    		    		COL_CPID,
    		    		COL_COVER_IMAGE,
    		    		COL_TITLE_NAME,
    		    		COL_FILE_SIZE,
    		    		COL_PACK_WITHDRAWN,
    		    		COL_PACK_EXPORTABLE,
	        	    	COL_PACK_PRINTABLE,
    		    		COL_CUSTOMER_ID,
    		    		COL_SB_CUSTOMER_ID,
    		    		COL_MB_ID,
    		    		COL_CREATED_AT_DATE,
    		    		COL_MODIFIED_DATE
	        		},
        			COL_CPID + " = ?",
                new String[] {String.valueOf(cpid)},
                null,
                null,
                null);
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        }
        return c;
	}
    
    /**
     * Returns only the first row matching cpid, or null when no row matches, the query fails or
     * reading the row throws.
     */
    public BookshelfItem getBookshelfItem(String cpid)
    {
    	BookshelfItem dbBookshelfItem = null;
    	open();
		Cursor c = getBookshelfItemCursor(cpid); 
		if (c == null) {
			close();
			return dbBookshelfItem;
		}
		int indexCPID = c.getColumnIndex(COL_CPID);
		int indexCoverImage = c.getColumnIndex(COL_COVER_IMAGE);
		int indexTitleName = c.getColumnIndex(COL_TITLE_NAME);
		int indexFileSize = c.getColumnIndex(COL_FILE_SIZE);
    	int indexPackWithdrawn = c.getColumnIndex(COL_PACK_WITHDRAWN);
    	int indexPackExportable = c.getColumnIndex(COL_PACK_EXPORTABLE);
    	int indexPackPrintable = c.getColumnIndex(COL_PACK_PRINTABLE);
		int indexCustomerId = c.getColumnIndex(COL_CUSTOMER_ID);
		int indexSBCustomerId = c.getColumnIndex(COL_SB_CUSTOMER_ID);
		int indexMbId = c.getColumnIndex(COL_MB_ID);
		int indexCreatedAtDate = c.getColumnIndex(COL_CREATED_AT_DATE);
		int indexModifiedDate = c.getColumnIndex(COL_MODIFIED_DATE);
		
		try {
            // A false moveToFirst means no book with this cpid, so dbBookshelfItem stays null.
            if (c.moveToFirst()) {
            	String sCPID = c.isNull(indexCPID) ? new String() : c.getString(indexCPID);
            	String sCoverImage = c.isNull(indexCoverImage) ? new String() : c.getString(indexCoverImage);
            	String sTitleName = c.isNull(indexTitleName) ? new String() : c.getString(indexTitleName);
            	String sFileSize = c.isNull(indexFileSize) ? new String() : c.getString(indexFileSize);
            	// The null defaults match the upgrade defaults: 'N' for withdrawn, 'Y' for
            	// exportable and printable, '0' for ids and dates.
            	String sPackWithdrawn = c.isNull(indexPackWithdrawn) ? "N" : c.getString(indexPackWithdrawn);
            	String sPackExportable = c.isNull(indexPackExportable) ? "Y" : c.getString(indexPackExportable);
            	String sPackPrintable = c.isNull(indexPackPrintable) ? "Y" : c.getString(indexPackPrintable);
            	String sCustomerId = c.isNull(indexCustomerId) ? "0" : c.getString(indexCustomerId);
            	String sSBCustomerId = c.isNull(indexSBCustomerId) ? "0" : c.getString(indexSBCustomerId);
            	String sMbId = c.isNull(indexMbId) ? "0" : c.getString(indexMbId);
            	String sCreatedDate = c.isNull(indexCreatedAtDate) ? "0" : c.getString(indexCreatedAtDate);
            	String sModifiedDate = c.isNull(indexModifiedDate) ? "0" : c.getString(indexModifiedDate);
            	dbBookshelfItem = new BookshelfItem(
            			sCPID,
            			sCoverImage,
            			sTitleName,
            			sFileSize,
            			sPackWithdrawn,
            			sPackExportable,
            			sPackPrintable,
            			sCustomerId,
            			sSBCustomerId,
            			sMbId,
            			sCreatedDate,
            			sModifiedDate);
            }
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        }
		
		// Closing happens outside the try, so the cursor and connection are released even when row
		// conversion threw.
		c.close();
		close();

		return dbBookshelfItem;
    }

    /**
     * Selects every bookshelf row with no filter; callers must have opened the connection.
     */
    private Cursor getBookshelfAllCursor() {
    	Cursor c = null;
        try {
	        c = mDB.query(
	        		TABLE_BOOKSHELF,
	        		new String[] {
	        	    		COL_CPID,
	        	    		COL_COVER_IMAGE,
	        	    		COL_TITLE_NAME,
	        	    		COL_FILE_SIZE,
	        	    		COL_PACK_WITHDRAWN,
	        	    		COL_PACK_EXPORTABLE,
	        	    		COL_PACK_PRINTABLE,
	            		    COL_CUSTOMER_ID,
	    		    		COL_SB_CUSTOMER_ID,
	    		    		COL_MB_ID,
	    		    		COL_CREATED_AT_DATE,
	    		    		COL_MODIFIED_DATE
	        	    		},
	        	    		null,
	                null,
	                null,
	                null,
	                null);
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        }
        return c;
	}
    
    /**
     * Keeps rows whose withdrawn flag is anything but 'Y'. With SQLite's default case-sensitive
     * comparison, 'N' and 'y' are both kept and only 'Y' is excluded.
     */
    private Cursor getBookshelfNonWithdrawnCursor() {
    	Cursor c = null;
        try {
	        c = mDB.query(
	        		TABLE_BOOKSHELF,
	        		new String[] {
	        	    		COL_CPID,
	        	    		COL_COVER_IMAGE,
	        	    		COL_TITLE_NAME,
	        	    		COL_FILE_SIZE,
	        	    		COL_PACK_WITHDRAWN,
	        	    		COL_PACK_EXPORTABLE,
	        	    		COL_PACK_PRINTABLE,
	            		    COL_CUSTOMER_ID,
	    		    		COL_SB_CUSTOMER_ID,
	    		    		COL_MB_ID,
		    		    	COL_CREATED_AT_DATE,
		    		    	COL_MODIFIED_DATE
	        	    		},
	        	        COL_PACK_WITHDRAWN + " != 'Y' ",
	                null,
	                null,
	                null,
	                null);
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        }
        return c;
	}
    
    /**
     * Opens the connection, converts every bookshelf row with the same null defaults as
     * getBookshelfItem, and closes it again. It returns an empty list when the table is empty or
     * the query failed.
     */
    public ArrayList<BookshelfItem> getBookshelfItems() {
    	ArrayList<BookshelfItem> bookshelfList = new ArrayList<BookshelfItem>();
    	open();
		Cursor c = getBookshelfAllCursor();
		if (c == null) {
			close();
			return bookshelfList;
		}
		int indexCPID = c.getColumnIndex(COL_CPID);
		int indexCoverImage = c.getColumnIndex(COL_COVER_IMAGE);
		int indexTitleName = c.getColumnIndex(COL_TITLE_NAME);
		int indexFileSize = c.getColumnIndex(COL_FILE_SIZE);
    	int indexPackWithdrawn = c.getColumnIndex(COL_PACK_WITHDRAWN);
    	int indexPackExportable = c.getColumnIndex(COL_PACK_EXPORTABLE);
    	int indexPackPrintable = c.getColumnIndex(COL_PACK_PRINTABLE);
		int indexCustomerId = c.getColumnIndex(COL_CUSTOMER_ID);
		int indexSBCustomerId = c.getColumnIndex(COL_SB_CUSTOMER_ID);
		int indexMbId = c.getColumnIndex(COL_MB_ID);
		int indexCreatedAtDate = c.getColumnIndex(COL_CREATED_AT_DATE);
		int indexModifiedDate = c.getColumnIndex(COL_MODIFIED_DATE);
		
		boolean hasRow = c.moveToFirst();
		
		// Each row is converted inside its own try, so one bad row is logged and skipped without
		// ending the loop.
		while (hasRow) {
            try {
            	String sCPID = c.isNull(indexCPID) ? new String() : c.getString(indexCPID);
            	String sCoverImage = c.isNull(indexCoverImage) ? new String() : c.getString(indexCoverImage);
            	String sTitleName = c.isNull(indexTitleName) ? new String() : c.getString(indexTitleName);
            	String sFileSize = c.isNull(indexFileSize) ? new String() : c.getString(indexFileSize);
            	String sPackWithdrawn = c.isNull(indexPackWithdrawn) ? "N" : c.getString(indexPackWithdrawn);
            	String sPackExportable = c.isNull(indexPackExportable) ? "Y" : c.getString(indexPackExportable);
            	String sPackPrintable = c.isNull(indexPackPrintable) ? "Y" : c.getString(indexPackPrintable);
            	String sCustomerId = c.isNull(indexCustomerId) ? "0" : c.getString(indexCustomerId);
            	String sSBCustomerId = c.isNull(indexSBCustomerId) ? "0" : c.getString(indexSBCustomerId);
            	String sMbId = c.isNull(indexMbId) ? "0" : c.getString(indexMbId);
            	String sCreatedDate = c.isNull(indexCreatedAtDate) ? "0" : c.getString(indexCreatedAtDate);
            	String sModifiedDate = c.isNull(indexModifiedDate) ? "0" : c.getString(indexModifiedDate);
            	BookshelfItem data = 
            		new BookshelfItem(
            				sCPID,
            				sCoverImage,
            				sTitleName,
            				sFileSize,
            				sPackWithdrawn,
            				sPackExportable,
            				sPackPrintable,
            				sCustomerId,
                			sSBCustomerId,
                			sMbId,
            				sCreatedDate,
            				sModifiedDate);
            	bookshelfList.add(data);
            } catch (Exception e) {
            	Log.e(TAG, e.toString());
            }
            hasRow = c.moveToNext();
		}
		c.close();
		close();
    	return bookshelfList;
    }
    
    /**
     * Same conversion as getBookshelfItems, but over the non-withdrawn cursor, so books flagged
     * 'Y' are left out.
     */
    public ArrayList<BookshelfItem> getNonWithdrawnBookshelfItems() {
    	ArrayList<BookshelfItem> nonWithdrawnBookshelfList = new ArrayList<BookshelfItem>();
    	open();
		Cursor c = getBookshelfNonWithdrawnCursor();
		if (c == null) {
			close();
			return nonWithdrawnBookshelfList;
		}
		int indexCPID = c.getColumnIndex(COL_CPID);
		int indexCoverImage = c.getColumnIndex(COL_COVER_IMAGE);
		int indexTitleName = c.getColumnIndex(COL_TITLE_NAME);
		int indexFileSize = c.getColumnIndex(COL_FILE_SIZE);
		int indexPackWithdrawn = c.getColumnIndex(COL_PACK_WITHDRAWN);
		int indexPackExportable = c.getColumnIndex(COL_PACK_EXPORTABLE);
		int indexPackPrintable = c.getColumnIndex(COL_PACK_PRINTABLE);
		int indexCustomerId = c.getColumnIndex(COL_CUSTOMER_ID);
		int indexSBCustomerId = c.getColumnIndex(COL_SB_CUSTOMER_ID);
		int indexMbId = c.getColumnIndex(COL_MB_ID);
		int indexCreatedAtDate = c.getColumnIndex(COL_CREATED_AT_DATE);
		int indexModifiedDate = c.getColumnIndex(COL_MODIFIED_DATE);
		
		boolean hasRow = c.moveToFirst();
		
		while (hasRow) {
            try {
            	String sCPID = c.isNull(indexCPID) ? new String() : c.getString(indexCPID);
            	String sCoverImage = c.isNull(indexCoverImage) ? new String() : c.getString(indexCoverImage);
            	String sTitleName = c.isNull(indexTitleName) ? new String() : c.getString(indexTitleName);
            	String sFileSize = c.isNull(indexFileSize) ? new String() : c.getString(indexFileSize);
            	String sPackWithdrawn = c.isNull(indexPackWithdrawn) ? "N" : c.getString(indexPackWithdrawn);
            	String sPackExportable = c.isNull(indexPackExportable) ? "Y" : c.getString(indexPackExportable);
            	String sPackPrintable = c.isNull(indexPackPrintable) ? "Y" : c.getString(indexPackPrintable);
            	String sCustomerId = c.isNull(indexCustomerId) ? "0" : c.getString(indexCustomerId);
            	String sSBCustomerId = c.isNull(indexSBCustomerId) ? "0" : c.getString(indexSBCustomerId);
            	String sMbId = c.isNull(indexMbId) ? "0" : c.getString(indexMbId);
            	String sCreatedDate = c.isNull(indexCreatedAtDate) ? "0" : c.getString(indexCreatedAtDate);
            	String sModifiedDate = c.isNull(indexModifiedDate) ? "0" : c.getString(indexModifiedDate);
            	BookshelfItem data = 
            		new BookshelfItem(
            				sCPID,
            				sCoverImage,
            				sTitleName,
            				sFileSize,
            				sPackWithdrawn,
            				sPackExportable,
            				sPackPrintable,
            				sCustomerId,
                			sSBCustomerId,
                			sMbId,
            				sCreatedDate,
            				sModifiedDate);
            	nonWithdrawnBookshelfList.add(data);
            } catch (Exception e) {
            	Log.e(TAG, e.toString());
            }
            hasRow = c.moveToNext();
		}
		c.close();
		close();
    	return nonWithdrawnBookshelfList;
    }
    
    /**
     * Returns true when at least one bookshelf row has cpid equal to packId. Any exception is
     * logged and leaves the result false.
     */
    public boolean ePubExists(String packId) {
    	boolean exists = false;
    	try {
        	open();
        	// Selects a constant instead of columns, because only the number of matching rows is
        	// used.
        	final String sql = "select 1 from " + TABLE_BOOKSHELF + " where "+ COL_CPID+" = ?";
        	Cursor cursor = mDB.rawQuery(sql, new String[] {packId});
        	if(cursor.getCount() > 0) {
        		exists = true;
        	}
        	cursor.close();
            // Logs the result only when Constants.DEBUG is set.
            if (Constants.DEBUG) Log.d(TAG, "ePubExists() ," + " packId = " + packId + ", exists = " + exists);
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        } finally {
        	close();
        }
        return exists;
    }
}
