package mobi.evnevik.android.fingerscanner.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager that lays its children side by side and snaps the scroll position to whole
 * multiples of its own width, so each child is expected to be as wide as this layout.
 */
public class HelpScrollLayout extends ViewGroup {

	/**
	 * Logging tag, use the current class name.
	 */
	private static final String TAG = HelpScrollLayout.class.getSimpleName();

	/**
	 * The listener for page change event.
	 */
	private OnPageChangeListener listener;
	/**
	 * The view scroller, we use its method to scroll current view.
	 */
	private Scroller scroller;

	/**
	 * We use this variable to compare the difference of touch x, for view
	 * scroll.
	 */
	private float lastTouchX;

	/**
	 * Velocity tracker for capturing screen swipe event.
	 */
	private VelocityTracker velocityTracker;

	/**
	 * The current page of current view.
	 */
	private int currentPage;

	/**
	 * The initial page of current view.
	 */
	private int initialPage = 0;

	/**
	 * Constuctor for creating view instance in code.
	 * 
	 * @param context
	 *            Context.
	 */
	public HelpScrollLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constuctor for creating view instance in layout XML file.
	 * 
	 * @param context
	 *            Context.
	 * @param attrs
	 *            Attributes
	 */
	public HelpScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Constuctor for creating view instance in layout XML file.
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            Attributes
	 * @param defStyle
	 *            Style ID
	 */
	public HelpScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Move to given page.
	 * 
	 * @param page
	 *            Page index to move.
	 */
	private void scrollToPage(int page) {
		// Clamps the target to 0..childCount-1; with no children this yields 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1)); // boundry
		// check
		if (getScrollX() != (page * getWidth())) {
			// Duration is twice the pixel distance, e.g. a 480px page turn animates for 960 ms.
			final int delta = (page * getWidth()) - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0,
					Math.abs(delta) * 2);
			// The page index is updated only when a scroll actually starts, so a call for the page
			// already shown changes nothing.
			currentPage = page;
			invalidate();
			if (listener != null) {
				// OnPageChangeListener declares no callback.
			}
		}
	}

	/**
	 * Initializing the instance variables, called by constructor internally.
	 * 
	 * @param context
	 *            Context
	 */
	private void init(Context context) {
		currentPage = initialPage;
		scroller = new Scroller(context);
	}

	/**
	 * The method will be invoked by android system automatically after scroller
	 * start to scroll. We use it to postInvalidate current view to redraw it.
	 */
	@Override
	public void computeScroll() {
		// Keeps redrawing until the scroller reports the animation finished; each frame moves the
		// view to the scroller's current offset.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * This method will be invoked by android system automatically.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int childLeft = 0;
		// Children are positioned only when this layout's bounds change; GONE children take no
		// horizontal space.
		if (changed) {
			final int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View childView = getChildAt(i);
				if (childView.getVisibility() != View.GONE) {
					final int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft + childWidth,
							childView.getMeasuredHeight());
					childLeft += childWidth;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets this layout's own measure spec, which is what makes every page as
			// wide as the layout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-applies the current page's offset after a size change, e.g. page 2 at width 480
		// scrolls to 960.
		scrollTo(currentPage * width, 0);
	}

	/**
	 * Touch on current layout and then scroll/fling it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The tracker is obtained on DOWN and recycled on UP or CANCEL, so it exists only for
			// one gesture.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive delta means the finger moved left, which scrolls toward later pages.
			final int deltaX = (int) (lastTouchX - x);
			// boundary checking
			boolean allowScroll = !((getScrollX() <= 0 && deltaX < 0) || (getScrollX() >= (getChildCount() - 1)
					* getWidth() && deltaX > 0));

			if (allowScroll) {
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}
				// The last X is updated only when scrolling is allowed, so blocked movement
				// accumulates into the next allowed delta.
				lastTouchX = x;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int velocityX = 0;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				// Units of 1000 give pixels per second, compared against the 600 px/s fling
				// threshold below.
				velocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) velocityTracker.getXVelocity();
			}
			// A fast swipe right goes back one page and a fast swipe left goes forward one;
			// otherwise the page whose left half holds the scroll position is chosen, e.g. scrollX
			// 250 at width 480 gives (250+240)/480 = page 1.
			if (velocityX > 600 && currentPage > 0) {
				scrollToPage(currentPage - 1);
			} else if (velocityX < -600 && currentPage < getChildCount() - 1) {
				scrollToPage(currentPage + 1);
			} else {
				scrollToPage(((getScrollX() + (getWidth() / 2)) / getWidth()));
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		// Consumes every touch event so later events of the gesture keep arriving here.
		return true;
	}

}
