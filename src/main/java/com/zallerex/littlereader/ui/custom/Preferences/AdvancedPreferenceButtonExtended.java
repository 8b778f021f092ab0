/*
 * Adds an optional delegate to the button-style preference. On each bind, after the parent has
 * styled the row and removed its checkbox, the delegate can append an action view and set the
 * right padding. Nothing changes unless a delegate is set and reports extended functionality.
 */
package com.zallerex.littlereader.ui.custom.Preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AdvancedPreferenceButtonExtended extends AdvancedPreferenceButton {

    public interface IPrefBtnExtDelegate {
        View getActionView();
        boolean isHaveExtFunctionality();
        Integer getPaddingRight();
    }

    private IPrefBtnExtDelegate _delegate;

    public AdvancedPreferenceButtonExtended(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdvancedPreferenceButtonExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedPreferenceButtonExtended(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (_delegate != null && _delegate.isHaveExtFunctionality())
            loadExtParams(view);
    }

    private void loadExtParams(View view) {
        // The row view is assumed to be a LinearLayout; any other root type throws
        // ClassCastException.
        LinearLayout layout = (LinearLayout)view;

        View actionView = _delegate.getActionView();
        if (actionView!=null)
            layout.addView(actionView);

        // Only the right padding is replaced, and null leaves the current padding untouched.
        if (_delegate.getPaddingRight()!=null) {
            layout.setPadding(
            layout.getPaddingLeft(),
            layout.getPaddingTop(),
            _delegate.getPaddingRight(),
             layout.getPaddingBottom()
            );
        }
    }

    public void setDelegate(IPrefBtnExtDelegate delegate) {
        this._delegate = delegate;
    }
}
