/*
 * Checks how the root attributes of a package's version descriptor decide whether an import is
 * accepted. Each case writes a one-entry zip named CurrentVersion.xml and runs DescriptorFile's
 * open, check and close on it.
 */
package com.zallerex.littlereader.import_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The import's version check: DescriptorFile reads CurrentVersion.xml of a product zip through
 * XmlParserVersion and XmlHandlerVersion.
 */
public class XmlHandlerVersionTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void rootAttributesDecideTheFeatureCheck() throws Exception
	{
		// A root with every attribute set passes, and check returns 3 for it.
		assertEquals(3, check("<DATAROOT TYPE=\"0\" FEATURES=\"1441\" FEATURES_STRING=\"READER\" ExportEngine=\"3\" HasEmptyTag=\"false\" AppVersion=\"1.0\"/>"));

		try
		{
			check("<DATAROOT FEATURES=\"2\" FEATURES_STRING=\"MATH\" ExportEngine=\"1\"/>");
			fail("unsupported features");
		}
		catch (FeaturesNotValidException e)
		{
			// The rejection message must carry the FEATURES_STRING text, here MATH.
			assertEquals(true, e.getMessage().contains("MATH"));
		}

		try
		{
			// No FEATURES at all reads as 0, which no package may declare.
			check("<DATAROOT ExportEngine=\"1\"><FEATURES>1</FEATURES></DATAROOT>");
			fail("no features");
		}
		catch (FeaturesNotValidException expected)
		{
		}

		try
		{
			// A FEATURES value that is not a number fails as a read error (ReadFilesException),
			// not as a feature rejection.
			check("<DATAROOT FEATURES=\"one\" ExportEngine=\"1\"/>");
			fail("non-numeric features");
		}
		catch (ReadFilesException expected)
		{
		}
	}

	/**
	 * Writes the XML behind a UTF-8 declaration into a fresh temp zip and opens it with
	 * DescriptorFile. close sits in finally, so the descriptor is released even when check throws,
	 * which the failing cases rely on.
	 */
	private int check(String xml) throws Exception
	{
		File file = temp.newFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("CurrentVersion.xml"));
		zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();

		DescriptorFile descriptor = new DescriptorFile();
		descriptor.open(file);
		try
		{
			return descriptor.check();
		}
		finally
		{
			descriptor.close();
		}
	}
}
