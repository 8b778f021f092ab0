/*
 * Builds a gate that the user passes by tapping the right number. Each TextView in a panel gets a
 * number, and exactly one of them is a multiple of three. Tapping that number calls accepted;
 * tapping any other number, or the close button, calls canceled. createView inflates the layout
 * and sets the listener. It then calls loadControls, which collects the TextViews, before
 * initControls, which needs that list to fill them.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ViewParentAllGateNumeric extends RelativeLayout {
	private static final int MAX_NUMBER = 99; 
	private LinearLayout _numericPanel;
	/**
	 * One entry per child of the numeric panel, in layout order. Every child must be a TextView or
	 * the cast fails.
	 */
	private List<TextView> _txtNumbers;
	private IViewParentAllGateListener _listener;
	
	public ViewParentAllGateNumeric(Context context) {
		this(context, null);
	}
	
	public ViewParentAllGateNumeric(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ViewParentAllGateNumeric(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public static View createView(Context context, IViewParentAllGateListener listener){
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout's root must be this class. It is inflated without a parent, so the caller
		// attaches it.
		ViewParentAllGateNumeric view = (ViewParentAllGateNumeric) inflater.inflate(R.layout.layout_parentallgate_numeric, null);
		view.setListener(listener);
		view.loadControls();
		view.initControls();
		return view;
	}
	
	public void setListener(IViewParentAllGateListener listener){
		_listener = listener;
	}

	private void loadControls(){
		findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_listener != null){
					_listener.canceled();
				}
			}
		});
		
		_numericPanel = (LinearLayout) findViewById(R.id.pnlNumeric);
		
		_txtNumbers = new ArrayList<TextView>();
		for(int i = 0; i < _numericPanel.getChildCount(); i++){
			_txtNumbers.add((TextView) _numericPanel.getChildAt(i));
		}
	}

	private void initControls(){
		// pair.first holds one number per TextView in shuffled order, and pair.second is the key.
		Pair<List<Integer>, Integer> pair = generateByThree(_txtNumbers.size());
		for(int i = 0; i < _txtNumbers.size(); i++){
			TextView txt = _txtNumbers.get(i);
			Integer number = pair.first.get(i);
			// The tag is true only on the key's view, and _numericClickListener reads it on a tap.
			txt.setTag(number == pair.second);
			txt.setText(String.valueOf(number));
			txt.setOnClickListener(_numericClickListener);
		}
	}

	// One multiple of three (the key) mixed with numbers that are not multiples of three
	private static Pair<List<Integer>, Integer> generateByThree(int size){
    	List<Integer> result = new ArrayList<Integer>();
    	Random rd = new Random();
    	int and = 10;
    	// nextInt(10)/3 gives 0 to 3. A result of 0 maps to 9 and the others are tripled, so the
    	// key is 3, 6 or 9.
    	int key = rd.nextInt(and)/3;
    	if (key == 0)
			key = 9;
		else
			key *= 3; 
    	
    	result.add(key);
    	
    	// A random starting point from 0 to 9. The fillers walk upward from it and wrap.
    	int i = rd.nextInt(and);
    	size--;
    	
    	// Trace from i=4 with size 5: adds 4, 5, skips 6, adds 7, 8. At 9 it wraps to 0 and skips
    	// it. Only 1, 2, 4, 5, 7 and 8 can be fillers, so values repeat when more than six are
    	// needed.
    	while (size != 0) {
    		if (i >= 9)
    			i = 0;
    		else if (i % 3 == 0)
    			i++;
    		else {
				result.add(i++);
	    		size--;
    		}
		}

    	// The shuffle puts the key at a random position among the views.
    	Collections.shuffle(result);
    	
        return new Pair<List<Integer>, Integer>(result, key);
	}
    
	private static Pair<List<Integer>, Integer> generate(int size){
    	List<Integer> result = new ArrayList<Integer>();
    	Random rd = new Random();
    	int compensate = 20;
    	int key;
    	int and = MAX_NUMBER - size; 
    	int start = rd.nextInt(and);
    	int end = start + size - 1;
    	for (int i = start; i < end; i++) {
    		result.add(i);
		}

    	int diff = MAX_NUMBER - end;
    	if(start < diff){
    		and = diff - compensate;
        	key = MAX_NUMBER - rd.nextInt(and);
    		result.add(key);
    	} else {
    		and = start - compensate;
        	key = rd.nextInt(and);
    		result.add(key);
    	}

    	Collections.shuffle(result);

        return new Pair<List<Integer>, Integer>(result, key);
	}

	private OnClickListener _numericClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(_listener != null){
				// Every number view got a Boolean tag in initControls, so the cast holds.
				if ((Boolean) v.getTag()) {
					_listener.accepted();
				} else {
					_listener.canceled();
				}
			}
		}
	};

    public interface IViewParentAllGateListener{
		void canceled();
		void accepted();
	}
}
