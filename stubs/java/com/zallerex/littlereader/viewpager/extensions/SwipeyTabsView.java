// Stand-in for the ViewPager-extensions library's tab strip (SwipeyTabsView), written from the app's calls:
// a scrollable row of tabs over a ViewPager, one tab per page.
package com.zallerex.littlereader.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The tabs come from the TabsAdapter, one for each page of the pager's adapter. The current page's tab is
 * selected and scrolled into view; tapping a tab shows its page.
 */
public class SwipeyTabsView extends HorizontalScrollView
{
	private final LinearLayout _tabs;
	private TabsAdapter _adapter;
	private ViewPager _pager;

	public SwipeyTabsView(Context context)
	{
		this(context, null);
	}

	public SwipeyTabsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		_tabs = new LinearLayout(context);
		_tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(_tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(TabsAdapter adapter)
	{
		_adapter = adapter;
		fillTabs();
	}

	public void setViewPager(ViewPager pager)
	{
		_pager = pager;
		// Tabs change only when a page is selected here; the library's SwipeyTabsView also slides
		// them with the pager's scroll offset.
		_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				selectTab(position);
			}
		});
		fillTabs();
	}

	private void fillTabs()
	{
		_tabs.removeAllViews();
		if (_adapter == null || _pager == null || _pager.getAdapter() == null)
			return;

		int count = _pager.getAdapter().getCount();
		for (int i = 0; i < count; i++)
		{
			final int position = i;
			View tab = _adapter.getView(i);
			tab.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					_pager.setCurrentItem(position);
				}
			});
			// Tabs share the strip's width when they fit in it, and scroll when they do not.
			_tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(_pager.getCurrentItem());
	}

	private void selectTab(int position)
	{
		for (int i = 0; i < _tabs.getChildCount(); i++)
		{
			View tab = _tabs.getChildAt(i);
			tab.setSelected(i == position);
			tab.setAlpha(i == position ? 1f : 0.6f);
		}

		final View current = _tabs.getChildAt(position);
		if (current != null)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
				}
			});
		}
	}
}
