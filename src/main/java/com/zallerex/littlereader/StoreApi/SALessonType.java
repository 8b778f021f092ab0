/*
 * Pairs a lesson-type enum constant with a display name and lazily builds a shared map of five
 * defaults keyed by that constant. Lookups go by enum constant, and NotDefined maps to an empty
 * name.
 */
package com.zallerex.littlereader.StoreApi;

import java.util.HashMap;
import java.util.Map;

public class SALessonType
{
	/**
	 * Keyed by the raw Enum type, so any enum constant can be passed to get. Only EStoreLessonType
	 * constants are ever stored.
	 */
	private static Map<Enum, SALessonType> _defaultLessonTypes;

	public static Map<Enum, SALessonType> getDefaultLessonTypes()
	{
		if (_defaultLessonTypes == null)
		{
			_defaultLessonTypes = new HashMap<>();
			SALessonType salt;

			// NotDefined gets an empty display name while every other type gets a readable one.
			salt = new SALessonType(StoreCommon.EStoreLessonType.NotDefined, "");
			_defaultLessonTypes.put(salt.getValue(), salt);

			salt = new SALessonType(StoreCommon.EStoreLessonType.Phonics, "Phonics");
			_defaultLessonTypes.put(salt.getValue(), salt);

			salt = new SALessonType(StoreCommon.EStoreLessonType.Words, "Words");
			_defaultLessonTypes.put(salt.getValue(), salt);

			salt = new SALessonType(StoreCommon.EStoreLessonType.Stories, "Stories");
			_defaultLessonTypes.put(salt.getValue(), salt);

			salt = new SALessonType(StoreCommon.EStoreLessonType.Phrases, "Phrases");
			_defaultLessonTypes.put(salt.getValue(), salt);
		}

		return _defaultLessonTypes;
	}

	/**
	 * Both fields are set only by the constructor, and no setters exist.
	 */
	private StoreCommon.EStoreLessonType _value;
	private String _name;


	public StoreCommon.EStoreLessonType getValue()
	{
		return _value;
	}


	public String getName()
	{
		return _name;
	}


	public SALessonType(StoreCommon.EStoreLessonType value, String name)
	{
		this._value = value;
		this._name = name;
	}
}
