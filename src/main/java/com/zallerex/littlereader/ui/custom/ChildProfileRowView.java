/*
 * A list row for one child profile, showing an image, a name, an info line and left, right and
 * delete buttons inflated from a layout. Button taps go to one ExtendedClickListener together with
 * this row, so a single listener can serve many rows and tell them apart by the view id and the
 * row's profile. Delete needs two taps: the first arms a flag and, through timer threads, shows a
 * hint toast and later disarms it; a second tap within that window passes the tap on. Plain click,
 * long click and performClick on the row are redirected to the inner root layout. setSelection
 * swaps backgrounds and colors for the selected look.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallerex.littlereader.entities.ChildProfile;
import com.zallerex.littlereaderandroid.R;

import java.util.Timer;
import java.util.TimerTask;

public class ChildProfileRowView extends RelativeLayout implements View.OnClickListener {
    // region Variables ---------------------------------------------------------------------------------------------------------

    // Контекст
    private final Context _context;

    private LayoutInflater _layoutInflater;

    // Основной Layout
    private final RelativeLayout _rootLayout;

    private RelativeLayout _imgPanel;
    private ImageView _imgField;
    private TextView _txtField;
    private final TextView _txtInfo;
    private ImageButton _btnLeft;
    private ImageButton _btnRight;
    private ImageButton _btnDelete;

    /**
     * Only stored for callers; nothing in this class reads it.
     */
    private ChildProfile _childProfile;

    private ExtendedClickListener _extendsClickListener;

    /**
     * Armed by the first delete tap and read by the second. It is written both from the UI thread
     * and from the timer threads.
     */
    private boolean _isRemoveAllowed;

    // endregion

    // region Constructors

    public ChildProfileRowView(Context context) {
        super(context);

        _context = context;
        _layoutInflater = LayoutInflater.from(_context);
        _layoutInflater.inflate(R.layout.layout_child_profile_row, this);

        _rootLayout = (RelativeLayout) findViewById(R.id.rootChildRowLayout);

        _imgPanel = (RelativeLayout) findViewById(R.id.imgPanel);
        _txtField = (TextView) findViewById(R.id.txtField);
        _txtInfo = (TextView) findViewById(R.id.txtInfo);
        _imgField = (ImageView) findViewById(R.id.imgField);

        _btnLeft = (ImageButton) findViewById(R.id.btnLeft);
        _btnLeft.setOnClickListener(this);

        _btnRight = (ImageButton) findViewById(R.id.btnRight);
        _btnRight.setOnClickListener(this);

        _btnDelete = (ImageButton) findViewById(R.id.btnDelete);
        _btnDelete.setOnClickListener(this);
    }

    // endregion

    // region Public

    public ChildProfile getChildProfile() {
        return _childProfile;
    }

    public void setChildProfile(ChildProfile childProfile) {
        _childProfile = childProfile;
    }

    public void setImage(Bitmap bitmap) {
        _imgField.setImageBitmap(bitmap);
    }

    public void setText(String text) {
        _txtField.setText(text);
    }

    public void setOnClickButtonsListener(ChildProfileRowView.ExtendedClickListener listener) {
        _extendsClickListener = listener;
    }

    public void setShowInfo(boolean enable) {
        // INVISIBLE keeps the view's space, so hiding the info line or a button does not shift the
        // rest of the row.
        _txtInfo.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setShowDeleteBtn(boolean enable) {
        _btnDelete.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setEnableLeftBtn(boolean enable) {
        // Enabling and showing are separate: a disabled button stays visible, and a hidden one
        // keeps its enabled state.
        _btnLeft.setEnabled(enable);
    }

    public void setShowLeftBtn(boolean enable) {
        _btnLeft.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setEnableRightBtn(boolean enable) {
        _btnRight.setEnabled(enable);
    }

    public void setShowRightBtn(boolean enable) {
        _btnRight.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Проверка на блокировку
        if (view.getId() == _btnDelete.getId()) {
            // When armed, the tap is passed on and the flag is cleared, so a further tap starts
            // the confirmation over.
            if (_isRemoveAllowed) {
                if (_extendsClickListener != null)
                    _extendsClickListener.onClick(view, this);

                _isRemoveAllowed = false;
            } else {
                _isRemoveAllowed = true;

                // After 250 ms a toast is posted to the UI thread if the flag is still armed; 2000
                // ms after that the flag is cleared. A second tap therefore counts only within
                // about 2.25 seconds of the first. A second tap before 250 ms clears the flag, and
                // the toast is skipped.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Выводим сообщение
                        if (_isRemoveAllowed)
                            _btnDelete.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(_context, getContext().getString(R.string.to_remove_this_child_profile_info),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        // И через таймер снимаем защиту
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (_isRemoveAllowed) {
                                    _isRemoveAllowed = false;
                                }
                            }
                        }, 2000);
                    }
                }, 250);
            }
        } else {
            // Left and right buttons pass their taps on without confirmation.
            if (_extendsClickListener != null)
                _extendsClickListener.onClick(view, this);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Listeners go to the root layout, so the row's own click handling is not used;
        // performClick below clicks the same inner view.
        _rootLayout.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        _rootLayout.setOnLongClickListener(listener);
    }

    @Override
    public boolean performClick() {
        return _rootLayout.performClick();
    }

    public void setSelection(boolean selected) {
        // Default background, color etc.
        setBackgroundDrawable(selected ? getResources().getDrawable(R.drawable.tree_item_activated) : null);
        _imgPanel.setBackgroundDrawable(selected ? getResources().getDrawable(R.drawable.img_back_selected) : getResources()
                .getDrawable(R.drawable.back_image_selector));
        _txtInfo.setTextColor(selected ? ColorStateList.valueOf(getResources().getColor(R.color.floral_white)) : getResources()
                .getColorStateList(R.drawable.tree_item_text_color_selector));
        _txtField.setBackgroundDrawable(selected ? getResources().getDrawable(R.drawable.txt_back_selected) : getResources()
                .getDrawable(R.drawable.back_text_selector));
    }

    // endregion

    // region Extended click listener

    public interface ExtendedClickListener {
        /**
         * Receives the tapped button and the row it belongs to.
         */
        public void onClick(View view, ChildProfileRowView childProfileRowView);
    }

    // endregion
}
