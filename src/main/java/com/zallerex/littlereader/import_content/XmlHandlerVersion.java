/*
 * Collects every attribute of the DATAROOT element into one VersionEntity as it is parsed. The
 * caller then reads the result with getEntity.
 */
package com.zallerex.littlereader.import_content;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for CurrentVersion.xml: the attributes of the root node DATAROOT fill a
 * VersionEntity.
 */
public class XmlHandlerVersion extends DefaultHandler
{
	private static final String ROOT_NODE = "DATAROOT";

	/**
	 * Filled in place, so getEntity returns this same object before, during and after parsing.
	 */
	private final VersionEntity _entity;

	public XmlHandlerVersion()
	{
		super();
		_entity = new VersionEntity();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		// Without namespace processing a parser may give the name only as the qualified name.
		String nodeName = localName != null && localName.length() > 0 ? localName : name;
		// Only this element is read; attributes of other elements are ignored. A second DATAROOT
		// would add its values to the same entity.
		if (ROOT_NODE.equals(nodeName))
		{
			for (int i = 0, len = attributes.getLength(); i < len; i++)
			{
				String key = attributes.getLocalName(i);
				// Same fallback as for the element name: an attribute's local name can be empty
				// without namespace processing.
				if (key == null || key.length() == 0)
					key = attributes.getQName(i);
				_entity.addValue(key, attributes.getValue(i));
			}
		}
	}

	public VersionEntity getEntity()
	{
		return _entity;
	}
}
