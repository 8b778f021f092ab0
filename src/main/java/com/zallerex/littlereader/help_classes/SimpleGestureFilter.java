package com.zallerex.littlereader.help_classes;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zallerex.littlereader.utils.My;

/**
 *     Simple implementation of the gesture detector.
 * 
 *     Detected actions are returned to the activity through
 *     the SwipeInterface.
 */

public class SimpleGestureFilter implements View.OnTouchListener {
	/**
	 * Read once, when the class is initialised.
	 */
	public final static int MIN_DISTANCE = SwipeHelper.getSwipeDistance();   // расстояние между точками, при привышении которого жест считается свайпом
	private final GestureDetector gestureDetector;
	
	private float downX, downY, upX, upY;
	
	private int _countFingers;
	
	private boolean _lock;
	
	/** Main activity reference */
	private SwipeInterface activity;
	
	/**
	 *     Public constructor.
	 *     
	 *     @param activity        activity that implements method from interface SwipeInterface
	 */
	public SimpleGestureFilter(SwipeInterface activity) {
		gestureDetector = new GestureDetector(new GestureListener());
		this.activity= activity;
	}
	
	public boolean isLock() {
		return _lock;
	}

	public void setLock(boolean _lock) {
		this._lock = _lock;
	}

	public void onTap() {
		activity.tap();
	}
	
	/**
	 *     Callback method to be invoked when a right to left swipe
	 *     gesture is detected.
	 */
	public void onRightToLeftSwipe() {
		activity.right2left();
	}
	
	/**
	 *     Callback method to be invoked when a left to right swipe
	 *     gesture is detected.
	 */
	public void onLeftToRightSwipe() {
		activity.left2right();
	}
	
	/**
	 *     Callback method to be invoked when a top to bottom swipe
	 *     gesture is detected.
	 */
	public void onTopToBottomSwipe() {
		activity.top2bottom();
	}

	/**
	 *     Callback method to be invoked when a bottom to top swipe
	 *     gesture is detected.
	 */
	public void onBottomToTopSwipe() {
		activity.bottom2top();
	}
	
	/**
	 *     Override method of View.OnTouchListener interface. Implemented to 
	 *     call gesture detector to handle all the touches.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (_lock) return false;
		
		switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        	case MotionEvent.ACTION_POINTER_DOWN:
        	// Raw action codes: a pointer index in the high bits combined with POINTER_DOWN (5) or
        	// POINTER_UP (6).
        	case 261:   // второй палец опущен
        	case 517:   // третий палец опущен
        		downX = event.getX();
                downY = event.getY();
        		// Records the pointer count at the last down event; the tap and swipe checks rely
        		// on it.
        		_countFingers = event.getPointerCount();
        		break;
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_POINTER_UP:
        	case 262:   // второй палец поднят
        	case 518:   // третий палец поднят
        		upX = event.getX();
                upY = event.getY();
                
                // проверяем, не является ли жест tap'ом
                float deltaX = downX - upX;
                float deltaY = downY - upY;
                
                // Only a one-finger movement shorter than MIN_DISTANCE on both axes is a tap. It
                // is consumed and never reaches the gesture detector.
                if (_countFingers == 1 && Math.abs(deltaX) < MIN_DISTANCE && Math.abs(deltaY) < MIN_DISTANCE) {
                	onTap();
                	return true;
                }
	        	break;
        }
		
		// A NullPointerException from the detector is treated as not handled.
		try { 
			return gestureDetector.onTouchEvent( event );
		} catch (NullPointerException ex) {
			return false;
		}
	}
	
	// Private class for gestures
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		private final int SWIPE_VELOCITY_THRESHOLD = 150;
		
	    @Override
	    public boolean onDown(MotionEvent e) {
	        // Must return true, or the detector ignores the rest of the gesture and onFling is
	        // never called.
	        return true;
	    }

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
	    	try {
	    		float diffY = e2.getY() - e1.getY();
	    		float diffX = e2.getX() - e1.getX();
	    		
	    		if (SimpleGestureFilter.this._countFingers == 1 && Math.abs(diffX) < MIN_DISTANCE && Math.abs(diffY) < MIN_DISTANCE) {
		    		onTap();
		    	} else
	    		// проверяем не эмулятор-ли это, а также вернул-ли гвайп желаемое значение количества пальцев
		    	if (!My.Application.getIsEmulator() && SettingsHelper.getSettingsUser().getTransitionSwipeType() + 1 == _countFingers) {	    		
		    		// The dominant axis decides the direction; a swipe needs both distance and
		    		// velocity above their thresholds.
		    		if (Math.abs(diffX) > Math.abs(diffY)) {
			            if (Math.abs(diffX) > MIN_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
			                if (diffX > 0) 
			                	onLeftToRightSwipe();
			                else 
			                	onRightToLeftSwipe();
			            }
		                
		            } else {
			            if (Math.abs(diffY) > MIN_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
			                if (diffY > 0) 
			                	onTopToBottomSwipe();
			                else 
			                	onBottomToTopSwipe();
			            }
		            }
	    		}
	        } catch (Exception e) {
	        }
	        // Always false, even when a swipe was handled.
	        return false;
	    }
	    
	}
	
	 /**
	 *     Interface containing callback methods for different swipes.
	 *     Activity needs to implement this interface in order to
	 *     trigger actions inside.
	 */
	public interface SwipeInterface {
		 public void tap();
	     public void right2left();
	     public void left2right();
	     public void top2bottom();
	     public void bottom2top();
	 }
	
}
