/*
 * Read access to an id, parent id, name and sort key, comparable against a plain string.
 */
package com.zallerex.littlereader.entities.proxy;

public interface IProxyEntity extends Comparable<String> {

	public int getId();

	public int getParentId();

	public String getName();

	public int getSortKey();
}
