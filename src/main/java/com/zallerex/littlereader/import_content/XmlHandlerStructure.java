/*
 * SAX handler that forwards every start element's name and attributes to a node handler while
 * tracking nesting depth; text content is not collected.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.import_content.XmlParserStructure.INodeHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandlerStructure extends DefaultHandler
{
	private INodeHandler _nodeHandler;

	/**
	 * One buffer per nesting level, indexed by _index. With five slots, at most five elements may
	 * be open at once, because a sixth nested start tag indexes past the array.
	 */
	private final StringBuilder[] _dataStack;
	private int _index;

	public XmlHandlerStructure(final INodeHandler handler)
	{
		super();
		_nodeHandler = handler;
		_index = 0;
		_dataStack = new StringBuilder[5];
		for (int i = 0; i < _dataStack.length; i++)
			_dataStack[i] = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		// Clears this level's buffer before the element is handed on; the depth then rises for any
		// child elements.
		_dataStack[_index].setLength(0);
		_nodeHandler.add(localName, attributes);
		_index++;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name);
		_index--;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
	}
}
