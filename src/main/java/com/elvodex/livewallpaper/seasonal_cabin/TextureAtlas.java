/*
 * Uploads the drawables listed in R.array.texture_atlas as GL textures, one per entry, and maps
 * each drawable's resource id to its texture id, so a sprite can be drawn by its drawable.
 * loadMultipleTextures and deleteAllTextures make GL calls, so they must run on the thread that
 * holds the GL context.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads every drawable listed in R.array.texture_atlas as one GL texture and maps each drawable to
 * its texture id.
 */
public class TextureAtlas {

	private Context mContext;
	private int[] textureIds = new int[0];
	private HashMap<Integer, Integer> textures = new HashMap<Integer, Integer>();
	private boolean loaded = false;

	public TextureAtlas(Context context) {
		mContext = context;
	}

	public void loadMultipleTextures(GL10 gl) {
		TypedArray drawables = mContext.getResources().obtainTypedArray(R.array.texture_atlas);
		textureIds = new int[drawables.length()];
		gl.glGenTextures(textureIds.length, textureIds, 0);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the bitmap at its stored pixel size instead of scaling it to the screen density.
		options.inScaled = false;

		for (int i = 0; i < textureIds.length; i++) {
			int drawableRes = drawables.getResourceId(i, 0);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[i]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// Clamping stops linear filtering at the border from blending in texels from the
			// opposite edge.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableRes, options);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			// texImage2D copies the pixels into GL, so the bitmap can be freed at once.
			bitmap.recycle();

			// If a drawable is listed twice, the later texture id replaces the earlier one here,
			// but deleteAllTextures still deletes both.
			textures.put(drawableRes, textureIds[i]);
		}
		drawables.recycle();

		loaded = true;
	}

	public boolean texturesLoaded() {
		return loaded;
	}

	/**
	 * The texture id of a drawable listed in the atlas, or 0 (no texture) for any other.
	 */
	public int getTexture(int drawableRes) {
		Integer textureId = textures.get(drawableRes);
		return (textureId == null) ? 0 : textureId;
	}

	public void deleteAllTextures(GL10 gl) {
		gl.glDeleteTextures(textureIds.length, textureIds, 0);
		textures.clear();
		loaded = false;
	}

	/**
	 * Fills ids[i] with the texture id of drawables[i].
	 */
	public static void setAtlasTexIdArray(TextureAtlas textureAtlas, int[] ids, int[] drawables) {
		for (int i = 0; i < drawables.length; i++) {
			ids[i] = textureAtlas.getTexture(drawables[i]);
		}
	}
}
