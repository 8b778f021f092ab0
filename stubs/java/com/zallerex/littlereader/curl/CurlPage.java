// Stand-in for the page-curl library's page (CurlPage): what one page shows on its front and back sides,
// a bitmap and/or a colour.
package com.zallerex.littlereader.curl;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CurlPage
{
	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;
	public static final int SIDE_BOTH = 3;

	private Bitmap _textureFront;
	private Bitmap _textureBack;
	private int _colorFront = Color.WHITE;
	private int _colorBack = Color.WHITE;

	/**
	 * Old bitmaps aren't recycled here, unlike the page-curl library's CurlPage, which recycles a
	 * replaced texture.
	 */
	public void setTexture(Bitmap texture, int side)
	{
		if ((side & SIDE_FRONT) != 0)
			_textureFront = texture;
		if ((side & SIDE_BACK) != 0)
			_textureBack = texture;
	}

	public void setColor(int color, int side)
	{
		if ((side & SIDE_FRONT) != 0)
			_colorFront = color;
		if ((side & SIDE_BACK) != 0)
			_colorBack = color;
	}

	Bitmap getTexture(int side)
	{
		return side == SIDE_BACK ? _textureBack : _textureFront;
	}

	int getColor(int side)
	{
		return side == SIDE_BACK ? _colorBack : _colorFront;
	}
}
