// Stand-in for the ViewPager-extensions library's tab adapter (TabsAdapter), written from the app's calls:
// gives the tab view of each page.
package com.zallerex.littlereader.viewpager.extensions;

import android.view.View;

public interface TabsAdapter
{
	View getView(int position);
}
