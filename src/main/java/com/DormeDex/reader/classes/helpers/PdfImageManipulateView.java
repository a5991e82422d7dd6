package com.DormeDex.reader.classes.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.DormeDex.foxit.v6.backend.PdfContainer6;
import com.DormeDex.foxit.v6.backend.PdfPage6;
import com.DormeDex.reader.interfaces.Constants;
import com.DormeDex.structure.PdfPageSelection;

import java.util.ArrayList;

/**
 * ImageView that shows one PDF page: the page bitmap from PdfContainer6, drawn at the reader's fit
 * zoom times the user's pinch zoom (mScaleFactor) and moved by the pan (mPosX/mPosY), with the
 * page's highlights and temp selection over it. Taps, long presses, double taps and flings go to a
 * PdfGestureFilter. View points are mapped to page space through PdfPage6, and calls that return
 * nothing answer through the reader's Handler.
 */
public class PdfImageManipulateView extends ImageView {

	public static final float MIN_SCALE = 1.f;
	public static final float MAX_SCALE = 5.f;

	/**
	 * Store messages for the types 1 to 4 (left, right, portrait, landscape).
	 */
	private static final int[] STORE_STATE_MESSAGES = { Constants.HANDLER_STORE_LEFT_PDF_PAGE, Constants.HANDLER_STORE_RIGHT_PDF_PAGE,
			Constants.HANDLER_STORE_PORTRAIT_PDF_PAGE, Constants.HANDLER_STORE_LANDSCAPE_PDF_PAGE };

	private Handler mHandler;
	private PdfPage6 mPage;
	private int mType;
	private int mWidth, mHeight;
	private String mSelectedNoteId;

	/**
	 * The page is drawn at mBaseScale (the reader's fit zoom) times mScaleFactor (the user's zoom,
	 * 1 = fitted), with its top left corner at mPosX/mPosY.
	 */
	private float mBaseScale = 1.f;
	public float mScaleFactor = 1.f;
	private float mPosX, mPosY, mStartX, mStartY;
	private float mLastTouchX, mLastTouchY;
	private boolean mMoved;

	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestures;

	public PdfImageManipulateView( Context context ) {
		super( context );
		init( context );
	}

