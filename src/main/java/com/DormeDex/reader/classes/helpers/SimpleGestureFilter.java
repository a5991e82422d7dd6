/*
 * Turns a horizontal fling into a page-turn request sent to a Handler and leaves vertical or very
 * short flings unhandled. onFling measures the drag between the down and up events and ignores the
 * fling velocities.
 */
package com.DormeDex.reader.classes.helpers;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.DormeDex.reader.interfaces.Constants;

public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener
{
	
	private static final String TAG = "SimpleGestureFilter";
	private static final boolean	DEBUG_LOCAL		= true;

    public Handler _handler;

    
    public static final int MAJOR_MOVE = 30;


    public SimpleGestureFilter(Handler h){
    	
    	_handler = h;
    	
        
    }
    
    public SimpleGestureFilter(){
        
    }

	@Override
	public boolean onFling(
		    MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
    	if(Constants.DEBUG) Log.d(TAG, "onFling");
    	float x2;
    	float x1;
    	float y2;
    	float y1;
    	int movementX;
    	int movementY;
		x1 = e1.getX();
		x2 = e2.getX();
		y1 = e1.getY();
		y2 = e2.getY();
		// The cast applies to the float difference before the integer division, so a move of less
		// than 30 pixels becomes 0. Example: x going from 200 to 110 gives -90 / 30 = -3.
		movementX = (int) (x2 - x1) / 30;
		movementY = (int) (y2 - y1) / 30;
		
    	if(Constants.DEBUG) Log.d(TAG, "onFling() fired     x2 = " + x2 + 
    									",x1 = " +  x1 +
    									",y2 = " + y2 +
    									",y1 = " +  y1 +
    									",velocityX = " + velocityX +
    									",velocityY = " + velocityY + "\n" +
    									"movementX: " + movementX +
     									"movementY: " + movementY);

		
		// Horizontal flings turn the page: right goes back, left goes forward
		if (Math.abs( movementX ) > Math.abs( movementY )) {
			// A positive (rightward) movement sends DEC_PAGE and a negative one sends INC_PAGE, so
			// the -3 above turns forward. dispatchMessage runs the handler at once on this thread
			// rather than queueing the message.
			if(movementX > 0){
		    	_handler.dispatchMessage(Message.obtain( _handler, Constants.HANDLER_DEC_PAGE));
			} else if(movementX < 0){
		    	_handler.dispatchMessage(Message.obtain( _handler, Constants.HANDLER_INC_PAGE));
			}
			return true;
		}
		return false;
	}
}
