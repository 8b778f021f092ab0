/*
 * Holds a language code and display name, with a lazily built, shared map of default languages
 * keyed by code. The map has five entries: "en", "cht", "chs", "gr", and an empty key.
 */
package com.zallerex.littlereader.StoreApi;

import java.util.HashMap;
import java.util.Map;

public class SALanguage 
{
	
	private static Map<String, SALanguage> _defaultLanguages;
	
	public static Map<String, SALanguage> getDefaultLanguages()
	{
		if (_defaultLanguages == null) 
		{
			_defaultLanguages = new HashMap<String, SALanguage>();
			SALanguage sal;			

			sal = new SALanguage("en", "English");
			// The code "en" is also registered under an empty key below.
			_defaultLanguages.put(sal._value, sal);
			
			sal = new SALanguage("en", "English");
			// A separate English instance sits under the empty key, so a lookup with an empty code
			// gets English.
			_defaultLanguages.put("", sal);
			
			sal = new SALanguage("cht", "Chinese(Trad)");
			_defaultLanguages.put(sal._value, sal);

			sal = new SALanguage("chs", "Chinese");
			_defaultLanguages.put(sal._value, sal);
			
			sal = new SALanguage("gr", "German");
			_defaultLanguages.put(sal._value, sal);
			
			
		}
		return _defaultLanguages;
	}
	
	
	private String _value;
	private String _name;
	
	
	public String getValue() {
		return _value;
	}

	public String getName() {
		return _name;
	}
	
	
	
	
	public SALanguage(String value, String name)
	{
		this._value = value;
		this._name = name;
	}
}
