/*
 * Unchecked wrapper for failures while reading import files, carrying the original cause.
 */
package com.zallerex.littlereader.import_content;

public class ReadFilesException extends UnsupportedOperationException
{
	public ReadFilesException(final Throwable throwable)
	{
		super(throwable);
	}
}
