/*
 * Opens a mail app with a prefilled message through a mailto intent, attaching a file only when
 * the path exists. Nothing happens when recipients is null.
 */
package com.zallerex.littlereader.help_classes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class EmailHelper 
{
	public static void sendEmail( Activity parent, String [] recipients, String subject, String body, String attachFileName ) {
		if (null == recipients) {
			return;
		}
		Intent intent=new Intent(Intent.ACTION_SENDTO);

        // Only the first recipient goes into the mailto URI. Subject and body are URI-encoded so
        // that spaces and symbols survive.
        intent.setData(Uri.parse("mailto:" + Uri.encode(recipients[0]) +  "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)));

    	if( null != attachFileName && !attachFileName.isEmpty() )
    	{
    		File attachFile = new File(attachFileName);    		
    			
    		// A missing file is simply left out and the mail is still opened.
    		if( attachFile.exists() ) {
        		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachFileName));
    		}
    	}
    	
    	parent.startActivity(intent); 
	}
}
