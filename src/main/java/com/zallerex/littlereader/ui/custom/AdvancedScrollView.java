/*
 * A scroll view that tells one optional listener each time its scroll position changes. The
 * listener gets no coordinates and has to read them from the view, for example with getScrollY.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrollview, который сообщает слушателю об изменении скролла.
 */
public class AdvancedScrollView extends ScrollView {
    // Слушатель изменения скролла
    private AdvancedScrollListener _listenerScroll;

    public AdvancedScrollListener getListenerScroll() {
        return _listenerScroll;
    }

    /**
     * Passing null turns the notifications off.
     */
    public void setListenerScroll(AdvancedScrollListener listenerScroll) {
        _listenerScroll = listenerScroll;
    }

    public AdvancedScrollView(Context context) {
        super(context);
    }

    public AdvancedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Runs after super, so the view already reports the new offsets when the listener is
        // called.
        if (_listenerScroll != null)
            _listenerScroll.OnChangeScroll();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    // Public
    public abstract class AdvancedScrollListener {
        /**
         * Изменение позиции скролла.
         */
        public abstract void OnChangeScroll();
    }
}
