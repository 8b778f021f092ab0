// Stand-in for the QuickAction popup library (QuickAction, with the app's changes), written from the app's
// calls: a popup window listing action items beside an anchor view.
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The items are TextViews (title, icon on its left) in a row or a column. A click tells the listener the
 * item's position and action id, then closes the popup unless the item is sticky.
 */
public class QuickAction
{
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context _context;
	private final LinearLayout _track;
	private OnActionItemClickListener _listener;
	private PopupWindow _window;
	private Object _tag;

	/** HORIZONTAL lays the items out in a row; any other orientation in a column. */
	public QuickAction(Context context, int orientation)
	{
		_context = context;
		_track = new LinearLayout(context);
		_track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		_track.setBackgroundColor(Color.argb(0xF0, 0x30, 0x30, 0x30));
		int padding = dp(4);
		_track.setPadding(padding, padding, padding, padding);
	}

	public void addActionItem(final ActionItem item)
	{
		final int pos = _track.getChildCount();

		TextView view = new TextView(_context);
		view.setText(item.getTitle());
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		view.setCompoundDrawablePadding(dp(8));
		view.setPadding(dp(12), dp(8), dp(12), dp(8));
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (_listener != null)
					_listener.onItemClick(QuickAction.this, pos, item.getActionId());
				if (!item.isSticky() && _window != null)
					_window.dismiss();
			}
		});
		_track.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		_listener = listener;
	}

	/** The tag given to the last show. */
	public Object getTag()
	{
		return _tag;
	}

	/**
	 * Shows the popup below the anchor, or above it when it would pass the given height; it is kept
	 * within the given width. Returns the window shown.
	 */
	public PopupWindow show(View anchor, Object tag, int width, int height)
	{
		_tag = tag;
		if (_window != null)
			_window.dismiss();
		if (_track.getParent() != null)
			((ViewGroup) _track.getParent()).removeView(_track);

		_window = new PopupWindow(_track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside or the back key close the popup.
		_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_window.setOutsideTouchable(true);

		_track.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popupWidth = _track.getMeasuredWidth();
		int popupHeight = _track.getMeasuredHeight();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		int x = Math.max(0, Math.min(location[0], width - popupWidth));
		int y = location[1] + anchor.getHeight();
		if (y + popupHeight > height && location[1] - popupHeight >= 0)
			y = location[1] - popupHeight;
		_window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		return _window;
	}

	private int dp(int value)
	{
		return (int) (value * _context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
