/*
 * Mutable bean for one news item, holding an id, link, title, foreground color and date, each with
 * a getter and setter.
 */
package com.zallerex.littlereader.StoreApi;

import java.util.Date;

public class SANewsEntity
{

	public SANewsEntity()
	{
	}

	/**
	 * Fields have package access, so same-package code can set them without the setters.
	 */
	int _id;

	String _link;

	String _title;

	int _foreColor;

	Date _date;


	public Date getDate()
	{
		return _date;
	}


	public void setDate(Date date)
	{
		_date = date;
	}


	public int getForeColor()
	{
		return _foreColor;
	}


	public void setForeColor(int foreColor)
	{
		_foreColor = foreColor;
	}


	public int getId()
	{
		return _id;
	}


	public void setId(int id)
	{
		_id = id;
	}


	public String getLink()
	{
		return _link;
	}


	public void setLink(String link)
	{
		_link = link;
	}


	public String getTitle()
	{
		return _title;
	}


	public void setTitle(String title)
	{
		_title = title;
	}

}
