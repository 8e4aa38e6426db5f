package com.elvodex.livewallpaper.tools;

/**
 * Sine by whole degrees, read from a table that is built once when the class is first used.
 */
public class MathUtil {

	private static final float[] SIN_TABLE = new float[360];

	static {
		for (int i = 0; i < SIN_TABLE.length; i++) {
			SIN_TABLE[i] = (float) Math.sin(Math.toRadians(i));
		}
	}

	public static float sin(int degrees) {
		return SIN_TABLE[((degrees % 360) + 360) % 360];
	}
}
