package com.elvodex.livewallpaper.tools;

import java.util.Random;

/**
 * Random values and colour arrays shared by the scene's moving objects.
 */
public class Utils {

	/**
	 * Leaf colours by colour type: red, gold and brown, each opaque.
	 */
	private static final float[][] LEAF_COLORS = new float[][] {
		{0.85f, 0.25f, 0.1f, 1f},
		{0.95f, 0.7f, 0.15f, 1f},
		{0.55f, 0.35f, 0.15f, 1f}
	};

	/**
	 * A value between the two bounds, which may be given in either order.
	 */
	public static float getRandomFloat(Random generator, float from, float to) {
		return from + generator.nextFloat() * (to - from);
	}

	/**
	 * A value from min to max, both included.
	 */
	public static int getRandomIntIn(Random generator, int min, int max) {
		return min + generator.nextInt(max - min + 1);
	}

	public static void fillColorArray(float[] rgba, float r, float g, float b, float a) {
		rgba[0] = r;
		rgba[1] = g;
		rgba[2] = b;
		rgba[3] = a;
	}

	/**
	 * A new array, so the caller may change it, for leaf colour types 0..2.
	 */
	public static float[] leafColorToRGBA(int colorType) {
		return LEAF_COLORS[colorType].clone();
	}
}
