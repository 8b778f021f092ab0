/*
 * Declares a node's id, its name and its kind.
 */
package com.zallerex.littlereader.data_access_layer.views;

public interface IViewNode {
	
	public static enum EType {
		NONE,
		ENTITY,
		SYSTEM
	};
	
	int getId();
	EType getType();
	String getName();
}
