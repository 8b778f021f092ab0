/*
 * Parses a version header from a stream with XmlHandlerVersion and keeps the resulting
 * VersionEntity for getEntity.
 */
package com.zallerex.littlereader.import_content;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class XmlParserVersion
{
	private VersionEntity _entity;
	
	public XmlParserVersion parse(InputStream stream)
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try 
		{			
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			XmlHandlerVersion handler = new XmlHandlerVersion();
			sp.parse(stream, handler);
			_entity = handler.getEntity();
		} catch (Exception e)
		{
			// Failures surface as the unchecked ReadFilesException wrapping the cause.
			throw new ReadFilesException(e);
		}
		
		return XmlParserVersion.this;
	}

	/**
	 * Null until a parse succeeds; a failed parse leaves any earlier value in place.
	 */
	public VersionEntity getEntity()
	{
		return _entity;
	}

}
