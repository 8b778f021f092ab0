/*
 * Runs a SAX parse of an input stream and reports each element to an INodeHandler through
 * XmlHandlerStructure.
 */
package com.zallerex.littlereader.import_content;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;

public class XmlParserStructure
{
	public XmlParserStructure()
	{
	}

	/**
	 * parser xml file to objects
	 */
	public XmlParserStructure parseAll(final InputStream stream, final INodeHandler handler)
	{
		XmlHandlerStructure handlerAll = new XmlHandlerStructure(handler);
		return parse(stream, handlerAll);
	}

	private XmlParserStructure parse(final InputStream stream, final XmlHandlerStructure handler)
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try
		{
			// External general and parameter entities are turned off, so the parser does not load
			// outside entity content referenced from the document.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(stream, handler);
		}
		catch (Exception e)
		{
			// Any setup or parse failure is rethrown unchecked, so callers such as RootEntity must
			// catch it themselves.
			throw new RuntimeException(e);
		}

		// Returns this parser so calls can be chained.
		return XmlParserStructure.this;
	}

	public interface INodeHandler
	{
		void add(String name, Attributes attrs);
	}
}
