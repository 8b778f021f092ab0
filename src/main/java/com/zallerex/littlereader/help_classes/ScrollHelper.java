/*
 * Scrolls a HorizontalScrollView or a ScrollView just enough to bring a child view fully into
 * sight; any other container, or a null argument, is ignored. The view's hit rectangle, in its
 * parent's coordinates, is compared with the visible window, which runs from the current scroll
 * offset to that offset plus the container's size. If the view is hidden before the window, it is
 * aligned to the window's start; if it is hidden past the window, it is aligned to the window's
 * end.
 */
package com.zallerex.littlereader.help_classes;

import android.graphics.Rect;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * Вспомогательный класс для управления ScrollView, HorizontalScrollView
 */
public class ScrollHelper {
	
	/**
	 * Скролит ScrollView или HorizontalScrollView до view.
	 * @param view - вью, до которого надо доскроллить
	 * @param scrollContainer - ScrollView или HorizontalScrollView
	 * @param isSmooth - плавный скрол
	 */
	public static void scrollToView(View view, Object scrollContainer, boolean isSmooth) {
		if (view == null || scrollContainer == null) return;
		
		if (scrollContainer instanceof HorizontalScrollView) {
			HorizontalScrollView scrollView = (HorizontalScrollView)scrollContainer;
			Rect hitRect = new Rect();
			view.getHitRect(hitRect);
			
			Rect scrollRect = new Rect(scrollView.getScrollX(), scrollView.getScrollY(),
					scrollView.getScrollX() + scrollView.getWidth(), scrollView.getScrollY() + scrollView.getHeight());
			
			// Example: scrollX 100 and width 300 give a window of 100..400. A view spanning
			// 350..450 passes the right edge, so the container scrolls to 450 - 300 = 150. A view
			// already fully inside causes no scroll.
			if (!scrollRect.contains(hitRect)) {
				if (scrollRect.left > hitRect.left) {
					if (isSmooth) scrollView.smoothScrollTo(hitRect.left, hitRect.top);
					else scrollView.scrollTo(hitRect.left, hitRect.top);
				} else if (scrollRect.right < hitRect.right) {
					if (isSmooth) scrollView.smoothScrollTo(hitRect.right - scrollView.getWidth(), hitRect.top);
					else scrollView.scrollTo(hitRect.right - scrollView.getWidth(), hitRect.top);
				}
			}
		} else if (scrollContainer instanceof ScrollView) {
			ScrollView scrollView = (ScrollView)scrollContainer;
			Rect hitRect = new Rect();
			view.getHitRect(hitRect);
			
			Rect scrollRect = new Rect(scrollView.getScrollX(), scrollView.getScrollY(),
					scrollView.getScrollX() + scrollView.getWidth(), scrollView.getScrollY() + scrollView.getHeight());
			
			if (!scrollRect.contains(hitRect)) {
				// The vertical case works the same way on top and bottom, using the height in
				// place of the width.
				if (scrollRect.top > hitRect.top) {
					if (isSmooth) scrollView.smoothScrollTo(hitRect.left, hitRect.top);
					else scrollView.scrollTo(hitRect.left, hitRect.top);
				} else if (scrollRect.bottom < hitRect.bottom) {
					if (isSmooth) scrollView.smoothScrollTo(hitRect.left, hitRect.bottom - scrollView.getHeight());
					else scrollView.scrollTo(hitRect.left, hitRect.bottom - scrollView.getHeight());
				}
			}
		}
	}

}
