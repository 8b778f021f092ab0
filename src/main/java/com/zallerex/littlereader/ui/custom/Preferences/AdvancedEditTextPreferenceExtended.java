/*
 * Adds an optional delegate to the edit-text preference. On each bind, after the parent has styled
 * the summary, the delegate can append an extra view to the row and override its right padding.
 * The delegate is set from outside through setDelegate. Without a delegate, or when it reports no
 * extended functionality, the row looks like the parent's.
 */
package com.zallerex.littlereader.ui.custom.Preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AdvancedEditTextPreferenceExtended extends AdvancedEditTextPreference {

    public interface IPrefEditTextExtDelegate {
        View getActionView();
        boolean isHaveExtFunctionality();
        Integer getPaddingRight();
    }

    private IPrefEditTextExtDelegate _delegate;

    public AdvancedEditTextPreferenceExtended(Context context, AttributeSet attrs,
                                              int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdvancedEditTextPreferenceExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedEditTextPreferenceExtended(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (_delegate != null && _delegate.isHaveExtFunctionality())
            loadExtParams(view);
    }

    private void loadExtParams(View view) {
        // The bound row view must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout layout = (LinearLayout)view;

        View actionView = _delegate.getActionView();
        if (actionView!=null)
            layout.addView(actionView);

        // A null padding keeps the row's existing right padding, and the other three sides always
        // keep their current values.
        if (_delegate.getPaddingRight()!=null) {
            layout.setPadding(
                    layout.getPaddingLeft(),
                    layout.getPaddingTop(),
                    _delegate.getPaddingRight(),
                    layout.getPaddingBottom()
                    );
        }
    }

    public void setDelegate(IPrefEditTextExtDelegate delegate) {
        this._delegate = delegate;
    }
}
