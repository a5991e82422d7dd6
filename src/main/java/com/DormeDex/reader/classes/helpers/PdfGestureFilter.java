/*
 * Turns finished touch gestures on a PDF page into handler messages: horizontal flings turn the
 * page, long presses start highlighting, double taps return the page to its initial state, and
 * confirmed single taps are checked as clicks. onDoubleTap stores its event time in a field that
 * onSingleTapConfirmed reads, so it can drop a tap that comes soon after. Messages go through
 * dispatchMessage, so they are handled at once on the calling thread.
 */
package com.DormeDex.reader.classes.helpers;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.DormeDex.reader.interfaces.Constants;

public class PdfGestureFilter extends SimpleGestureFilter {

	private long mLastDoubleTapEvent = 0;

	public PdfGestureFilter(Handler handler) {
		super(handler);
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent finish, float xVelocity, float yVelocity) {
		if(start == null || finish == null) return false;
		final int SWIPE_THRESHOLD_VELOCITY = 1500;

		// distances measured in steps of 30 pixels
		int diffX = (int)(finish.getX() - start.getX()) / 30;
		int diffY = (int)(finish.getY() - start.getY()) / 30;

		// Only a mainly horizontal fling faster than 1500 pixels per second turns the page.
		// Because abs(diffX) must exceed abs(diffY), diffX is never 0 inside this branch.
		if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(xVelocity) > SWIPE_THRESHOLD_VELOCITY) {
			if (diffX > 0) {
				// swipe to the right
				_handler.dispatchMessage(Message.obtain(_handler, Constants.HANDLER_DEC_PAGE));
			} else if (diffX < 0) {
				// swipe to the left
				_handler.dispatchMessage(Message.obtain(_handler, Constants.HANDLER_INC_PAGE));
			}
			return true;
		}

		return false;
	}

	public void onLongPress(MotionEvent e) {
		_handler.dispatchMessage(Message.obtain(_handler, Constants.HANDLER_START_PDF_HIGHLIGHT, e));
	}
	
	public boolean onDoubleTap(MotionEvent e) {
		mLastDoubleTapEvent = e.getEventTime();
		_handler.dispatchMessage(Message.obtain(_handler, Constants.HANDLER_RETURN_PAGE_TO_INITIAL));
		return false;
	}
	
	// ignore single taps that come within 500 ms of a double tap
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// For example, a double tap at 1000 ms followed by a confirmed tap at 1300 ms gives a gap
		// of 300, so no click is sent.
		if (Math.abs(e.getEventTime() - mLastDoubleTapEvent) > 500) {
			_handler.dispatchMessage(Message.obtain(_handler, Constants.HANDLER_CHECK_PDF_CLICK, e));
		}
		return false;
	}
}
