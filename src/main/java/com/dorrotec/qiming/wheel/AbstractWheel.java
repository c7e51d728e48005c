/*
 * Draws a vertical, optionally cyclic list of adapter strings, with the current item centred
 * between two lines, and turns drags and flings into item changes. Touches go to a
 * GestureDetector. A drag moves the items by pixels through doScroll, and a fling drives the
 * Scroller through the ticker. When either ends, snap animates the leftover pixel offset back to
 * zero. doScroll is the one place that turns the offset into whole-item steps and calls
 * setCurrentItem, which clamps or wraps the index and notifies the change listeners. Scroll
 * listeners hear when a drag starts and when the final snap ends.
 */
package com.dorrotec.qiming.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractWheel extends View {

	private static final int SNAP_MILLIS = 400;

	private final Set<OnWheelChangedListener> changingListeners = new LinkedHashSet<>();
	private final Set<OnWheelScrollListener> scrollingListeners = new LinkedHashSet<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GestureDetector detector;
	/**
	 * Rows are twice the 18sp text size, and this one height is used for layout, drawing and step
	 * rounding; at density 1 the text is 18 px and a row is 36 px.
	 */
	private final int itemHeight;
	private Scroller scroller;
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private boolean cyclic;
	// Pixel shift of the items from their rest position, positive when moved down.
	private int offset;
	/**
	 * Holds the last scroller Y seen by the ticker. It is reset to 0 before each fling or snap
	 * because both start at y=0 and only the difference is applied.
	 */
	private int lastY;
	/**
	 * Set when a drag begins and cleared only when a snap finishes, so a fling that follows a drag
	 * keeps it true until the wheel settles.
	 */
	private boolean scrolling;
	/**
	 * Tells the ticker whether the running animation is the fling, to be followed by a snap, or
	 * the final snap, after which the wheel rests.
	 */
	private boolean snapping;

	// One step of a fling or snap animation. It reschedules itself until the scroller is done.
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastY);
			lastY = y;
			if (!scroller.isFinished()) {
				handler.postDelayed(this, 16);
			} else if (!snapping) {
				snap();
			} else {
				// The rest state is an offset of exactly zero; it is set outright rather than
				// relying on the summed deltas.
				offset = 0;
				invalidate();
				// onScrollingFinished is sent only if onScroll had set scrolling, so it always
				// pairs with an earlier onScrollingStarted.
				if (scrolling) {
					scrolling = false;
					for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(AbstractWheel.this);
				}
			}
		}
	};

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		itemHeight = (int) (paint.getTextSize() * 2);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or snap at once, leaving the offset where it
				// is until the next snap.
				handler.removeCallbacks(ticker);
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(AbstractWheel.this);
				}
				// The detector's dy is the previous position minus the current one, so its
				// negation is the finger's downward movement, matching offset's positive-down
				// sign.
				doScroll(Math.round(-dy));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				snapping = false;
				lastY = 0;
				// The fling runs along Y from 0 with the raw velocity and effectively no bounds;
				// the ticker feeds each change in currY to doScroll, which does the clamping.
				scroller.fling(0, 0, 0, (int) vy, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				handler.post(ticker);
				return true;
			}
		});
		// With long press off, a drag that pauses keeps producing scroll events instead of being
		// cut off as a long press.
		detector.setIsLongpressEnabled(false);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Keeps the current index within the new adapter; with an empty adapter, count()-1 is -1
		// and the outer max turns the index into 0.
		currentItem = Math.max(0, Math.min(currentItem, count() - 1));
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int n = count();
		if (n == 0) return;
		// A cyclic wheel wraps and a plain one clamps. With n=12, an index of -1 becomes
		// (-1%12+12)%12 = 11 when cyclic and 0 otherwise.
		index = cyclic ? (index % n + n) % n : Math.max(0, Math.min(index, n - 1));
		int old = currentItem;
		currentItem = index;
		invalidate();
		// Listeners fire only on a real change, so the repeated calls from doScroll during a drag
		// notify only when the row actually moves.
		if (old != index) {
			for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		// A new Scroller is built because a Scroller's interpolator can only be given at
		// construction.
		scroller = new Scroller(getContext(), interpolator);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	// Moves the items by delta pixels. The current item becomes the one nearest the centre, and
	// a wheel that is not cyclic stops at its first and last item.
	private void doScroll(int delta) {
		int n = count();
		if (n == 0) return;
		offset += delta;
		// Worked example with 36 px rows: an offset of 50 gives round(1.39)=1 step, pos =
		// currentItem-1 and a remaining offset of 14. Moving the items down brings earlier items
		// to the centre.
		int steps = Math.round((float) offset / itemHeight);
		int pos = currentItem - steps;
		// At an end of a wheel that is not cyclic, the step count is cut to what reaches the first
		// or last item. From currentItem 0 with steps 1, pos -1 is clamped to 0 and steps becomes
		// 0.
		if (!cyclic && (pos < 0 || pos >= n)) {
			pos = pos < 0 ? 0 : n - 1;
			steps = currentItem - pos;
		}
		offset -= steps * itemHeight;
		// Past the first item the offset may not stay positive, and past the last it may not stay
		// negative. The wheel stops flush with its end, and a running fling is ended there.
		if (!cyclic && (pos == 0 && offset > 0 || pos == n - 1 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		setCurrentItem(pos);
	}

	private void snap() {
		snapping = true;
		lastY = 0;
		// Animates the remaining offset to zero: the scroll runs from 0 to -offset, and the ticker
		// feeds those pixels back through doScroll.
		scroller.startScroll(0, 0, 0, -offset, SNAP_MILLIS);
		handler.post(ticker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// On release after a fling, the detector returns true and the ticker snaps later. A drag
		// that ends without a fling is snapped here, and a tap that never scrolled is not snapped
		// at all.
		if (!detector.onTouchEvent(event) && scrolling
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			snap();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < count(); i++) {
			width = Math.max(width, (int) paint.measureText(adapter.getItemText(i)));
		}
		// Width is the widest item text plus one row height of padding, and height is visibleItems
		// rows, e.g. 5 × 36 = 180 px. Both are subject to the parent's spec through resolveSize.
		setMeasuredDimension(resolveSize(width + itemHeight, widthMeasureSpec),
				resolveSize(visibleItems * itemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count();
		if (n == 0) return;
		int w = getWidth();
		int cy = getHeight() / 2;
		// Draws enough rows to fill half the height on each side, plus one so a partly shifted
		// edge row still shows. With height 180 and 36 px rows, cy is 90, rows is 3, and i runs
		// from -3 to 3.
		int rows = cy / itemHeight + 1;
		// Ascent is negative, so subtracting half of ascent+descent centres the glyphs vertically
		// on cy; the offset shifts every row together.
		float baseline = cy + offset - (paint.ascent() + paint.descent()) / 2;
		for (int i = -rows; i <= rows; i++) {
			int p = currentItem + i;
			if (cyclic) {
				p = (p % n + n) % n;
			} else if (p < 0 || p >= n) {
				continue;
			}
			paint.setColor(i == 0 ? 0xff333333 : 0xffaaaaaa);
			canvas.drawText(adapter.getItemText(p), w / 2f, baseline + i * itemHeight, paint);
		}
		paint.setColor(0xffcccccc);
		// The two lines bound the centre row, half a row above and below the centre.
		canvas.drawLine(0, cy - itemHeight / 2, w, cy - itemHeight / 2, paint);
		canvas.drawLine(0, cy + itemHeight / 2, w, cy + itemHeight / 2, paint);
	}
}
