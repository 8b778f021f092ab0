/*
 * Draws one answer tile of a game frame: it shows the picture and/or text of one sub-frame taken
 * from a FrameGame, lays a black overlay on top, and turns taps into clicks for a delegate. Layout
 * params must be set before initializeWithContext, because setLayoutParams caches the size that
 * the content rectangle and the bitmap decode size are built from; setX and setY likewise cache
 * the position used to turn a tap into parent coordinates. A touch that moves less than the
 * gesture filter's minimum distance is a click; any other touch, and every touch once the overlay
 * is shown, goes to the play form's gesture filter.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.FontHelper;
import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.help_classes.SimpleGestureFilter;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.common.PresentationTextParameters;
import com.zallerex.littlereader.presentation_module.common.PresentationTextView;
import com.zallerex.littlereader.ui.activities.ActivityPlayForm;
import com.zallerex.littlereaderandroid.R;

public class GameItemDraw extends RelativeLayout  implements View.OnTouchListener
{
    /**
     * Margin in pixels between the tile edge and its picture and text.
     */
    final private int Indent = 10;

    public interface IGameItemDelegate
    {
        void onItemClicked(GameItemDraw sender, Point p);
    }

    private IGameItemDelegate _target;
    private FrameLR _frameBase;
    private ImageView _picture;
    private PresentationTextView _wordLabel;
    /**
     * Added last so it sits above the content; its alpha also acts as a flag, since onTouch stops
     * reporting clicks once it is not zero.
     */
    private View _fadeView;

    private Rect _contentRect;
    private Common.EGameItemAnswer _answer;

    /**
     * Where the current touch went down, compared with the release point to tell a tap from a
     * swipe.
     */
    private float _downX;
    private float _downY;
    /**
     * Tile position cached by setX and setY, added to touch coordinates to give the click point in
     * the parent.
     */
    private int _locationY;
    private int _locationX;

    private int _sizeWidth;
    private int _sizeHeight;

    public GameItemDraw(Context context)
    {
        super(context);
    }

    public FrameLR getFrameBase()
    {
        return _frameBase;
    }

    public PresentationTextView getWordLabel()
    {
        return  _wordLabel;
    }

    public void setTarget(IGameItemDelegate target)
    {
        _target = target;
    }

    public Common.EGameItemAnswer getAnswer()
    {
        return _answer;
    }

    public void setAnswer(Common.EGameItemAnswer answer)
    {
        _answer = answer;
    }

    /**
     * Takes the sub-frame with the given number from the game frame and builds the tile's views
     * for it.
     */
    public void initializeWithContext(FrameGame frameGame, int number)
    {
        // Rect takes left, top, right, bottom, so a 200x150 tile gives (10,10,180,130), a content
        // area of 170x120.
        _contentRect = new Rect(Indent, Indent, _sizeWidth - Indent * 2, _sizeHeight - Indent * 2);

        _frameBase = frameGame.getSubFrame(number);

        initialize();
    }

    /**
     * Call after the tile's layout params change so the picture and label follow the new size.
     */
    public void updateLayouts()
    {
        _contentRect = new Rect(Indent, Indent, _sizeWidth - Indent * 2, _sizeHeight - Indent * 2);

        if(_picture != null)
        {
            _picture.setY(_contentRect.top);
            _picture.setX(_contentRect.left);

            _picture.setLayoutParams(new RelativeLayout.LayoutParams(_contentRect.width(), _contentRect.height()));
        }

        if(_wordLabel != null)
        {
            _wordLabel.setY(_contentRect.top);
            _wordLabel.setX(_contentRect.left);

            _wordLabel.setLayoutParams(new RelativeLayout.LayoutParams(_contentRect.width(), _contentRect.height()));

            _wordLabel.forceCheckLayout();
        }
    }

    /**
     * Can run again on the same tile: the picture and label views are reused or removed to match
     * the frame, and the overlay is taken out and re-added so it stays last and transparent.
     */
    private boolean initialize()
    {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.back_gameitem));

        if(_fadeView != null)
        {
            removeView(_fadeView);
        }
        else
        {
            _fadeView = new View(getContext());
            _fadeView.setBackgroundColor(Color.BLACK);
        }

        _fadeView.setAlpha(0f);

        // Only picture frames keep an image view; other frame types drop any left from an earlier
        // frame.
        if(_frameBase.getFrameType() == EFrameType.EFramePicture)
        {
            if(_picture == null)
            {
                _picture = new ImageView(getContext());

                _picture.setY(_contentRect.top);
                _picture.setX(_contentRect.left);

                _picture.setLayoutParams(new RelativeLayout.LayoutParams(_contentRect.width(), _contentRect.height()));

                addView(_picture);
            }

            FramePicture framePicture = (FramePicture) _frameBase;

            _picture.setX(_contentRect.left);
            _picture.setY(_contentRect.top);

            _picture.setLayoutParams(new RelativeLayout.LayoutParams(_contentRect.width(), _contentRect.height()));

            // The bitmap is decoded with the whole tile size as its target, not the smaller
            // content area.
            Bitmap bitmap = ImageHelper.decodeBitmapFromFile(framePicture.get_filePath(), _sizeWidth, _sizeHeight);

            _picture.setImageBitmap(bitmap);
        }
        else
        {
            if(_picture != null)
            {
                removeView(_picture);
                _picture = null;
            }
        }

        // A label exists only for non-empty text, so a frame with neither picture nor text shows
        // just the background.
        if(_frameBase.getText() != null && _frameBase.getText().length() > 0)
        {
            if(_wordLabel == null)
            {
                _wordLabel = new PresentationTextView(getContext());

                _wordLabel.setY(_contentRect.top);
                _wordLabel.setX(_contentRect.left);

                _wordLabel.setLayoutParams(new RelativeLayout.LayoutParams(_contentRect.width(), _contentRect.height()));

                addView(_wordLabel);
            }

            PresentationTextParameters parameters = new PresentationTextParameters(
                    _frameBase.getText(),
                    _frameBase.getForeColor(),
                    _frameBase.getForeColorSplit1(),
                    _frameBase.getForeColorSplit2(),
                    _frameBase.getFontName(),
                    _frameBase.getDisplayMode(),
                    _frameBase.getBackColor(),
                    FontHelper.prepareFontSize(_frameBase.get_fontSize()),
                    _frameBase.getLetterCase(),
                    _frameBase.get_rightToLeft(),
                    _frameBase.get_isUseDoubleSpace());

            parameters.setAudioSplited(false);

            _wordLabel.setTextAttributes(parameters);
        }
        else
        {
            if(_wordLabel != null)
            {
                removeView(_wordLabel);
                _wordLabel = null;
            }
        }

        setOnTouchListener(this);

        addView(_fadeView);

        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e)
    {
        // A shown overlay disables clicks, but the touch still reaches the gesture filter so
        // swiping keeps working.
        if(_fadeView.getAlpha() != 0f)
        {
            sendOnTouchToParent(view, e);
            return true;
        }

        if(_target == null)
        {
            sendOnTouchToParent(view, e);
            return true;
        }

        // Returning true for the down event keeps the later events of the same gesture coming to
        // this listener.
        switch(e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // Adding 256 sets the pointer index bits to 1, so a second finger going down or up is
            // handled like the first.
            case (MotionEvent.ACTION_POINTER_DOWN + 256):
            {
                _downX = e.getX();
                _downY = e.getY();
            } break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case (MotionEvent.ACTION_POINTER_UP + 256):
            {
                float flingDistanceX = _downX - e.getX();
                float flingDistanceY = _downY - e.getY();

                // A tap only if both axes moved less than MIN_DISTANCE; e.g. down at (50,40) and
                // up at (58,35) is a move of 8 and 5 pixels.
                if(Math.abs(flingDistanceX) < SimpleGestureFilter.MIN_DISTANCE && Math.abs(flingDistanceY) < SimpleGestureFilter.MIN_DISTANCE)
                {
                    // The click point is the tap position shifted by the tile's cached X and Y,
                    // and a click is not passed on to the gesture filter.
                    _target.onItemClicked(this, new Point((int)(_locationX + e.getX()), (int)(_locationY + e.getY())));
                    return false;
                }
            } break;
        }

        sendOnTouchToParent(view, e);
        return true;
    }

    /**
     * Passes the event to the gesture filter of the current activity, which is cast to
     * ActivityPlayForm; with no current activity the event is dropped.
     */
    private void sendOnTouchToParent(View view, MotionEvent e)
    {
        Activity activity = ContextHelper.getApplication().getCurrentActivity();
        if(activity != null)
        {
            ActivityPlayForm playForm = (ActivityPlayForm)activity;

            playForm._gestureFilter.onTouch(view, e);
        }
    }

    /**
     * Dims the tile: the overlay is stretched over it at 30% black and brought to the front, which
     * also ends click reporting for this tile until initialize runs again.
     */
    public void beginShowFade()
    {
        if(_fadeView != null)
        {
            _fadeView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            _fadeView.setAlpha(0.3f);

            _fadeView.bringToFront();
        }
    }

    /**
     * The position is truncated to whole pixels and cached before moving the view, so the click
     * offset matches the drawn position.
     */
    @Override
    public void setX(float x)
    {
        _locationX = (int)x;
        super.setX(_locationX);
    }

    @Override
    public void setY(float y)
    {
        _locationY = (int)y;
        super.setY(_locationY);
    }

    /**
     * Caches the requested width and height, read as given rather than as measured sizes, for the
     * content rectangle and the bitmap size.
     */
    @Override
    public void setLayoutParams (ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);

        _sizeWidth = params.width;
        _sizeHeight = params.height;
    }
}
