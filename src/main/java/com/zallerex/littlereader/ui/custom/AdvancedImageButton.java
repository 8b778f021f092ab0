/*
 * An image button that lets an outside object draw on the same canvas both before and after the
 * normal image drawing, and that tracks whether a finger is currently on it. The touch listener
 * sets the pressed flag, fires the click on release and asks for a redraw after every event.
 * onDraw then calls the delegate around super.onDraw, so a delegate can read isTouchedState to
 * paint a pressed look. The tag is kept in a field of this class rather than in the View base.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Кастомная кнопка с картинкой. Можно задавать рисование перед/после.
 * Управляющий класс должен имплементировать интерфейс.
 */
public class AdvancedImageButton extends ImageButton {
    // Указатель на объект который имплементирует прорисовку
    private IDrawDelegate _delegate;

    // Пользовательская информация
    private Object _tag;

    // Если поднят флаг, то пользователь коснулся кнопки и еще не убрал палец
    private boolean _isTouchedState;

    public AdvancedImageButton(Context context) {
        super(context);
        initControl();
    }

    public AdvancedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    public AdvancedImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl();
    }

    private void initControl() {
        // Прозрачный фон
        setBackgroundColor(android.R.color.transparent);

        focusSearch(View.FOCUS_BACKWARD);

        // The listener returns true for every event, so the base button's own touch handling never
        // runs. Clicks come only from the performClick on ACTION_UP, which fires on any release,
        // including one outside the button.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        _isTouchedState = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        _isTouchedState = false;
                        performClick();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        _isTouchedState = false;
                        break;
                }

                // Redrawing on every action, moves included, lets the delegate repaint as soon as
                // the pressed flag changes.
                AdvancedImageButton.this.invalidate();

                return true;
            }
        });
    }

    @Override
    public Object getTag() {
        return _tag;
    }

    @Override
    public void setTag(Object tag) {
        _tag = tag;
    }

    public void setDrawDelegate(IDrawDelegate delegate) {
        _delegate = delegate;
    }

    public boolean isTouchedState() {
        return _isTouchedState;
    }

    public void forceRedraw() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_delegate != null)
            _delegate.onDrawBeforeSuper(canvas, this);

        super.onDraw(canvas);

        if (_delegate != null)
            _delegate.onDrawAfterSuper(canvas, this);
    }

    // Interface
    public interface IDrawDelegate {
        void onDrawBeforeSuper(Canvas canvas, AdvancedImageButton currentElement);

        void onDrawAfterSuper(Canvas canvas, AdvancedImageButton currentElement);
    }
}
