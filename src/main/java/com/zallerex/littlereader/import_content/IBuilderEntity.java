/*
 * Creates a new entity unit and names the XML node it reads.
 */
package com.zallerex.littlereader.import_content;

public interface IBuilderEntity<T extends AbstractEntity>
{
	T newUnit();

	String nodeName();
}
