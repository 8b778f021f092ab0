/*
 * Wraps the JDK's default SAX factory, made namespace aware from the start, and passes every
 * setting and parser request on to it. Because awareness stays on unless a caller switches it off,
 * parsers report local names as the device parser does.
 */
package com.zallerex.littlereader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The SAX parser as the device gives it: Android's parser reports element and attribute local names
 * unless namespaces are switched off, the JDK's only when namespace aware. Named by the
 * javax.xml.parsers.SAXParserFactory property of the test run (pom.xml).
 */
public class DeviceSaxParserFactory extends SAXParserFactory
{
	/**
	 * newDefaultInstance is used rather than newInstance, which would read the same system
	 * property and come back to this class.
	 */
	private final SAXParserFactory _factory = SAXParserFactory.newDefaultInstance();

	public DeviceSaxParserFactory()
	{
		_factory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException
	{
		return _factory.newSAXParser();
	}

	@Override
	public void setNamespaceAware(boolean awareness)
	{
		_factory.setNamespaceAware(awareness);
	}

	@Override
	public boolean isNamespaceAware()
	{
		return _factory.isNamespaceAware();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
	{
		_factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
	{
		return _factory.getFeature(name);
	}
}
