package com.DormeDex.reader.classes.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that draws one bitmap through a base matrix that fits it to the view, then a
 * supplementary matrix holding user translation. Drag and pinch gestures build up mPosX/mPosY and
 * mScaleFactor, which are what the saved state keeps.
 */
public class ImageManipulateView extends ImageView {
	
	private static final String TAG = "ImageManipulateView";
	private static final boolean DEBUG_LOCAL = true;
	
	/**
	 * Constants for InstanceState saves/restores
	 */
    private static final String IMAGE_FILE_PATH = "image_file_path";
	private static final String IMAGE_SCALE_FACTOR = "image_scale_factor";
	private static final String POSITION_X = "position_x";
	private static final String POSITION_Y = "position_y";
	private static final String IMAGE_RECT = "image_rect";
	
	/**
	 * flag to see which pointer is manipulating the image
	 */
	private static final int INVALID_POINTER_ID = -1;
	
	/**
	 * Image scaling and positioning members
	 */
	
	private Matrix mBaseMatrix = new Matrix();	// This is the base transform for
													// the image the is is drawing
	private Matrix mSuppMatrix = new Matrix();	// This is the supplementary transform
													// which will be applied to the original
													// image inside the ImageView
	private Matrix mResultMatrix = new Matrix();
	
	private int _width;
	private int _height;
	
	private Bitmap mBitmap;
	
	/**
	 * ScaleGestureDetector
	 *      The scale detector that will tell us the new scale factor
	 *      based on a touch event
	 */
	private ScaleGestureDetector mScaleDetector;

	/**
	 * ScaleFactor mScaleFactor
	 *      The float value that the scale detector uses to transform
	 *      the image
	 */

	private float mScaleFactor = 1.f;

	/**
	 * mLastTouchX & mLastTouchY = Last touch point, used to calculate
	 * the drag distance; mPosX & mPosY = accumulated drag position
	 */
	
	private float 
			mLastTouchX, 
			mLastTouchY,
			mPosX,
			mPosY;
	
	/**
	 * Float values MIN_SCALE and MAX_SCALE
	 *      Min and Max scale factors for scaling our Drawable
	 *      canvas - 40% scale down and 10x scale up.
	 */
	
	public static final float MIN_SCALE = .4f;
	public static final float MAX_SCALE = 10.f;

	/**
	 * mActivePointerId
	 *      The id of the pointer that is manipulating the image
	 *      along it's origin - the finger that is actually 
	 *      moving the image.
	 */
	private int mActivePointerId = INVALID_POINTER_ID;
	
	private Drawable mIcon;					// this is the Drawable that is 
											// the object for the image drawing
	
	private String mFilePath = "";			// This will store the serialized
											// file path for the image
	
	/**
	 * Constructors for the View
	 */
	
	public ImageManipulateView( Context context ) {
		super( context );
		setScaleType( ScaleType.MATRIX );
		mScaleDetector = new ScaleGestureDetector( context, new ScaleListener() );
	}

