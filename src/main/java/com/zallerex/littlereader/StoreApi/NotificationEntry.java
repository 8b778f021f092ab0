/*
 * Immutable record holding a notification together with its id and the URL of its image.
 */
package com.zallerex.littlereader.StoreApi;

import android.app.Notification;

public class NotificationEntry
{
	/**
	 * The fields are public and final, so an entry cannot change after it is built.
	 */
	public final int Id;
	public final Notification Notification;
	public final String ImageUrl;

	public NotificationEntry(int id, Notification notification, String imageUrl)
	{
		super();
		Id = id;
		Notification = notification;
		ImageUrl = imageUrl;
	}

}
