/*
 * Ordered list of PlayItems with a cursor in _index, where -1 means there is no current item yet.
 * It can round-trip through a string map that Gson encodes.
 */
package com.zallerex.littlereader.presentation_module;

import com.zallerex.littlereader.presentation_module.common.PlayItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayQueue {
	public int getIndex() {
		return _index;
	}

	private List<PlayItem> _items;
	private int _index;
	
	private static final String TItems = "Items";
	private static final String TIndex = "Index";
	
	public PlayQueue(){

		_items = new ArrayList<PlayItem>();
		_index = -1;
	}
	
	public int countOfIndex(){
		return _items.size();
	}
	
	/**
	 * An item equal to one already in the list is dropped.
	 */
	public void add(PlayItem item){ 
		if (!_items.contains(item)){ 
			_items.add(item);
		} 
	}
	
	/**
	 * Clamps the cursor into the list. For example, with 3 items at index 2, a step of +1 stays at
	 * 2. On an empty list the index becomes 0 and then -1.
	 */
	public void moveWithStep(int step){
		_index += step;
		if (_index < 0){ 
			_index = 0; 
		}
		if (_index >= _items.size()){
			_index = _items.size()-1;
		}
	}
	
	public PlayItem getCurrent(){ 

		if (_index > -1 && _items.size() > _index){
			return _items.get(_index); 
		}
		else{
			return null; 
		}

	}
	
	public PlayItem get(int i){
		return _items.get(i);
	}
	
	public void clear(){
		_items.clear();
		_index = -1;
	}
	
	/**
	 * Tells each item its position and the total count; call it after all items have been added.
	 */
	public void update(){
		int iCount = _items.size();
		for (int i=0; i<iCount; i++){
			_items.get(i).setIndex(i, iCount);
		}
	}
	
	public void save(){
	}
	
	public void restore(){
		Gson gson = new Gson();
	}
	
	/**
	 * The Items value is double-encoded: a JSON array of strings, each of which is itself the JSON
	 * of one item's parameter map.
	 */
	public HashMap<String, String> getParameters(){

		Gson gson = new Gson();
		
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(TIndex, String.valueOf(_index));

		// иx список
		List<String> lsParameterItems = new ArrayList<String>();
		
		for(PlayItem item : _items){
			String s = gson.toJson(item.getParameters());
			lsParameterItems.add(s);
		}

		String sParameterItems = gson.toJson(lsParameterItems);
		hm.put(TItems, sParameterItems);
		
		return hm;
		
	}
	
	/**
	 * Appends to the existing items without clearing them. parseInt throws NumberFormatException
	 * if the Index entry is missing or not a number.
	 */
	public void setParameters(HashMap<String, String> hm){

		Gson gson = new Gson();
		_index = Integer.parseInt(hm.get(TIndex));
		// Because raw classes are passed, Gson produces an untyped ArrayList and HashMap that are
		// filled from the JSON.
		List<String> lsItems = gson.fromJson(hm.get(TItems), new ArrayList<String>().getClass());
		for (String value:lsItems){
			PlayItem item = new PlayItem();
			HashMap<String, String> newHm = gson.fromJson(value, new HashMap<String, String>().getClass());
			item.setParameters(newHm);
			_items.add(item);
		}

	}
}
