package com.zallerex.littlereader;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

/**
 * Lets ResultReceiver run its own send, which posts to the receiver's Handler as a device does:
 * Robolectric's default shadow calls onReceiveResult at once on the sending thread, so a content
 * task's results would reach the screens on a background thread.
 */
@Implements(ResultReceiver.class)
public class HandlerResultReceiver
{
}
