// Stand-in for the page-curl library's OpenGL renderer (CurlRenderer): draws the pages on a plain Canvas,
// the page being turned cut off at a vertical edge, and tells a listener when the first frame is out.
package com.zallerex.littlereader.curl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class CurlRenderer
{
	public interface IRenderListener
	{
		void onRenderedFirst();
	}

	private final Paint _bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint _fillPaint = new Paint();
	private final Paint _edgePaint = new Paint();
	private final RectF _margins = new RectF();
	private final Rect _pageRect = new Rect();
	private IRenderListener _listener;
	private boolean _renderedFirst;

	CurlRenderer()
	{
		_edgePaint.setColor(Color.argb(0x60, 0, 0, 0));
		_edgePaint.setStrokeWidth(3);
	}

	/** Margins are parts of the view's size (0..1). */
	void setMargins(float left, float top, float right, float bottom)
	{
		_margins.set(left, top, right, bottom);
	}

	void setListener(IRenderListener listener)
	{
		_listener = listener;
	}

	/**
	 * Draws leftPage over [0, edgeX) and rightPage over [edgeX, width); a null page leaves the background.
	 * An edge inside the view is shaded as the fold.
	 */
	void draw(Canvas canvas, int width, int height, CurlPage leftPage, CurlPage rightPage, float edgeX)
	{
		_pageRect.set((int) (width * _margins.left), (int) (height * _margins.top), (int) (width * (1 - _margins.right)), (int) (height * (1 - _margins.bottom)));
		drawPart(canvas, leftPage, 0, edgeX, height);
		drawPart(canvas, rightPage, edgeX, width, height);
		if (edgeX > 0 && edgeX < width)
			canvas.drawLine(edgeX, 0, edgeX, height, _edgePaint);
	}

	/**
	 * Only front sides are drawn, so a turning page never shows its back, which the library's curl
	 * mesh draws.
	 */
	private void drawPart(Canvas canvas, CurlPage page, float fromX, float toX, int height)
	{
		if (page == null || toX <= fromX)
			return;
		canvas.save();
		canvas.clipRect(fromX, 0, toX, height);
		_fillPaint.setColor(page.getColor(CurlPage.SIDE_FRONT));
		canvas.drawRect(_pageRect, _fillPaint);
		if (page.getTexture(CurlPage.SIDE_FRONT) != null && !page.getTexture(CurlPage.SIDE_FRONT).isRecycled())
			canvas.drawBitmap(page.getTexture(CurlPage.SIDE_FRONT), null, _pageRect, _bitmapPaint);
		canvas.restore();
	}

	/** Tells the listener once, the first time a frame is out while one is set. */
	void onFrameRendered()
	{
		if (_listener != null && !_renderedFirst)
		{
			_renderedFirst = true;
			_listener.onRenderedFirst();
		}
	}
}
