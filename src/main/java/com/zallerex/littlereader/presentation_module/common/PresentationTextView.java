/*
 * Draws presentation text through a DrawHelper, moves a tinted pointer image under the text line
 * by line or across the pieces of one split, and reports taps on words. Drawing, sizing and text
 * attributes are forwarded to the DrawHelper, which supplies the line and split rectangles and
 * each segment's share of the total time. The pointer is an ImageView that initSubControls adds to
 * a caller's layout; setPointerSettings then sizes and tints it before any start method can move
 * it. Each start method animates the first segment, and each animation's end calls
 * animationDidStop or stopSplitAnimation to start the next, so _currentIndex is shared across
 * these callbacks. Short presses on a word become taps; other touches go to the play form's
 * gesture filter.
 */
package com.zallerex.littlereader.presentation_module.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereader.help_classes.AnimationHelper;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.DrawHelper;
import com.zallerex.littlereader.help_classes.SimpleGestureFilter;
import com.zallerex.littlereader.help_classes.TextLine;
import com.zallerex.littlereader.help_classes.TextWord;
import com.zallerex.littlereader.ui.activities.ActivityPlayForm;
import com.zallerex.littlereaderandroid.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own touch listener and, through forceDraw, as an IDrawHelperListener.
 */
public class PresentationTextView extends TextView implements IDrawHelperListener, View.OnTouchListener {
    private Bitmap _pointerBitmap;
    private PointerSettings _pointerSettings;
    /**
     * Pointer size in pixels after scaling by the size setting; 0 until setPointerSettings runs,
     * and used for layout and for centring the pointer on a segment's start.
     */
    private float _resultSizeWidth;
    private float _resultSizeHeight;
    /**
     * Index of the segment being animated: a line in whole-text play or a piece of split
     * _currentPointId; reset to 0 by every start method.
     */
    private int _currentIndex;
    private ImageView _pointer;
    /**
     * Total play time in milliseconds that each segment's share is multiplied by.
     */
    private int _allAnimTime = 0;
    private int _currentPointId = 0;
    private boolean _isAllowGesture;
    private float _downX, _downY;
    /**
     * Gap below the text as a fraction of line height; for a 40 px line the pointer sits 2 px
     * under its bottom.
     */
    private final float _pointerOffset = 0.05f;
    private boolean _isHidePointer;

    private ITapSplitLitener _tapSplitListener;
    private DrawHelper _drawHelper;

    /**
     * Each constructor creates the DrawHelper and registers this view as its own touch listener,
     * so onTouch sees events before the TextView's own handling.
     */
    public PresentationTextView(Context context) {
        super(context);
        _drawHelper = new DrawHelper();
        this.setOnTouchListener(this);
    }