	public PdfImageManipulateView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init( context );
	}

	public PdfImageManipulateView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		init( context );
	}

	private void init( Context context ) {
		setScaleType( ScaleType.MATRIX );
		mScaleDetector = new ScaleGestureDetector( context, new ScaleListener() );
	}

	public void setHandler( Handler handler ) {
		mHandler = handler;
		mGestures = new GestureDetector( getContext(), new PdfGestureFilter( handler ), handler );
	}

	public void setType( int type ) {
		mType = type;
	}

	/**
	 * Renders page (0-based) at width x height and shows it fitted: the smaller of the two zooms,
	 * centred across the width the reader fitted (zoomX * width). The zooms are 0 while the reader's web view has no size yet; the
	 * page is then shown at its rendered size.
	 */
	public void initView( Context ctx, PdfContainer6 doc, int page, int width, int height, int x, int y,
			float zoomX, float zoomY ) throws Exception {
		mPage = doc.GetPage( page );
		mWidth = width;
		mHeight = height;
		mBaseScale = Math.min( zoomX, zoomY ) > 0 ? Math.min( zoomX, zoomY ) : 1.f;
		mStartX = x + Math.max( 0, ( zoomX - mBaseScale ) * width / 2 );
		mStartY = y;
		mSelectedNoteId = null;
		setImageBitmap( doc.getPageBitmap( page, width, height, x, y ) );
		mScaleFactor = MIN_SCALE;
		moveTo( mStartX, mStartY );
	}

	/**
	 * Back to the fitted page (double tap), reported like any other change of zoom or pan.
	 */
	public void initialPdfState() {
		mScaleFactor = MIN_SCALE;
		moveTo( mStartX, mStartY );
		mHandler.sendMessage( Message.obtain( mHandler, Constants.HANDLER_SHOW_SCRUBBER ) );
		storeState();
	}

	public void destroyReferences() {
		setImageBitmap( null );
		mPage = null;
	}

	public int getPageNumber() {
		return mPage.getPageNumber();
	}

	/**
	 * The page as drawn, in view coordinates.
	 */
	public Rect getBounds() {
		float scale = mBaseScale * mScaleFactor;
		return new Rect( (int) mPosX, (int) mPosY, (int) ( mPosX + mWidth * scale ), (int) ( mPosY + mHeight * scale ) );
	}

	/**
	 * Page space has y pointing up, so the returned rect has its top above (greater than) its
	 * bottom.
	 */
	public Rect getPageRect( Rect deviceRect ) {
		Point leftTop = toPage( deviceRect.left, deviceRect.top );
		Point rightBottom = toPage( deviceRect.right, deviceRect.bottom );
		return new Rect( leftTop.x, leftTop.y, rightBottom.x, rightBottom.y );
	}

	/**
	 * A link to a page of this document goes to that page (GOTO_PAGE with the 0-based page); any
	 * other link goes out as OPEN_URL_FROM_PDF with its URI.
	 */
	public boolean isLinkHit( int x, int y ) {
		String link = mPage.getLinkAtPoint( toPage( x, y ) );
		if ( link == null ) {
			return false;
		}
		if ( link.startsWith( Constants.XAN_EPUB_ITEM_VC_PDF_PAGE_PATTERN ) ) {
			int page = Integer.parseInt( link.substring( Constants.XAN_EPUB_ITEM_VC_PDF_PAGE_PATTERN.length() ) );
			mHandler.sendMessage( Message.obtain( mHandler, Constants.HANDLER_GOTO_PAGE, page ) );
		} else {
			mHandler.sendMessage( Message.obtain( mHandler, Constants.HANDLER_OPEN_URL_FROM_PDF, link ) );
		}
		return true;
	}

	/**
	 * A stored highlight under the point becomes the selection being edited; editSelection then
	 * gives its note id.
	 */
	public boolean isSelection( int x, int y ) {
		mSelectedNoteId = mPage.editSelectionAtPoint( toPage( x, y ) );
		invalidate();
		return mSelectedNoteId != null;
	}

	public String editSelection() {
		return mSelectedNoteId;
	}

	/**
	 * Selects the word at the point and returns the selection's rect in view coordinates, or null
	 * when there is no word there.
	 */
	public Rect wordAtPoint( int x, int y ) {
		Point point = toPage( x, y );
		if ( !mPage.startSelectionAtIndex( mPage.getCharacterIndexAtPosition( point.x, point.y ) )
				|| mPage.getTempSelection().isEmpty() ) {
			return null;
		}
		invalidate();
		return selectionRect();
	}

	/**
	 * Only false is ever passed: the selection is dropped, and an edited highlight is no longer
	 * marked selected.
	 */
	public void setSelectionMode( boolean selectionMode ) {
		if ( !selectionMode ) {
			mPage.getTempSelection().setSelected( false );
			mPage.clearTempSelection();
			invalidate();
		}
	}

	public void moveLeftHandle( int x, int y ) {
		Point point = toPage( x, y );
		handleMoved( mPage.updateSelectionLeft( point.x, point.y ) );
	}

	public void moveRightHandle( int x, int y ) {
		Point point = toPage( x, y );
		handleMoved( mPage.updateSelectionRight( point.x, point.y ) );
	}

	private void handleMoved( boolean moved ) {
		if ( mPage.retrieveFlippedHandle() ) {
			mHandler.sendMessage( Message.obtain( mHandler, Constants.HANDLER_FLIP_HANDLES ) );
		}
		if ( moved ) {
			invalidate();
			mHandler.sendMessage( Message.obtain( mHandler, Constants.HANDLER_UPDATE_SELECTION_BOX, selectionRect() ) );
		}
	}

	public void storeSelection( int characterLimit ) {
		mPage.storeSelection( characterLimit );
	}

	public void getSelectionMashup( int characterLimit ) {
		String mashup = mPage.getSelectionMashup( characterLimit );
		if ( "LIMIT_EXCEEDED".equals( mashup ) ) {
			mHandler.sendMessage( Message.obtain( mHandler, Constants.HANDLER_HIGHLIGHT_LIMIT_EXCEEDED ) );
		} else {
			mHandler.sendMessage( Message.obtain( mHandler, Constants.HANDLER_SELECTED_TEXT_RETURNED, mashup ) );
		}
	}

	public void getSelectionForCopy() {
		mHandler.sendMessage( Message.obtain( mHandler, Constants.HANDLER_PERFORM_COPY, mPage.doCopy() ) );
	}

	public void doSelection( String highlightColor, XanNote note ) {
		mPage.doSelection( highlightColor, note );
		invalidate();
	}

	public boolean addSelection( XanNote note, String highlightType ) {
		boolean added = mPage.addSelection( note, highlightType );
		invalidate();
		return added;
	}

	/**
	 * Removes the note's highlight even while it is the one being edited.
	 */
	public void removeSelectedHighlight( String id ) {
		mPage.removeHighlight( id, true );
		invalidate();
	}

	public void removeAllHighlights( String id ) {
		mPage.removeHighlight( id, false );
		invalidate();
	}

	public Point updateStickyPosition( XanNote note ) {
		deviceSelections();
		Point point = mPage.getStickyPosition( note );
		if ( point != null ) {
			point.offset( (int) mPosX, (int) mPosY );
		}
		return point;
	}

	/**
	 * Answers with ADD_ONSCREEN_COLLAB_STICKY, "counter|left|top", which places the note's sticky.
	 */
	public void getStickyPosition( int counter, XanNote note ) {
		Point point = updateStickyPosition( note );
		if ( point != null ) {
			mHandler.sendMessage( Message.obtain( mHandler, Constants.HANDLER_ADD_ONSCREEN_COLLAB_STICKY, counter + "|" + point.x + "|" + point.y ) );
		}
	}

	public Rect updateCommentPosition( XanNote note ) {
		deviceSelections();
		Rect rect = mPage.getCommentPosition( note );
		return rect == null ? null : onScreen( rect );
	}

	/**
	 * Answers with ADD_ONSCREEN_COLLAB_COMMENT, "counter|left|top|width|height", which places the
	 * comment box.
	 */
	public void getCommentPosition( int counter, XanNote note ) {
		Rect rect = updateCommentPosition( note );
		if ( rect != null ) {
			mHandler.sendMessage( Message.obtain( mHandler, Constants.HANDLER_ADD_ONSCREEN_COLLAB_COMMENT,
					counter + "|" + rect.left + "|" + rect.top + "|" + rect.width() + "|" + rect.height() ) );
		}
	}

	public Rect getEditCommentRectFromHitPoint( Point hitPoint ) {
		return new Rect( hitPoint.x, hitPoint.y, hitPoint.x, hitPoint.y );
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		if ( mPage == null ) {
			super.onDraw( canvas );
			return;
		}
		// The page bitmap is transparent where the page has no content.
		mPaint.setColor( Color.WHITE );
		canvas.drawRect( getBounds(), mPaint );
		super.onDraw( canvas );
		// The temp selection is the last entry and is drawn in the temp colour; inline comments
		// have no colour and are left to the comment boxes.
		ArrayList<PdfPageSelection> selections = deviceSelections();
		for ( int i = 0; i < selections.size(); i++ ) {
			String fill = i == selections.size() - 1 ? Constants.HIGHLIGHT_TEMP_PDF : selections.get( i ).get_fill();
			String hex = Constants.HIGHLIGHT_CLASS_TO_HEX_COLOR.get( fill );
			if ( hex == null ) {
				continue;
			}
			mPaint.setColor( Color.parseColor( hex ) );
			mPaint.setAlpha( 96 );
			for ( Rect rect : selections.get( i ).get_device_position() ) {
				canvas.drawRect( onScreen( rect ), mPaint );
			}
		}
	}

	@Override
	public boolean onTouchEvent( MotionEvent ev ) {
		mScaleDetector.onTouchEvent( ev );
		if ( mGestures != null && !mScaleDetector.isInProgress() ) {
			mGestures.onTouchEvent( ev );
		}
		switch ( ev.getActionMasked() ) {
			case MotionEvent.ACTION_DOWN:
				mLastTouchX = ev.getX();
				mLastTouchY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A fitted page stays put, so a drag over it is left to the gestures.
				if ( mScaleFactor > MIN_SCALE && !mScaleDetector.isInProgress() ) {
					moveTo( mPosX + ev.getX() - mLastTouchX, mPosY + ev.getY() - mLastTouchY );
					mMoved = true;
				}
				mLastTouchX = ev.getX();
				mLastTouchY = ev.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The drag goes on with the finger that stays down.
				int index = ev.getActionIndex() == 0 ? 1 : 0;
				mLastTouchX = ev.getX( index );
				mLastTouchY = ev.getY( index );
				break;
			case MotionEvent.ACTION_UP:
				if ( mMoved ) {
					mMoved = false;
					storeState();
				}
				break;
		}
		return true;
	}

	/**
	 * Reports the pan and zoom for the current type and has the stickys follow the page.
	 */
	private void storeState() {
		mHandler.sendMessage( Message.obtain( mHandler, STORE_STATE_MESSAGES[mType - 1], (int) mPosX, (int) mPosY,
				Float.valueOf( mScaleFactor ) ) );
		mHandler.sendMessage( Message.obtain( mHandler, Constants.HANDLER_UPDATE_STICKYS ) );
	}

	/**
	 * A fitted page sits at its start; a zoomed one may move until its edges reach the view's.
	 */
	private void moveTo( float x, float y ) {
		float scale = mBaseScale * mScaleFactor;
		if ( mScaleFactor <= MIN_SCALE ) {
			x = mStartX;
			y = mStartY;
		}
		mPosX = Math.max( Math.min( getWidth() - mWidth * scale, mStartX ), Math.min( x, Math.max( getWidth() - mWidth * scale, mStartX ) ) );
		mPosY = Math.max( Math.min( getHeight() - mHeight * scale, mStartY ), Math.min( y, Math.max( getHeight() - mHeight * scale, mStartY ) ) );
		mMatrix.setScale( scale, scale );
		mMatrix.postTranslate( mPosX, mPosY );
		setImageMatrix( mMatrix );
		invalidate();
	}

	/**
	 * Page point under a view point. PdfPage6 maps between page space and the page as drawn, with
	 * its top left corner at (0,0).
	 */
	private Point toPage( int x, int y ) {
		float scale = mBaseScale * mScaleFactor;
		return mPage.getPagePoint( (int) ( x - mPosX ), (int) ( y - mPosY ), (int) ( mWidth * scale ), (int) ( mHeight * scale ) );
	}

	/**
	 * Has PdfPage6 set the device positions of all selections for the page as drawn; the last entry
	 * is the temp selection.
	 */
	private ArrayList<PdfPageSelection> deviceSelections() {
		float scale = mBaseScale * mScaleFactor;
		return mPage.getDevicePageSelections( 0, 0, (int) ( mWidth * scale ), (int) ( mHeight * scale ) );
	}

	private Rect onScreen( Rect deviceRect ) {
		Rect rect = new Rect( deviceRect );
		rect.sort();
		rect.offset( (int) mPosX, (int) mPosY );
		return rect;
	}

	private Rect selectionRect() {
		ArrayList<PdfPageSelection> selections = deviceSelections();
		Rect rect = null;
		for ( Rect r : selections.get( selections.size() - 1 ).get_device_position() ) {
			if ( rect == null ) {
				rect = onScreen( r );
			} else {
				rect.union( onScreen( r ) );
			}
		}
		return rect;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale( ScaleGestureDetector detector ) {
			float oldScale = mScaleFactor;
			mScaleFactor = Math.max( MIN_SCALE, Math.min( mScaleFactor * detector.getScaleFactor(), MAX_SCALE ) );
			// The page point under the fingers stays under them.
			float change = mScaleFactor / oldScale;
			moveTo( detector.getFocusX() - ( detector.getFocusX() - mPosX ) * change,
					detector.getFocusY() - ( detector.getFocusY() - mPosY ) * change );
			return true;
		}

		@Override
		public void onScaleEnd( ScaleGestureDetector detector ) {
			// The scrubber is hidden while the page is zoomed.
			mHandler.sendMessage( Message.obtain( mHandler, mScaleFactor > MIN_SCALE ? Constants.HANDLER_HIDE_SCRUBBER : Constants.HANDLER_SHOW_SCRUBBER ) );
			storeState();
		}
	}
}
