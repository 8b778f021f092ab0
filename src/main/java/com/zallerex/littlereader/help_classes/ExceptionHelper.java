/*
 * Records uncaught exceptions as plain-text entries appended to the error log file, then
 * optionally hands each exception on to the default handler that was installed before. The private
 * constructor reads the app's version name and code once and, when built through inContext,
 * captures whatever default handler exists at that moment, so it must be constructed before being
 * installed itself. uncaughtException builds a record only while external storage is mounted: a
 * date line, a version line, a thread line, then processThrowable walks the throwable and its
 * cause chain. addRecord is public, so other code can append any text to the same log.
 */
package com.zallerex.littlereader.help_classes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ExceptionHelper implements Thread.UncaughtExceptionHandler {
	
	private final Thread.UncaughtExceptionHandler previousHandler;
	
    /**
     * Two-digit day, month and year followed by 24-hour time, with no seconds.
     */
    private final DateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
	
	/**
	 * These defaults stay in place when the package lookup below fails.
	 */
	private String versionName = "0";
	private int versionCode = 0;
    
    // CONSTRUCTOR
	private ExceptionHelper(Context context, boolean wrapDefaultHandler) {
	    final PackageManager pm = context.getPackageManager();
	    try {
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	        versionName = pi.versionName;
	        versionCode = pi.versionCode;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	    }
        // The report-only variant keeps null here, so uncaughtException writes the record and does
        // not forward it.
        if (wrapDefaultHandler) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        } else {
            previousHandler = null;
        }
	}     

	// INIT - WRITE REPORT, THEN PASS TO THE PREVIOUS DEFAULT HANDLER
    static ExceptionHelper inContext(Context context) {
       return new ExceptionHelper(context, true);
    }
    
	// INIT - ONLY WRITE REPORT
    static ExceptionHelper reportOnlyHandler(Context context) {
       return new ExceptionHelper(context, false);
    }

    @Override
    public void uncaughtException(final Thread thread, final  Throwable ex ) {
    	// When storage is not mounted, nothing is written, but the exception is still forwarded
    	// below.
    	final String state = Environment.getExternalStorageState();
		Date date = new  Date(System.currentTimeMillis());
		if (Environment.MEDIA_MOUNTED.equals(state)) {    	
			final StringBuilder exceptionData = new StringBuilder();
			String dateTime = formatter.format(date);
			// Three leading newlines separate this record from the previous one in the appended
			// file.
			exceptionData.append("\n\n\n").append(dateTime).append("\n");
			exceptionData.append(String.format("Version: %s (%d)\n", versionName, versionCode));
			exceptionData.append(thread.toString() + "\n");
			processThrowable(ex, exceptionData);
			addRecord(exceptionData.toString());	
		}
		
        // Forwarding happens after the record is written.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex );
        }
    }
	
    public static void addRecord(final String record) {
        final File logFile = new File(Pathes.getErrorLogPath());
        // Creates the parent directory if it is missing; if it neither exists nor can be created,
        // the record is dropped without error.
        final boolean hasBasePath = logFile.getParentFile().isDirectory() || logFile.getParentFile().mkdirs();
        if (!hasBasePath) {
            return;
        }
        
        FileWriter fstream = null;
        try{
        	  // Append to file 
        	  fstream = new FileWriter(logFile, true);
        	  fstream.write(record);
        }catch (IOException e) {
        }finally {
        	  // Closing happens in finally so the writer is released even when write fails.
        	  if (fstream != null) {
        	      try {
        	          fstream.close();
        	      } catch (IOException e) {
        	      }
        	  }
        }
    }
    
    // stackTrace
    private void processThrowable(final Throwable ex,final StringBuilder exceptionData) {
        // Ends the recursion once the cause chain runs out.
        if (ex == null) {
            return;
        }
        final StackTraceElement[] stack = ex.getStackTrace();
        exceptionData.append("Exception: ").append(ex.getClass().getName()).append("\n");
        // A throwable without a message prints the word null here.
        exceptionData.append("Message: ").append(ex.getMessage()).append("\n");
        exceptionData.append("Stacktrace:").append("\n");
        for (StackTraceElement element : stack) {
            exceptionData.append("at ");
            exceptionData.append(element.toString());
            exceptionData.append(String.format("(line: %s)", String.valueOf(element.getLineNumber())));
            exceptionData.append("\n");
        }
        // Each cause gets its own Exception, Message and Stacktrace block below its wrapper's, in
        // order from outermost to root.
        processThrowable(ex.getCause(), exceptionData);
    }
}
