/*
 * Keeps the process-wide context in one static field, which all getters read. The getters assume
 * setApplicationContext has already run.
 */
package com.zallerex.littlereader.help_classes;

import android.content.Context;

import com.zallerex.littlereader.ProgramController;

/**
 * Static holder of the application context, set once by ProgramController when the process
 * starts.
 */
public class ContextHelper
{
	private static Context _context;

	public static void setApplicationContext(Context context)
	{
		_context = context;
	}

	public static Context getApplicationContext()
	{
		return _context;
	}

	/**
	 * The application object of the process; the context set at start is the ProgramController.
	 */
	public static ProgramController getApplication()
	{
		// Before the context is set this returns null; a context of any other class throws
		// ClassCastException.
		return (ProgramController) _context;
	}

	public static Object getService(String name)
	{
		// Throws NullPointerException when called before setApplicationContext.
		return _context.getSystemService(name);
	}

	/**
	 * First piece of the billing key; it is not part of this source.
	 */
	public static String getB1()
	{
		return "";
	}

	/**
	 * Second piece of the billing key; it is not part of this source.
	 */
	public static String getB2()
	{
		return "";
	}
}
