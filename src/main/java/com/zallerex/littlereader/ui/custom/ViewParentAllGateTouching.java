/*
 * A gate that the user passes with a quick three-finger tap on the touch panel. All three fingers
 * must go down and lift within 250 ms, and no tracked finger may move more than 50 px on either
 * axis. A finger lifted elsewhere on the view cancels. onTouch resets state on the first finger
 * down, records start positions when the third pointer goes down and the latest positions on each
 * move, then checks everything on the final up. createView wires the listener and controls in the
 * same order as the numeric gate.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import java.util.HashMap;
import java.util.Map;

public class ViewParentAllGateTouching extends RelativeLayout implements View.OnTouchListener {
	private final int POINTER_COUNT = 3;
	/**
	 * Milliseconds from the first finger down to the last finger up.
	 */
	private final int MAX_TOUCH_DURATION = 250;
	/**
	 * Largest allowed movement per finger on each axis, in pixels.
	 */
	private final int MAX_PIX_LIVE = 50;
	private View _touchablePanel;
	private IViewParentAllGateListener _listener;
	private long _startTime;
	/**
	 * Highest pointer count seen in the current gesture, reset at ACTION_DOWN.
	 */
	private int _pointerCounts = 0; 
	/**
	 * Both maps are keyed by pointer index, not pointer id.
	 */
	private Map<Integer, PointerCoords> _pointersCoordsStart = new HashMap<Integer, PointerCoords>();
	private Map<Integer, PointerCoords> _pointersCoordsEnd = new HashMap<Integer, PointerCoords>();
	
	public ViewParentAllGateTouching(Context context) {
		this(context, null);
	}
	
	public ViewParentAllGateTouching(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ViewParentAllGateTouching(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public static View createView(Context context, IViewParentAllGateListener listener){
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewParentAllGateTouching view = (ViewParentAllGateTouching) inflater.inflate(R.layout.layout_parentallgate_touching, null);
		view.setListener(listener);
		view.loadControls();
		view.initControls();
		return view;
	}
	
	public void setListener(IViewParentAllGateListener listener){
		_listener = listener;
	}

	private void loadControls(){
		_touchablePanel = findViewById(R.id.touchablePanel);
		findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_listener != null){
					_listener.canceled();
				}
			}
		});
	}

	private void initControls(){
		// Touches outside the panel are consumed here, and lifting the finger cancels the gate.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (_listener != null) {
						_listener.canceled();
					}
				}
				return true;
			}
		});
		// The panel is at least as wide as the shorter side of the display.
		_touchablePanel.setMinimumWidth(Math.min(My.Device.getDisplayWidthPx(), My.Device.getDisplayHeightPx()));
		_touchablePanel.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Updated before the switch so extra fingers seen during moves also count.
		_pointerCounts = Math.max(_pointerCounts, event.getPointerCount());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the first finger clears the old coordinates and starts the timer.
			if (event.getPointerCount() == 1) {
				_startTime = System.currentTimeMillis();
				_pointersCoordsEnd.clear();
				_pointersCoordsStart.clear();
			}
			_pointerCounts = event.getPointerCount();
			break;
		case 517: // third pointer down
			for (int i = 0; i < event.getPointerCount(); i++) {
				PointerCoords coords = new PointerCoords();
				event.getPointerCoords(i, coords);
				_pointersCoordsStart.put(i, coords);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move overwrites the end positions, so they hold the last position seen.
			for (int i = 0; i < event.getPointerCount(); i++) {
				PointerCoords coords = new PointerCoords();
				event.getPointerCoords(i, coords);
				_pointersCoordsEnd.put(i, coords);
			}
			break;

		case MotionEvent.ACTION_UP:
			long stopTime = System.currentTimeMillis();
			// A slow gesture is ignored rather than canceled.
			if (stopTime - _startTime > MAX_TOUCH_DURATION)
				break;
			// More or fewer than three fingers is also ignored.
			if (_pointerCounts != POINTER_COUNT)
				break;
			else {
				for (int i = 0; i < POINTER_COUNT; i++) {
					// A pointer with no move events has no end entry and is skipped, so a
					// perfectly still tap passes.
					if (!_pointersCoordsStart.containsKey(i) || !_pointersCoordsEnd.containsKey(i)){
						continue;
					}

					PointerCoords ptrStart = _pointersCoordsStart.get(i);
					PointerCoords ptrEnd = _pointersCoordsEnd.get(i);
					// Trace: start (100,200) and end (130,260) give xLive 30 and yLive 60. 60 is
					// over 50, so the method returns false without accepting.
					float xLive = Math.abs(ptrStart.x - ptrEnd.x);
					float yLive = Math.abs(ptrStart.y - ptrEnd.y);
					if (xLive > MAX_PIX_LIVE || yLive > MAX_PIX_LIVE)
						return false;
				}

				if (_listener != null) {
					_listener.accepted();
				}
			}
			break;			
		default:
			break;
		}
		return true;
	}
	
	public interface IViewParentAllGateListener{
		void canceled();
		void accepted();
	}
}
