/*
 * Copies a raw app resource into a named file in the media library folder. The resource is read
 * fully into memory first and then written in one call, so nothing is written if reading fails.
 */
package com.zallerex.littlereader.utils;

import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.Pathes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContentHelper {
	private static boolean isExistsContent() {
		File folder = new File(Pathes.getMediaLibraryPath());
    	if(folder.exists() && folder.isDirectory())
    		return false;
    	else
    		return false;
	}
	
	/**
	 * Reads the resource in 1024-byte chunks into an in-memory buffer. If any read throws, the
	 * method returns before any file is touched.
	 */
	private static void copyResToFile(int resid, String filename) {
	    InputStream inputStream = ContextHelper.getApplicationContext().getResources().openRawResource(resid);
	    ByteArrayOutputStream byteStream = new  ByteArrayOutputStream();
	    int size = 0;
	    byte[] buffer = new byte[1024];

		byte[] data;
	    try {
		    // read returns -1 only at the end of the stream, so a zero-length read just writes
		    // nothing and the loop goes on.
		    while ((size = inputStream.read(buffer, 0, 1024)) >= 0) {
		        byteStream.write(buffer, 0, size);
		    }
		    inputStream.close();
		    data = byteStream.toByteArray();
	    } catch(Exception ex) {
			return;
	    }
		
		// write the resource data to the file in the media library
		File f = new File(Pathes.getMediaLibraryPath(), filename);
		// An IOException from createNewFile is ignored. The FileOutputStream below creates or
		// truncates the file itself, and any failure there ends the method silently.
		try { f.createNewFile();}	catch( IOException exi) {}

		FileOutputStream fos = null;
	    try{
	    	fos = new FileOutputStream(f);
	    	fos.write(data);
	    	fos.close();
	    } catch(Exception ex) {
	    	return;
	    }
	}

	public static void checkContent() {
	}
}
