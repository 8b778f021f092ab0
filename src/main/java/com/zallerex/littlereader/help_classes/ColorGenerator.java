/*
 * Builds random colours through HSV: a random hue plus a saturation and value drawn from fixed
 * ranges. Light colours have low saturation and high value, and dark ones the reverse. A pair
 * offsets the second hue from the first so the two parts stay apart.
 */
package com.zallerex.littlereader.help_classes;

import android.graphics.Color;

import java.util.Random;

/**
 * Random colours for playback presets whose colour type is random: light ones for backgrounds,
 * dark ones for text, and pairs of dark ones for the two parts of a split word.
 */
public class ColorGenerator
{
	/**
	 * Smallest hue distance, in degrees, between the two colours of a split pair.
	 */
	private static final float MIN_PAIR_HUE_DISTANCE = 90f;

	/**
	 * One generator per instance, so successive calls on the same object give new colours.
	 */
	private final Random _random = new Random();

	/**
	 * A pale colour that dark text stays readable on.
	 */
	public int getLight()
	{
		return Color.HSVToColor(new float[] { nextHue(), range(0.15f, 0.35f), range(0.90f, 1.0f) });
	}

	/**
	 * A deep colour that stands out on a light background.
	 */
	public int getDark()
	{
		return getDark(nextHue());
	}

	/**
	 * Two dark colours whose hues lie at least MIN_PAIR_HUE_DISTANCE apart, so the parts differ.
	 */
	public SplitColorPair getColorPair()
	{
		float hue1 = nextHue();
		// The offset lies between 90 and 270 degrees, so the distance around the colour wheel is
		// at least 90 either way. For example, hue1 300 with offset 100 gives 400 % 360 = 40.
		float hue2 = (hue1 + range(MIN_PAIR_HUE_DISTANCE, 360f - MIN_PAIR_HUE_DISTANCE)) % 360f;
		return new SplitColorPair(getDark(hue1), getDark(hue2));
	}

	private int getDark(float hue)
	{
		return Color.HSVToColor(new float[] { hue, range(0.70f, 1.0f), range(0.35f, 0.60f) });
	}

	private float nextHue()
	{
		return _random.nextFloat() * 360f;
	}

	private float range(float min, float max)
	{
		// A uniform value in [min, max), since nextFloat gives values in [0, 1).
		return min + _random.nextFloat() * (max - min);
	}

	public static class SplitColorPair
	{
		private final int _color1;
		private final int _color2;

		public SplitColorPair(int color1, int color2)
		{
			_color1 = color1;
			_color2 = color2;
		}

		public int getColor1()
		{
			return _color1;
		}

		public int getColor2()
		{
			return _color2;
		}
	}
}
