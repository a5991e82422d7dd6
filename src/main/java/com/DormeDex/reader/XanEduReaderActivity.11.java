package com.DormeDex.reader;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.DormeDex.R;
import com.DormeDex.account.classes.XanCredentials;
import com.DormeDex.model.EPubSearcherInterface;
import com.DormeDex.model.SyncInterface;
import com.DormeDex.reader.classes.helpers.PdfImageManipulateView;
import com.DormeDex.reader.classes.helpers.XanNote;
import com.DormeDex.reader.interfaces.ListenerInterface;

@SuppressLint("ClickableViewAccessibility")
public class XanEduReaderActivity<ReaderActivity> extends Activity implements OnTouchListener,
		OnLongClickListener, ListenerInterface,
		DialogInterface.OnDismissListener, OnSeekBarChangeListener,
		EPubSearcherInterface, SyncInterface {

	private XanCredentials mCreds;

	public FrameLayout mEditCommentsOverlayFrame;

	private View mCommentParent;
	private View mCommentLayout;

	private String mXanUserName = "";

	private String mCoursePackID;

	private String mSelectedNoteId;
	private boolean mCommentChanged = false;
	private PdfImageManipulateView mPDFView;
	private int mActivePointerId;
	private float mLastDragX;
	private float mLastDragY;
	private Rect mDisplayRect;

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	private void showEditCommentDialog(final XanNote note, int hitX, int hitY,
			boolean keyboard, final boolean owner) {
		LayoutInflater inflater = getLayoutInflater();
		mCommentParent = inflater.inflate(R.layout.comments_edit, null);

		mCommentLayout = ((RelativeLayout) mCommentParent
				.findViewById(R.id.editCommentParent));

		mCommentChanged = false;

		final EditText comment = (EditText) mCommentLayout
				.findViewById(R.id.comment_text_input);
		// Non-owners get a read-only field, and only owners get the drag-handle context menu.
		comment.setEnabled(owner);

		// A view is logged only for an existing note. A new comment has nothing to log.
		if (note != null) {
			// log a viewed comment
			note.logViewedCommentEvent(mCreds.getUserID(), mXanUserName,
					mCoursePackID);
			mSelectedNoteId = note.uniqueID;
			comment.setText(note.noteText);
			comment.setTag(note);
			int numberOfCharacters = comment.getText().length();
			TextView textCount = (TextView) mCommentLayout
					.findViewById(R.id.text_count);
			// The 250 limit is only shown, in red once exceeded. Longer text is not cut or refused
			// here.
			if (numberOfCharacters > 250) {
				textCount.setText(Html
						.fromHtml(numberOfCharacters
								+ " / <font color='#e94a4a'>250</font>"));
			} else {
				textCount.setText(numberOfCharacters + " / 250");
			}
		}

		Button annotateDraghandle = ((Button) mCommentLayout
				.findViewById(R.id.comment_edit_draghandle));

		if (owner) {
			registerForContextMenu(annotateDraghandle);
		}

		annotateDraghandle.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				int pointerIndex;
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					v.setBackgroundResource(R.drawable.nmb_annotation_comment_input_drag_handle_hvr);
					pointerIndex = event.getActionIndex();
					final float x = event.getX();
					final float y = event.getY();

					// Event coordinates are local to the handle, and the handle moves with the
					// layout, so this down-point stays the anchor for the whole drag. It is not
					// updated on ACTION_MOVE, and each move yields only the drift since the layout
					// last moved.
					mLastDragX = x;
					mLastDragY = y;
					mActivePointerId = event.getPointerId(pointerIndex);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					mCommentChanged = owner;
					// Find the index of the active pointer and fetch its
					// position
					pointerIndex = event.findPointerIndex(mActivePointerId);
					final float x = event.getX(pointerIndex);
					final float y = event.getY(pointerIndex);

					// Calculate the distance moved
					final float dx = x - mLastDragX;
					final float dy = y - mLastDragY;

					// Unregistering once the finger has moved keeps a drag from ending in the
					// handle's long-press context menu. ACTION_UP registers it again.
					if (dx + dy / 30.0f > 1.5f) {
						unregisterForContextMenu(v);
					}

					RectF startingBBox = new RectF(mCommentLayout.getX(),
							mCommentLayout.getY(), mCommentLayout.getX()
									+ mCommentLayout.getWidth(),
							mCommentLayout.getY() + mCommentLayout.getHeight());

					Rect bounds = mPDFView.getBounds();

					float ndx, ndy;
					// Up to half the box may hang off the left edge, and its left edge may reach
					// at most half a width short of the view's right edge. With width 200 and
					// bounds.right 800, left is kept within -100..700.
					ndx = Math.min(
							Math.max((0 - startingBBox.width() / 2),
									startingBBox.left + dx),
							bounds.right - startingBBox.width() / 2);

					// The top never goes above 0, and at most half the box may drop past the
					// bottom of the view.
					ndy = Math.min(
							Math.max(0, startingBBox.top + dy),
							bounds.bottom - startingBBox.height() / 2);

					mCommentLayout.setX(ndx);
					mCommentLayout.setY(ndy);
					mCommentLayout.invalidate();

					break;
				}

				case MotionEvent.ACTION_UP: {
					v.setBackgroundResource(R.drawable.nmb_annotation_comment_input_drag_handle);
					registerForContextMenu(v);
					break;
				}
				}

				// Returning false leaves the event to the button's own handling, which keeps
				// long-press working on the handle.
				return false;
			}
		});

		ImageButton nw, ne, sw, se;

		nw = ((ImageButton) mCommentLayout.findViewById(R.id.comment_edit_nw));
		ne = ((ImageButton) mCommentLayout.findViewById(R.id.comment_edit_ne));
		sw = ((ImageButton) mCommentLayout.findViewById(R.id.comment_edit_sw));
		se = ((ImageButton) mCommentLayout.findViewById(R.id.comment_edit_se));

		// The corner buttons are raised above their siblings so they draw on top and receive
		// touches first.
		nw.bringToFront();
		ne.bringToFront();
		sw.bringToFront();
		se.bringToFront();

		nw.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				int pointerIndex;
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					pointerIndex = event.getActionIndex();
					final int x = (int) event.getX();
					final int y = (int) event.getY();

					mLastDragX = (int) x;
					mLastDragY = (int) y;
					mActivePointerId = event.getPointerId(pointerIndex);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					mCommentChanged = owner;
					// Find the index of the active pointer and fetch its
					// position
					pointerIndex = event.findPointerIndex(mActivePointerId);
					final int x = (int) event.getX(pointerIndex);
					final int y = (int) event.getY(pointerIndex);

					// Calculate the distance moved
					final int dx = x - (int) mLastDragX;
					final int dy = y - (int) mLastDragY;

					Rect startingBBox = new Rect(
							(int) mCommentLayout.getX(),
							(int) mCommentLayout.getY(),
							(int) mCommentLayout.getX() + mCommentLayout
									.getWidth(),
							(int) mCommentLayout.getY() + mCommentLayout
									.getHeight());

					// The north-west corner moves left and top by the drift and keeps right and
					// bottom fixed, so dragging up-left grows the box.
					startingBBox.set(startingBBox.left + dx, startingBBox.top
							+ dy, startingBBox.right, startingBBox.bottom);

					Rect bounds = mPDFView.getBounds();
					float ndx, ndy;
					ndx = Math.max((0.0f - startingBBox.width() / 2.0f),
							startingBBox.left);
					ndy = Math.max(0, startingBBox.top);

					// Clamping left or top after the set() also changes width() and height(), so
					// the size below matches the clamped edges.
					startingBBox.left = (int) ndx;
					startingBBox.top = (int) ndy;

					LayoutParams lp = (LayoutParams) mCommentLayout
							.getLayoutParams();

					lp.width = startingBBox.width();
					lp.height = startingBBox.height();

					mCommentLayout.setLayoutParams(lp);

					mCommentLayout.setX(startingBBox.left);
					mCommentLayout.setY(startingBBox.top);

					mCommentLayout.invalidate();

					break;
				}

				case MotionEvent.ACTION_CANCEL:

				case MotionEvent.ACTION_UP: {
					break;
				}
				}

				return false;
			}
		});

		ne.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				int pointerIndex;
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					pointerIndex = event.getActionIndex();
					final int x = (int) event.getX();
					final int y = (int) event.getY();

					mLastDragX = (int) x;
					mLastDragY = (int) y;
					mActivePointerId = event.getPointerId(pointerIndex);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					mCommentChanged = owner;
					// Find the index of the active pointer and fetch its
					// position
					pointerIndex = event.findPointerIndex(mActivePointerId);
					final int x = (int) event.getX(pointerIndex);
					final int y = (int) event.getY(pointerIndex);

					// Calculate the distance moved
					final int dx = x - (int) mLastDragX;
					final int dy = y - (int) mLastDragY;

					Rect startingBBox = new Rect(
							(int) mCommentLayout.getX(),
							(int) mCommentLayout.getY(),
							(int) mCommentLayout.getX() + mCommentLayout
									.getWidth(),
							(int) mCommentLayout.getY() + mCommentLayout
									.getHeight());

					// The north-east corner changes top and right only. The left edge stays put,
					// so only Y is set below.
					startingBBox.set(startingBBox.left, startingBBox.top + dy,
							startingBBox.right + dx, startingBBox.bottom);

					Rect bounds = mPDFView.getBounds();
					float ndx, ndy;
					// Width is capped at twice the room from the left edge to the view's right
					// edge, so at most half the box lies past it. With left 600 and bounds.right
					// 800, width is capped at 400.
					ndx = Math.min(startingBBox.width(),
							(bounds.right - startingBBox.left) * 2);
					ndy = Math.max(0, startingBBox.top);

					startingBBox.top = (int) ndy;

					LayoutParams lp = (LayoutParams) mCommentLayout
							.getLayoutParams();

					lp.width = (int) (ndx);
					lp.height = startingBBox.height();

					mCommentLayout.setLayoutParams(lp);

					mCommentLayout.setY(startingBBox.top);

					mCommentLayout.invalidate();
					break;
				}

				case MotionEvent.ACTION_CANCEL:

				case MotionEvent.ACTION_UP: {
					break;
				}
				}

				return false;
			}
		});

		sw.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				int pointerIndex;
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					pointerIndex = event.getActionIndex();
					final int x = (int) event.getX();
					final int y = (int) event.getY();

					mLastDragX = (int) x;
					mLastDragY = (int) y;
					mActivePointerId = event.getPointerId(pointerIndex);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					mCommentChanged = owner;
					// Find the index of the active pointer and fetch its
					// position
					pointerIndex = event.findPointerIndex(mActivePointerId);
					final int x = (int) event.getX(pointerIndex);
					final int y = (int) event.getY(pointerIndex);

					// Calculate the distance moved
					final int dx = x - (int) mLastDragX;
					final int dy = y - (int) mLastDragY;

					Rect startingBBox = new Rect(
							(int) mCommentLayout.getX(),
							(int) mCommentLayout.getY(),
							(int) mCommentLayout.getX() + mCommentLayout
									.getWidth(),
							(int) mCommentLayout.getY() + mCommentLayout
									.getHeight());

					// The south-west corner changes left and bottom only, so only X is set below.
					startingBBox.set(startingBBox.left + dx, startingBBox.top,
							startingBBox.right, startingBBox.bottom + dy);

					Rect bounds = mPDFView.getBounds();

					float ndx, ndy;
					ndx = Math.max((0.0f - startingBBox.width() / 2.0f),
							startingBBox.left);
					// The bottom may extend at most half the box height past the view's bottom.
					ndy = Math.min(startingBBox.bottom, bounds.bottom
							+ startingBBox.height() / 2.0f);

					startingBBox.left = (int) ndx;
					startingBBox.bottom = (int) ndy;

					LayoutParams lp = (LayoutParams) mCommentLayout
							.getLayoutParams();

					lp.width = startingBBox.width();
					lp.height = startingBBox.height();

					mCommentLayout.setLayoutParams(lp);

					mCommentLayout.setX(startingBBox.left);

					mCommentLayout.invalidate();

					break;
				}

				case MotionEvent.ACTION_CANCEL:

				case MotionEvent.ACTION_UP: {
					break;
				}
				}

				return false;
			}
		});

		se.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				int pointerIndex;
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					pointerIndex = event.getActionIndex();
					final int x = (int) event.getX();
					final int y = (int) event.getY();

					mLastDragX = (int) x;
					mLastDragY = (int) y;
					mActivePointerId = event.getPointerId(pointerIndex);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					mCommentChanged = owner;
					// Find the index of the active pointer and fetch its
					// position
					pointerIndex = event.findPointerIndex(mActivePointerId);
					final int x = (int) event.getX(pointerIndex);
					final int y = (int) event.getY(pointerIndex);

					// Calculate the distance moved
					final int dx = x - (int) mLastDragX;
					final int dy = y - (int) mLastDragY;

					Rect startingBBox = new Rect(
							(int) mCommentLayout.getX(),
							(int) mCommentLayout.getY(),
							(int) mCommentLayout.getX() + mCommentLayout
									.getWidth(),
							(int) mCommentLayout.getY() + mCommentLayout
									.getHeight());

					// The south-east corner changes size only. The top-left stays where it is, so
					// no setX or setY is needed.
					startingBBox.set(startingBBox.left, startingBBox.top,
							startingBBox.right + dx, startingBBox.bottom + dy);

					Rect bounds = mPDFView.getBounds();
					float ndx, ndy;
					ndx = Math.min(startingBBox.width(),
							(bounds.right - startingBBox.left) * 2);
					ndy = Math.min(startingBBox.bottom, bounds.bottom
							+ startingBBox.height() / 2.0f);

					startingBBox.bottom = (int) ndy;

					LayoutParams lp = (LayoutParams) mCommentLayout
							.getLayoutParams();

					lp.width = (int) (ndx);
					lp.height = startingBBox.height();

					mCommentLayout.setLayoutParams(lp);

					mCommentLayout.invalidate();

					break;
				}

				case MotionEvent.ACTION_CANCEL:

				case MotionEvent.ACTION_UP: {
					break;
				}
				}

				return false;
			}
		});

		comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The watcher reads the field rather than a captured view, so it returns early
				// when the field is null.
				if (mCommentLayout == null) {
					return;
				}
				// Text edits count as a change only for the owner. The same rule applies to drags
				// and resizes.
				mCommentChanged = owner;

				EditText editComment = (EditText) mCommentLayout
						.findViewById(R.id.comment_text_input);

				if (editComment == null) {
					return;
				}

				int numberOfCharacters = editComment.getText().toString()
						.length();
				TextView textCount = (TextView) mCommentLayout
						.findViewById(R.id.text_count);

				if (textCount == null) {
					return;
				}

				if (numberOfCharacters > 250) {
					textCount.setText(Html
							.fromHtml(numberOfCharacters
									+ " / <font color='#e94a4a'>250</font>"));
				} else {
					textCount.setText(numberOfCharacters + " / 250");
				}

				int height = editComment.getLineCount();
				Rect editCommentTextViewRect = new Rect();

				editComment.getGlobalVisibleRect(editCommentTextViewRect);

				Rect lines = new Rect();

				editComment.getLineBounds(0, lines);

				// The box grows by one line height each time the text needs more than the visible
				// height. That need is measured as line count times the first line's height times
				// the view's scale factor.
				if (editCommentTextViewRect.height() < lines.height()
						* mPDFView.mScaleFactor * height) {
					LayoutParams lp = (LayoutParams) mCommentLayout
							.getLayoutParams();
					lp.height = lp.height + lines.height();

					mCommentLayout.setLayoutParams(lp);
					mCommentLayout.invalidate();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The FrameLayout.LayoutParams casts below rely on params supplied by this frame, so this
		// addView stays ahead of them.
		mEditCommentsOverlayFrame.addView(mCommentParent);
		comment.setTextSize(TypedValue.COMPLEX_UNIT_PT, 14);
		comment.setTextScaleX(1.0f);

		DisplayMetrics displayInfo = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(mDisplayRect);
		display.getMetrics(displayInfo);

		LayoutParams lp = (LayoutParams) mCommentLayout.getLayoutParams();

		if (note != null) {
			Rect editRectUnscaled = mPDFView.updateCommentPosition(note);

			// An existing note's box is its on-page rect widened by 25pt left, right and below,
			// and by 24pt above.
			RectF startingBBox = new RectF(editRectUnscaled.left
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
							25, displayInfo), editRectUnscaled.top
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 24,
							displayInfo), editRectUnscaled.right
					+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
							25, displayInfo), editRectUnscaled.bottom
					+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
							25, displayInfo));

			Rect bounds = mPDFView.getBounds();
			float ndx, ndy;
			// Same clamp as a drag: up to half the box may hang off the left or right edge, and it
			// may not sit above the top.
			ndx = Math.min(
					Math.max((0 - startingBBox.width() / 2), startingBBox.left),
					bounds.right - startingBBox.width() / 2);

			ndy = Math.min(
					Math.max(0, startingBBox.top),
					bounds.bottom - startingBBox.height() / 2);

			lp.width = (int) startingBBox.width();
			lp.height = (int) startingBBox.height();

			mCommentLayout.setLayoutParams(lp);

			mCommentLayout.setX(ndx);
			mCommentLayout.setY(ndy);
		} else {
			Rect editRectUnscaled = mPDFView
					.getEditCommentRectFromHitPoint(new Point(hitX, hitY));

			// A new comment starts at 275 by 71 points. Points are 1/72 inch, so at an xdpi of 160
			// the width is 275 * 160 / 72 = 611 px.
			lp.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PT, 275, displayInfo);
			lp.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PT, 71, displayInfo);

			// The default-size box is placed 25pt left of and 24pt above the rect for the hit
			// point.
			RectF startingBBox = new RectF(editRectUnscaled.left
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
							25, displayInfo), editRectUnscaled.top
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 24,
							displayInfo), editRectUnscaled.left
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
							25, displayInfo)
					+ lp.width, editRectUnscaled.top
					- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 24,
							displayInfo) + lp.height);

			Rect bounds = mPDFView.getBounds();
			float ndx, ndy;
			ndx = Math.min(
					Math.max((0 - startingBBox.width() / 2), startingBBox.left),
					bounds.right - startingBBox.width() / 2);

			ndy = Math.min(
					Math.max(0, startingBBox.top),
					bounds.bottom - startingBBox.height() / 2);

			lp.width = (int) startingBBox.width();
			lp.height = (int) startingBBox.height();

			mCommentLayout.setLayoutParams(lp);

			mCommentLayout.setX(ndx);
			mCommentLayout.setY(ndy);
		}

		mEditCommentsOverlayFrame.setVisibility(View.VISIBLE);
		mEditCommentsOverlayFrame.invalidate();
		if (keyboard) {
			comment.requestFocus();
			comment.append("");
			comment.setSelection(comment.getText().length());
			// The keyboard is shown 100 ms after focus, and the key events follow 250 ms after
			// that.
			comment.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT);
					comment.postDelayed(new Runnable() {
						@Override
						public void run() {
							// type a character and delete it again
							comment.dispatchKeyEvent(new KeyEvent(
									KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_0));
							comment.dispatchKeyEvent(new KeyEvent(
									KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_DEL));
						}
					}, 250);
				}
			}, 100);
		} else {
			mCommentLayout.requestFocus();
		}
	}

	/**
	 * Acts on the open editor's comment field whatever view is passed in, so mCommentLayout must
	 * already be set by showEditCommentDialog. It forces the keyboard, while the dialog itself
	 * asks only implicitly.
	 */
	void showSoftInput(View view) {

		EditText comment = ((EditText) mCommentLayout
				.findViewById(R.id.comment_text_input));

		comment.requestFocus();
		comment.setSelection(comment.length());
		comment.append("");

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(comment, InputMethodManager.SHOW_FORCED);
	}
}
