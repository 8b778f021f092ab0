/*
 * Pairs a content step that can be executed with the IActionContext it reports through.
 */
package com.zallerex.littlereader.data_access_layer.content;

public interface IContentAction 
{
	void execute();
	IActionContext getContext();
}
