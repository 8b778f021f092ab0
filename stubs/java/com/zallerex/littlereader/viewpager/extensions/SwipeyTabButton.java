// Stand-in for the ViewPager-extensions library's tab button (SwipeyTabButton), written from the app's calls:
// a plain Button, inflated from R.layout.tab_swipey.
package com.zallerex.littlereader.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SwipeyTabButton extends Button
{
	public SwipeyTabButton(Context context)
	{
		super(context);
	}

	public SwipeyTabButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