    public PresentationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _drawHelper = new DrawHelper();
        this.setOnTouchListener(this);
    }

    public PresentationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _drawHelper = new DrawHelper();
        this.setOnTouchListener(this);
    }

    public float getResultSizeFont() {
        return _drawHelper.getFontSize();
    }

    public void setResultFontSize(float resultFontSize) {
        _drawHelper.setFontSize(resultFontSize);
    }

    public void setHidePointer(boolean isHidePointer) {
        this._isHidePointer = isHidePointer;
    }

    /**
     * Must run before setPointerSettings, which uses _pointer without a null check; the start
     * methods return early while it is null.
     */
    public void initSubControls(RelativeLayout mainRelativeLayout){
        _pointer = new ImageView(ContextHelper.getApplicationContext());
        mainRelativeLayout.addView(_pointer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        _drawHelper.onDraw(canvas);
    }

    public int getSplitCount() {
        return _drawHelper.getCountSplits();
    }

    public void setPointerSettings(PointerSettings pointerSettings) {
        // Rebuilds the pointer only for non-null settings that differ from the current ones, so
        // repeated calls with equal settings skip the bitmap work.
        if(pointerSettings != null && !pointerSettings.equals(_pointerSettings)) {
            _pointerSettings = pointerSettings;
            int androidColor =  _pointerSettings.get_colorEntry().getColor();

            Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);
            Bitmap bitmap = Bitmap.createBitmap(originBitmap.getWidth(),originBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(bitmap);
            Paint p = new Paint();

            // The image is drawn once unfiltered, then again on top, multiplied by the setting's
            // colour at alpha 200, so the tint blends over the original.
            c.drawBitmap(originBitmap,0,0,p);
            p.setColorFilter(new LightingColorFilter(androidColor,1));
            p.setAlpha(200);

            c.drawBitmap(originBitmap,0,0,p);
            _pointerBitmap = bitmap;

            // A size value of 10 keeps the drawable's size; a 60 px wide drawable with value 15
            // gives 60 * 1.5 = 90 px.
            _resultSizeWidth = originBitmap.getWidth() * ( _pointerSettings.get_size().value / 10.0f);
            _resultSizeHeight = originBitmap.getHeight() * ( _pointerSettings.get_size().value / 10.0f);

            RelativeLayout.LayoutParams pointerParams = new RelativeLayout.LayoutParams((int)_resultSizeWidth, (int)_resultSizeHeight);
            _pointer.setLayoutParams(pointerParams);

            _pointer.setImageBitmap(_pointerBitmap);
            _pointer.setVisibility(View.INVISIBLE);
            _pointer.invalidate();
        }
    }

    /**
     * Keeps the DrawHelper's size in step with layout params set through this method; width and
     * height are passed on as given.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        _drawHelper.setSize(params.width, params.height);
    }

    public void setTextAttributes(PresentationTextParameters textAttributes) {
        _drawHelper.setTextAttributes(textAttributes);
    }

    /**
     * The DrawHelper is switched to -1 and redrawn even when the pointer cannot move, so the text
     * state updates before the early return.
     */
    public void startPlayPointer(int animTime) {
        _drawHelper.setCurrentPointRect(-1);
        invalidate();
        if (_pointer == null || _pointerSettings == null || _isHidePointer) {
            return;
        }

        _currentIndex = 0;
        float procLine = _drawHelper.getProcentageForLine(_currentIndex);
        _allAnimTime = animTime;
        // Each line takes its share of the total: with animTime 3000 and a share of 0.25 the first
        // line runs 750 ms.
        int currentItemAnimTime = (int) (_allAnimTime * procLine);
        Rect rect = getStartAndEndPositionForLine(_currentIndex);

        setAnimationPointer(new Point(rect.left, rect.top),
                new Point(rect.right, rect.bottom),
                currentItemAnimTime);
    }

    /**
     * pointId selects the split whose pieces are walked; the DrawHelper marks it current before
     * the early-return checks.
     */
    public void startPlaySplitPointer(int animTime, int pointId) {
        _drawHelper.setCurrentPointRect(pointId);
        invalidate();
        if (_pointer == null || _pointerSettings == null || _isHidePointer) {
            return;
        }

        _currentIndex = 0;
        _currentPointId = pointId;
        _allAnimTime = animTime;
        float procLine = _drawHelper.getProcentageForSplit(_currentPointId,_currentIndex);
        int currentItemAnimTime = (int) (_allAnimTime * procLine);
        Rect rect = getStartAndEndPositionForSplit(_currentPointId,_currentIndex);

        setAnimationPointerForSplit(new Point(rect.left, rect.top),
                new Point(rect.right, rect.bottom),
                currentItemAnimTime);
    }

    public void startPlayFinishPointer(int animTime) {
        // Marks the finish state with -2, as -1 marks whole-line play; like the other starts this
        // one requires pointer settings, as the line positions read them.
        _drawHelper.setCurrentPointRect(-2);
        invalidate();

        if (_pointer == null || _pointerSettings == null || _isHidePointer) {
            return;
        }

        _currentIndex = 0;

        float procLine = _drawHelper.getProcentageForLine(_currentIndex);
        _allAnimTime = animTime;
        int currentItemAnimTime = (int) (_allAnimTime * procLine);
        Rect rect = getStartAndEndPositionForLine(_currentIndex);

        setAnimationPointer(new Point(rect.left, rect.top),
                new Point(rect.right, rect.bottom),
                currentItemAnimTime);
    }

    public void setAnimationPointer(final Point startPoint, final Point endPoint, final int animTime) {
        // While the pointer is hidden, a Timer waits out the segment's time and posts
        // animationDidStop to the UI thread, so the line chain keeps its timing without moving
        // anything; the post is needed because the Timer thread must not touch views.
        if(_isHidePointer) {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    _pointer.post(new Runnable() {
                        @Override
                        public void run() {
                            animationDidStop();
                        }
                    });
                }
            };
            timer.schedule(task, animTime);
            return;
        }

        // Only left and top of these frames are read; right and bottom hold the pointer size, not
        // a corner.
        final Rect startFrame = new Rect(startPoint.x,startPoint.y,(int)_resultSizeWidth, (int)_resultSizeHeight);
        final Rect endFrame = new Rect(endPoint.x,endPoint.y,(int)_resultSizeWidth, (int)_resultSizeHeight);
        _pointer.setTop(startFrame.top);
        _pointer.setLeft(startFrame.left);

        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int) _resultSizeWidth, (int) _resultSizeHeight);
        _pointer.setLayoutParams(para);

        AnimationSet set = AnimationHelper.getSwipeAnimationWithCoords(

                startFrame.left,
                startFrame.top,
                endFrame.left,
                endFrame.top, animTime, new AnimationHelper.IAnimationListener() {
            @Override
            public void onAnimationEnd() {
                // Posts back to the UI thread, leaves the pointer at the end position so it stays
                // there after the animation, then continues the chain.
                _pointer.post(new Runnable() {
                    @Override
                    public void run() {
                        _pointer.setTop(endFrame.top);
                        _pointer.setLeft(endFrame.left);
                        animationDidStop();
                    }
                });
            }
        }
        );
        _pointer.startAnimation(set);
    }

    /**
     * Works like setAnimationPointer, but each finished segment continues through
     * stopSplitAnimation over the pieces of split _currentPointId.
     */
    private void setAnimationPointerForSplit(final Point startPoint, final Point endPoint, final int animTime) {
        if(_isHidePointer) {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    _pointer.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSplitAnimation();
                        }
                    });
                }
            };
            timer.schedule(task,animTime);
            return;
        }

        final Rect startFrame = new Rect(startPoint.x,startPoint.y,(int)_resultSizeWidth, (int)_resultSizeHeight);
        final Rect endFrame = new Rect(endPoint.x,endPoint.y,(int)_resultSizeWidth, (int)_resultSizeHeight);
        _pointer.setTop(startFrame.top);
        _pointer.setLeft(startFrame.left);

        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int) _resultSizeWidth, (int) _resultSizeHeight);
        _pointer.setLayoutParams(para);

        AnimationSet set = AnimationHelper.getSwipeAnimationWithCoords(

                startFrame.left,
                startFrame.top,
                endFrame.left,
                endFrame.top, animTime, new AnimationHelper.IAnimationListener() {
            @Override
            public void onAnimationEnd() {
                _pointer.post(new Runnable() {
                    @Override
                    public void run() {
                        _pointer.setTop(endFrame.top);
                        _pointer.setLeft(endFrame.left);
                        stopSplitAnimation();
                    }
                });
            }
        }
        );
        _pointer.startAnimation(set);
    }

    private void animationDidStop() {
        // Advances only up to the last line, getCountText() - 1; after it nothing further is
        // scheduled.
        if(_currentIndex < _drawHelper.getCountText() - 1) {
            _currentIndex++;
            Rect rect = getStartAndEndPositionForLine(_currentIndex);
            Point startPoint = new Point(rect.left, rect.top);
            Point endPoint = new Point(rect.right,rect.bottom);
            float procLine = _drawHelper.getProcentageForLine(_currentIndex);
            int currentItemAnimTime = (int) (procLine * _allAnimTime);
            setAnimationPointer(startPoint, endPoint, currentItemAnimTime);
        }
    }

    public void forceCheckLayout(){
        _drawHelper.checkLayout();
    }

    private void stopSplitAnimation() {
        // Stops after the last piece of the current split, as counted by getPartsForSplit.
        if(_currentIndex < _drawHelper.getPartsForSplit(_currentPointId)-1) {
            _currentIndex++;
            Rect r = getStartAndEndPositionForSplit(_currentPointId,_currentIndex);
            Point startPoint = new Point(r.left , r.top);
            Point endPoint = new Point(r.right, r.bottom);
            int item_anim_time_per_procentage = (int) (_drawHelper.getProcentageForSplit(_currentPointId, _currentIndex)
                    * _allAnimTime);
            setAnimationPointerForSplit(startPoint, endPoint, item_anim_time_per_procentage);
        }
    }

    /**
     * Maps a line's render rect into the parent's coordinates as a horizontal path under the line:
     * view left 20, line left 10, width 200 and pointer width 40 give left 10 and right 210, and
     * view top 100, line bottom 50 and height 40 give top and bottom 152.
     */
    private Rect getStartAndEndPositionForLine(int index) {
        Rect rect = _drawHelper.getRenderRect().get(index);
        int currentTop = this.getTop();
        Rect newRect = new Rect();
        // Subtracting half the pointer width centres the pointer on the line's left edge.
        float left = getLeft() + rect.left - _resultSizeWidth / 2;
        // Like left, right adds getLeft(), so both ends use the same origin when the view is not
        // at x = 0.
        float right = getLeft() + rect.left - _resultSizeWidth / 2 + rect.width();
        // For right-to-left text the ends swap, so the pointer runs from the line's right end back
        // to its left.
        if(!_pointerSettings.get_isRightToLeft()) {
            newRect.left = (int) left;
            newRect.right = (int)right;
        } else {
            newRect.left = (int) right;
            newRect.right = (int)left;
        }
        newRect.top = currentTop +  rect.bottom;
        newRect.top += rect.height() * _pointerOffset;
        // bottom equals top, so the pointer moves only horizontally.
        newRect.bottom = newRect.top;

        return newRect;
    }

    /**
     * Same mapping for one piece of a split, except that the gap below uses the DrawHelper's line
     * height instead of the rect's height.
     */
    private Rect getStartAndEndPositionForSplit(int id,int index) {
        Rect newRect = new Rect();
        try {
            Rect rect = _drawHelper.getPointerRectangle().get(id).get(index);
            int currentTop = this.getTop();

            float left = getLeft() + rect.left - _resultSizeWidth / 2;
            float right = getLeft() + rect.left - _resultSizeWidth / 2 + rect.width();
            if(!_pointerSettings.get_isRightToLeft()) {
                newRect.left = (int) left;
                newRect.right = (int)right;
            } else {
                newRect.left = (int) right;
                newRect.right = (int) left;
            }

            newRect.top = currentTop +  rect.bottom;
            newRect.top += _drawHelper.getLineHeight() * _pointerOffset;
            newRect.bottom = newRect.top;
            return newRect;
        } catch (Exception ex) {
            return newRect;
        }
    }

    /**
     * Only invalidates, so onDraw runs later on the UI thread.
     */
    @Override
    public void forceDraw() {
        invalidate();
    }

    /**
     * Touches are ignored until this is called, since _isAllowGesture starts false.
     */
    public void allowTouch() {
        _isAllowGesture = true;
    }

    public void disallowTouch() {
        _isAllowGesture = false;
    }

    /**
     * Passes the event to the play form's gesture filter only when the current activity's simple
     * class name matches ActivityPlayForm, so swipes over the text still reach it; otherwise the
     * event goes nowhere.
     */
    private void sendOnTouchToParent(View view, MotionEvent me) {
        Activity topActivity = ContextHelper.getApplication().getCurrentActivity();
        if (topActivity != null && topActivity.getClass().getSimpleName()
                .compareTo(ActivityPlayForm.class.getSimpleName()) == 0) {
            ((ActivityPlayForm) topActivity)._gestureFilter.onTouch(view, me);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Without permission or a tap listener the event is neither consumed nor forwarded.
        if (!_isAllowGesture) {
            return false;
        }
        if(_tapSplitListener == null){
            return false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_1_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                _downX = motionEvent.getX();
                _downY = motionEvent.getY();
                // The down event is forwarded and also consumed, which keeps the matching up event
                // coming to this listener.
                sendOnTouchToParent(view, motionEvent);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_1_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                final float deltaX = _downX - motionEvent.getX();
                final float deltaY = _downY - motionEvent.getY();
                // A release closer than MIN_DISTANCE to the press on both axes counts as a tap; a
                // larger move on either axis is left to the gesture filter.
                if (Math.abs(deltaX) < SimpleGestureFilter.MIN_DISTANCE
                        && Math.abs(deltaY) < SimpleGestureFilter.MIN_DISTANCE) {
                    List<TextLine> lines = _drawHelper.getTextLines();
                    for (TextLine line : lines) {
                        List<TextWord> words = line.getItems();
                        for (TextWord word : words) {
                            // Word rects are tested with the event's view-local coordinates; the
                            // first word hit reports its split part and the tap is consumed
                            // without forwarding.
                            if (word.getTextRect().contains((int)motionEvent.getX(),(int)motionEvent.getY())) {
                                _tapSplitListener.tapedSplitPart(word.getSplitPartNum());
                                return true;
                            }
                        }
                    }
                }
                break;
        }
        // Moves, swipes and taps that hit no word reach the parent and are left unconsumed.
        sendOnTouchToParent(view, motionEvent);
        return false;
    }

    public void setTapSplitListener(ITapSplitLitener tapSplitLitener) {
        _tapSplitListener = tapSplitLitener;
    }

    /**
     * Receives the split part number of the word tapped in onTouch.
     */
    public interface ITapSplitLitener {
        public void tapedSplitPart(int splitPartIndex);
    }
}