	public ImageManipulateView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		setScaleType( ScaleType.MATRIX );
		mScaleDetector = new ScaleGestureDetector( context, new ScaleListener() );
	}

	public ImageManipulateView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		setScaleType( ScaleType.MATRIX );
		mScaleDetector = new ScaleGestureDetector( context, new ScaleListener() );
	}
	
	/**
	 * Helper method to initialize the Drawable that
	 * will display the given image
	 * @param drawable
	 */
	public void initView( Drawable drawable ) {
		mIcon = drawable;
		mIcon.setBounds( 0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight() );
		
		invalidate();   // This will cue the framework to schedule a redraw
						// of the View heirarchy
	}
	
	/**
	 * Helper method to initialize the Drawable from a 
	 * file path
	 * @param filePath (String)
	 */
	public void initView( String filePath ) {
		// "%20" becomes a space so a URL-escaped path names the file on disk. No other escape
		// sequences are decoded.
		mFilePath = filePath.replace( "%20", " " );
		mIcon = BitmapDrawable.createFromPath( mFilePath );
		mBitmap = BitmapFactory.decodeFile( mFilePath );
        // This also stores mBitmap and centers it, so the bitmap must be decoded first.
        setImageBitmap( mBitmap );
		if ( mIcon != null ) {
			int w = mIcon.getIntrinsicWidth();
			int h = mIcon.getIntrinsicHeight();
			mIcon.setBounds( 0, 0, w, h );
		}
		
		invalidate();   // This will cue the framework to schedule a redraw
						// of the View heirarchy
	}
	
	/**
	 * As initView(String), for a view given the size it is shown at (the reader passes its image
	 * dialog window's width and height).
	 * @param filePath (String)
	 * @param width
	 * @param height
	 */
	public void initView( String filePath, int width, int height ) {
		this._width = width;
		this._height = height;
		initView( filePath );
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		// A Bundle is returned in place of the superclass state. onRestoreInstanceState relies on
		// this when it casts the state back to Bundle.
		Bundle out = new Bundle();
		Rect startRect = mIcon != null ? mIcon.getBounds() : new Rect();
		out.putString( IMAGE_FILE_PATH, mFilePath );
		out.putFloat( IMAGE_SCALE_FACTOR, mScaleFactor );
		out.putFloat( POSITION_X, mPosX );
		out.putFloat( POSITION_Y, mPosY );
		out.putParcelable(IMAGE_RECT, startRect);
		mIcon = null;
		mScaleDetector = null;

		return out;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// View only accepts its own saved-state class, and this view's state is a Bundle.
		super.onRestoreInstanceState( BaseSavedState.EMPTY_STATE );
		// The state must be the Bundle built by onSaveInstanceState. Any other Parcelable fails
		// this cast.
		Bundle in = ( Bundle ) state;
		mFilePath = in.getString( IMAGE_FILE_PATH );
		mScaleFactor = in.getFloat( IMAGE_SCALE_FACTOR );
		mPosX = in.getFloat( POSITION_X );
		mPosY = in.getFloat( POSITION_Y );
		// Scale and position are read before the file is decoded again, and initView leaves them
		// untouched.
		initView( mFilePath );
	}
	
	@Override
    public boolean onTouchEvent( MotionEvent ev ) {
		// Let the ScaleGestureDetector inspect
		// all events
		
		if ( mScaleDetector == null ) {
			mScaleDetector = new ScaleGestureDetector( getContext(), new ScaleListener() );
		}
		mScaleDetector.onTouchEvent( ev );
		
		// The scale detector has already seen this event, so isInProgress() matches the current
		// gesture.
		final int action = ev.getAction();
		
		int pointerIndex;
			switch ( action & MotionEvent.ACTION_MASK ) {
				case MotionEvent.ACTION_DOWN:
					final float x = ev.getX();
					final float y = ev.getY();
					
					mLastTouchX = x;
					mLastTouchY = y;
					// At ACTION_DOWN only one finger is down, so index 0 is that pointer.
					mActivePointerId = ev.getPointerId( 0 );
					break;
					
				case MotionEvent.ACTION_MOVE:
					// The index is looked up from the id because indices shift as other fingers go
					// down and up.
					final int pointerIndexMove = ev.findPointerIndex( mActivePointerId );
					final float xMove = ev.getX( pointerIndexMove );
					final float yMove = ev.getY( pointerIndexMove );
					
					// Only move if the ScaleGestureDetector isn't already processing
					// a gesture.
					
					if ( !mScaleDetector.isInProgress()) {
						final float dx = xMove - mLastTouchX;
						final float dy = yMove - mLastTouchY;
						
						mPosX += dx;
						mPosY += dy;
						postTranslate( dx, dy );
						setImageMatrix( getImageViewMatrix() );
						
						invalidate();
					}
					
					// The last point is updated even while scaling. Otherwise the first drag after
					// a pinch would jump by everything moved during it.
					mLastTouchX = xMove;
					mLastTouchY = yMove;
					break;
					
				case MotionEvent.ACTION_UP:
					mActivePointerId = INVALID_POINTER_ID;
					break;
					
				case MotionEvent.ACTION_CANCEL:
					mActivePointerId = INVALID_POINTER_ID;
					break;
				
				case MotionEvent.ACTION_POINTER_UP:
					// Gets the index of the lifting finger from the action's pointer-index bits.
					pointerIndex = ( ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = ev.getPointerId( pointerIndex );
					if ( pointerId == mActivePointerId ) {
						// When the dragging finger lifts, tracking passes to the other finger
						// (index 1 or 0). The last point is reset so the image doesn't jump.
						final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						mLastTouchX = ev.getX( newPointerIndex );
						mLastTouchY = ev.getY( newPointerIndex );
						mActivePointerId = ev.getPointerId( newPointerIndex );
					}
					break;
				}
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
	}
	
	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		super.onLayout( changed, left, top, right, bottom );
		this._width = right - left;
		this._height = bottom - top;
		if ( mBitmap != null ) {
			// The base matrix depends on view size, so it is rebuilt on every layout once a bitmap
			// exists.
			getProperBaseMatrix( mBaseMatrix );
			setImageMatrix( getImageViewMatrix());
		}
	}

	public float getScale() {
		return getScale( mSuppMatrix );
	}

	/**
	 * Only the X scale entry is read, which equals the scale when scaling is uniform and there is
	 * no rotation.
	 */
	public float getScale( Matrix matrix ) {
		float[] values = new float[9];
		matrix.getValues( values );
		return values[Matrix.MSCALE_X];	
	}
	
	/**
	 * Maps the bitmap bounds through the current matrix. An axis smaller than the view is
	 * centered; otherwise a gap at either edge is closed. Example: view height 800, image height
	 * 600, top 50 gives deltaY = 100 - 50 = 50.
	 */
	public void center( boolean horizontal, boolean vertical ) {
		if ( mBitmap == null ) {
			return;
		}
		
		Matrix m = getImageViewMatrix();
		
		float deltaX = 0, deltaY = 0;
		
		final RectF rect = new RectF( 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		
		m.mapRect( rect );
		
		final float height = rect.height();
		final float width = rect.width();
		
		if ( vertical ) {
				int viewHeight = getHeight();
				if ( height < viewHeight ) {
					deltaY = (( viewHeight - height ) / 2 ) - rect.top;
				} else if ( rect.top > 0 ) {
					deltaY = -rect.top;
				} else if ( rect.bottom < viewHeight ) {
					deltaY = getHeight() - rect.bottom;
				}
			}
			
			if ( horizontal ) {
				int viewWidth = getWidth();
				if ( width < viewWidth ) {
					deltaX = (( viewWidth - width ) / 2 ) - rect.left;
				} else if ( rect.left > 0 ) {
					deltaX = -rect.left;
				} else if ( rect.right < viewWidth ) {
					deltaX = viewWidth - rect.right;
				}
			}
			
			// The shift adds to earlier translation in mSuppMatrix; the base matrix is unchanged.
			postTranslate( deltaX, deltaY );
			setImageMatrix( getImageViewMatrix() );
		}
		
		/**
		 * Base first, then supplementary. The same instance is refilled on each call, so callers
		 * must not keep it.
		 */
		protected Matrix getImageViewMatrix() {
			mResultMatrix.set( mBaseMatrix );
			mResultMatrix.postConcat( mSuppMatrix );
			return mResultMatrix;
		}
		
		public synchronized void postTranslate( float deltaX, float deltaY ) {
			mSuppMatrix.postTranslate( deltaX, deltaY );
		}
		
		/**
		 * getProperBaseMatrix()
		 *     Using the bitmap to draw this object in the view, determine
		 *     the proper base matrix for it in the view.
		 *     
		 *     Let's define the "proper" base matrix as that which makes the
		 *     image fit in the viewable area (stretched up to at most the
		 *     maximum scale allowed by MAX_SCALE.)
		 */
		
		private void getProperBaseMatrix( Matrix matrix ) {
			 float viewWidth = getWidth();
			 float viewHeight = getHeight();
			 
			 float w = mBitmap.getWidth();	// Getting bitmap's width and height
			 float h = mBitmap.getHeight();	// so as to choose the scale factor
											// and position
			 
			 matrix.reset();	// Start with a reset matrix and 
			 					// make changes to that
			 
			 
			 /**
			  * Scale: the image is scaled to best fit in the viewable
			  * 	space, capped at MAX_SCALE.
			  */
			 
			// First scale the image
			 float sWidth = Math.min( viewWidth / w, MAX_SCALE );
			 float sHeight = Math.min( viewHeight / h, MAX_SCALE );
			 final float scale = Math.min( sWidth, sHeight );	// use the smaller of the two
			 
			// Now center the image again
			
			Matrix neuMatrix = new Matrix();
			// neuMatrix is not applied to the base matrix; the translation after the scale does
			// the centering. Reordering these steps changes where the image lands.
			neuMatrix.preTranslate(-(mBitmap.getWidth() >> 1), -(mBitmap.getHeight() >> 1));
			// Integer division: odd view sizes drop the half pixel.
			neuMatrix.postTranslate( getWidth()/2, getHeight()/2);
			
			
			
			/**
			 * Scale			 
			 */
			
			matrix.postScale( scale, scale );
			
			/**
			 * Translate (this should "center" the image)
			 */
			matrix.postTranslate(( viewWidth - ( w * scale )) / 2, ( viewHeight - ( h * scale )) / 2 );
			
		}
		
		private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
			@Override
			public boolean onScale( ScaleGestureDetector detector ) {
				// The factor compounds across callbacks. Example: 8 times 1.5 is 12, clamped to
				// MAX_SCALE 10; the floor is 0.4.
				final float previousScale = mScaleFactor;
				mScaleFactor *= detector.getScaleFactor();							// using the scale factor given by the
																					// GestureDetector, set the scale for the Drawable
				mScaleFactor = Math.max( MIN_SCALE, Math.min( mScaleFactor, MAX_SCALE));	// put limitations on the scaling for the drawable and View
				final float ratio = mScaleFactor / previousScale;
				mSuppMatrix.postScale( ratio, ratio, detector.getFocusX(), detector.getFocusY() );
				setImageMatrix( getImageViewMatrix() );
				invalidate();
				
				return true;
			}
		}
	
		@Override
		public void setImageBitmap(Bitmap bitmap) {
			super.setImageBitmap( bitmap );
			
			Drawable d = getDrawable();
			if ( d != null ) {
				d.setDither( true );
			}
			
			// mBitmap must be set before center(), which returns early while it is null.
			mBitmap = bitmap;
			center( true, true );
		}
	
}
