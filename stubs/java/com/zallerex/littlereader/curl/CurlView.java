// Stand-in for the page-curl library's view (CurlView, with the app's changes): a plain View instead of an
// OpenGL surface. It shows the provider's current page; a drag turns it, the page cut off at the finger.
package com.zallerex.littlereader.curl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drag that starts on the right half turns the page forward (to the next page), one that starts on the
 * left half turns it back (to the previous page). When the finger is lifted past the middle the turn is
 * finished, otherwise the page falls back; either takes the animation time. Only the one-page mode is drawn.
 */
public class CurlView extends View
{
	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;

	private static final int DRAG_NONE = 0;
	private static final int DRAG_FORWARD = 1;
	private static final int DRAG_BACKWARD = 2;

	public interface PageProvider
	{
		int getPageCount();

		void updatePage(CurlPage page, int width, int height, int index);
	}

	private final CurlRenderer _renderer = new CurlRenderer();
	private final SparseArray<CurlPage> _pages = new SparseArray<CurlPage>();
	private PageProvider _pageProvider;
	private int _currentIndex;
	private int _viewMode = SHOW_ONE_PAGE;
	private int _animationTime = 300;
	private boolean _hideOnTouch;
	private int _drag = DRAG_NONE;
	private float _edgeX;
	private ValueAnimator _finishAnimator;
	private boolean _laidOut;

	private final Runnable _renderedReport = new Runnable()
	{
		@Override
		public void run()
		{
			_renderer.onFrameRendered();
		}
	};

	public CurlView(Context context)
	{
		super(context);
	}

	public void setPageProvider(PageProvider pageProvider)
	{
		_pageProvider = pageProvider;
		// The current index is kept here, while the library's CurlView sets it back to 0 for a new
		// provider.
		_pages.clear();
		invalidate();
	}

	public void setCurrentIndex(int index)
	{
		// Only a negative index is raised to 0 here; the library's CurlView also keeps it within
		// the provider's page count.
		_currentIndex = Math.max(0, index);
		invalidate();
	}

	public void setViewMode(int viewMode)
	{
		_viewMode = viewMode;
		invalidate();
	}

	public void setMargins(float left, float top, float right, float bottom)
	{
		_renderer.setMargins(left, top, right, bottom);
		invalidate();
	}

	/** When set, the user's own touches are not taken: only onTouchForce turns the pages. */
	public void setHideOnTouch(boolean hideOnTouch)
	{
		_hideOnTouch = hideOnTouch;
	}

	public void setRendererListener(CurlRenderer.IRenderListener listener)
	{
		_renderer.setListener(listener);
		if (_laidOut)
			post(_renderedReport);
	}

	/** How long (ms) a lifted page takes to finish its turn or fall back. */
	public void setAnimationTime(int animationTime)
	{
		_animationTime = Math.max(0, animationTime);
	}

	/** Takes the touch as the user's, whatever setHideOnTouch says. */
	public boolean onTouchForce(MotionEvent event)
	{
		return handleTouch(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (_hideOnTouch)
			return false;
		return handleTouch(event);
	}

	/** A running turn is finished at once; the provider and the listener are let go. */
	public void dispose()
	{
		if (_finishAnimator != null)
			_finishAnimator.end();
		_pageProvider = null;
		_renderer.setListener(null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Pages are made for the view's size, so they are asked for again at a new size.
		if (_pageProvider != null)
			_pages.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (!_laidOut)
		{
			_laidOut = true;
			post(_renderedReport);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (_finishAnimator != null)
			_finishAnimator.cancel();
		_pages.clear();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		switch (_drag)
		{
			case DRAG_FORWARD:
				_renderer.draw(canvas, width, height, getPage(_currentIndex), getPage(_currentIndex + 1), _edgeX);
				break;
			case DRAG_BACKWARD:
				_renderer.draw(canvas, width, height, getPage(_currentIndex - 1), getPage(_currentIndex), _edgeX);
				break;
			default:
				_renderer.draw(canvas, width, height, getPage(_currentIndex), null, width);
				break;
		}
	}

	/**
	 * Each index is asked of the provider once and kept until the cache is cleared, while the
	 * library's CurlView asks again for the pages around the current index whenever that index
	 * changes.
	 */
	private CurlPage getPage(int index)
	{
		CurlPage page = _pages.get(index);
		if (page == null && _pageProvider != null && index >= 0 && index < _pageProvider.getPageCount() && getWidth() > 0 && getHeight() > 0)
		{
			page = new CurlPage();
			_pageProvider.updatePage(page, getWidth(), getHeight(), index);
			_pages.put(index, page);
		}
		return page;
	}

	private int getPageCount()
	{
		return _pageProvider != null ? _pageProvider.getPageCount() : _pages.size();
	}

	private boolean handleTouch(MotionEvent event)
	{
		int width = getWidth();
		if (width <= 0 || (_finishAnimator != null && _finishAnimator.isRunning()))
			return false;
		float x = Math.max(0, Math.min(width, event.getX()));

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if (x > width / 2f && _currentIndex + 1 < getPageCount())
					_drag = DRAG_FORWARD;
				else if (x <= width / 2f && _currentIndex > 0)
					_drag = DRAG_BACKWARD;
				else
					_drag = DRAG_NONE;
				_edgeX = x;
				invalidate();
				return _drag != DRAG_NONE;

			case MotionEvent.ACTION_MOVE:
				if (_drag == DRAG_NONE)
					return false;
				_edgeX = x;
				invalidate();
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (_drag == DRAG_NONE)
					return false;
				boolean forward = _drag == DRAG_FORWARD;
				boolean turned = event.getActionMasked() == MotionEvent.ACTION_UP && (forward ? x < width / 2f : x > width / 2f);
				finishTurn(forward, turned, forward == turned ? 0 : width);
				return true;
		}
		return false;
	}

	/** Moves the edge to its end, then shows the page the turn ends on. */
	private void finishTurn(final boolean forward, final boolean turned, float endX)
	{
		_finishAnimator = ValueAnimator.ofFloat(_edgeX, endX);
		_finishAnimator.setDuration(_animationTime);
		_finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				_edgeX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		_finishAnimator.addListener(new AnimatorListenerAdapter()
		{
			private boolean _done;

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (_done)
					return;
				_done = true;
				if (turned)
					_currentIndex += forward ? 1 : -1;
				_drag = DRAG_NONE;
				invalidate();
			}
		});
		_finishAnimator.start();
	}
}
