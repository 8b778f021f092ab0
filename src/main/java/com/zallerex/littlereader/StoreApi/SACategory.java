/*
 * Describes a store category and provides a lazily built, shared map of 27 default categories
 * keyed by value. Each default has empty details, no image URL, a non-local image and sort index
 * 0. Callers look a category up by value and show its name; CompId orders categories by sort
 * index.
 */
package com.zallerex.littlereader.StoreApi;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class SACategory 
{

	/**
	 * Null until the first getDefaultCategories call, which fills it; later calls return the same
	 * map.
	 */
	private static Map<String, SACategory> _defaultCategories;
	
	public static Map<String, SACategory> getDefaultCategories()
	{
		if (_defaultCategories == null) 
		{
			_defaultCategories = new HashMap<String, SACategory>();
			SACategory sac;
			
			// Each default is created and then stored under its own value, so the map key always
			// matches getValue.
			sac = new SACategory("Abstract Concepts","Abstract Concepts", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);
			
			sac = new SACategory("Action","Action", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);
			
			// The value holds no spaces around the slash while the name does, so lookups use
			// "Alphabets/Phonics" and display text reads "Alphabets / Phonics".
			sac = new SACategory("Alphabets/Phonics","Alphabets / Phonics", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);

			sac = new SACategory("Animals","Animals", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);

			sac = new SACategory("Art","Art", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);

			sac = new SACategory("Encyclopedic Knowledge","Encyclopedic Knowledge", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);

			sac = new SACategory("Food","Food", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);

			sac = new SACategory("Games","Games", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);
			
			sac = new SACategory("Geography","Geography", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);
			
			sac = new SACategory("Home/Indoors","Home / Indoors", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);
			

			sac = new SACategory("Mathematics","Mathematics", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);

			sac = new SACategory("Music","Music", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);

			sac = new SACategory("Nature/Outdoors","Nature / Outdoors", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);

			sac = new SACategory("Objects","Objects", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);

			sac = new SACategory("Others","Others", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);
			
			sac = new SACategory("People","People", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);
			
			sac = new SACategory("Phrases","Phrases", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);
			
			sac = new SACategory("Religion","Religion", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);			
			
			sac = new SACategory("Science","Science", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);			
			
			sac = new SACategory("Shapes+Colors","Shapes + Colors", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);			

			sac = new SACategory("Signing","Signing", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);			

			sac = new SACategory("Songs","Songs", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);			

			sac = new SACategory("Sports","Sports", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);			
			
			sac = new SACategory("Stories+Rhymes","Stories + Rhymes", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);			

			sac = new SACategory("Time","Time", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);			

			sac = new SACategory("Transportation","Transportation", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);			
			
			sac = new SACategory("Word Flash","Word Flash", "",null, false, 0);
			_defaultCategories.put(sac.getValue(), sac);			
			
		}
		return _defaultCategories;
	}
	
	/**
	 * The fields are package-private, so classes in this package can read them directly, as CompId
	 * does.
	 */
	String _value,
		_name,
		_details,
		_imageUrl;
	boolean _isImageLocal = false;

	/**
	 * All default categories share sort index 0, so CompId ranks them as equal.
	 */
	int _sortIndex;
	
	public String getValue() {
		return _value;
	}

	public String getName() {
		return _name;
	}

	public String getDetails() {
		return _details;
	}

	public String getImageUrl()
	{
		return _imageUrl;
	}

	public boolean isImageLocal()
	{
		return _isImageLocal;
	}
	
	public int getSortIndex() {
		return _sortIndex;
	}
	
	/**
	 * Returns a fixed string type tag that is the same for every category.
	 */
	public String itemType() 
	{
		return "category";
	}
	
	/**
	 * Orders categories by ascending sort index: 2 against 5 gives -3, so 2 comes first.
	 */
	public static class CompId implements Comparator<SACategory> 
	{
		@Override 
		public int compare(SACategory a, SACategory b) 
		{
			return a._sortIndex - b._sortIndex; 
		}
	} 
	
	/**
	 * No argument is checked, so null values are stored as given.
	 */
	public SACategory(String value, String name, String details, String imageUrl, boolean isImageLocal,  int sortIndex) 
	{
		_value = value;
		_name = name;
		_details = details;
		_imageUrl = imageUrl;
		_isImageLocal = isImageLocal;
		_sortIndex = sortIndex;
	}
}
