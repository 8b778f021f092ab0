/*
 * Response holding a list of news entities and a news mode. The list starts empty and the mode
 * starts as Full.
 */
package com.zallerex.littlereader.StoreApi;

import java.util.ArrayList;

/**
 * Store api response entity news
 * 
 */
public class SAResponseNews extends SAResponseBase
{
	/**
	 * The getter returns this same list object, so changes made by callers show up in the
	 * response.
	 */
	ArrayList<SANewsEntity> _newsEntities = new ArrayList<SANewsEntity>();

	StoreCommon.EStoreNewsType _mode = StoreCommon.EStoreNewsType.Full;

	public StoreCommon.EStoreNewsType getMode()
	{
		return _mode;
	}

	public void setMode(StoreCommon.EStoreNewsType mode)
	{
		_mode = mode;
	}

	public ArrayList<SANewsEntity> getNewsEntities()
	{
		return _newsEntities;
	}

	public void setNewsEntities(ArrayList<SANewsEntity> newsEntities)
	{
		_newsEntities = newsEntities;
	}
}
