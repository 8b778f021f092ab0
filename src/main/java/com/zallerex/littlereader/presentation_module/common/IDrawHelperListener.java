/*
 * Single-method callback interface; implementers define what forceDraw does.
 */
package com.zallerex.littlereader.presentation_module.common;

public interface IDrawHelperListener
{
	void forceDraw();
}
