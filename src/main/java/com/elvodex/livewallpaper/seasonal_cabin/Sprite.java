/*
 * Builds the vertex, texture-coordinate and index buffers of one quad once, in the constructor,
 * and draw reuses them on every frame with whatever texture id the caller passes. The height comes
 * from the drawable's pixel size: e.g. a 200×100 drawable at scale 0.5 gives width 0.5 and height
 * 0.5·100/200 = 0.25, so the corners sit at ±0.25, ±0.125.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad centred on the origin. Its width is the scale and its height follows the
 * drawable's aspect ratio.
 */
public class Sprite {

	// two counter-clockwise triangles, so the quad's front faces the camera
	private static final byte[] INDICES = new byte[] {0, 1, 2, 0, 2, 3};

	/**
	 * Paired with the vertices in order. The bottom-left corner takes t=1 because row 0 of an
	 * uploaded bitmap sits at t=0, so the image appears upright.
	 */
	private static final float[] TEXTURE_COORDS = new float[] {0f, 1f, 1f, 1f, 1f, 0f, 0f, 0f};

	private int textureResource;
	private float width;
	private float height;

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private ByteBuffer indexBuffer;

	public Sprite(Context context, int drawableRes, float scale) {
		textureResource = drawableRes;

		// only the bounds are read; the pixels are loaded by TextureAtlas
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag set, decodeResource returns no bitmap and only fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), drawableRes, options);

		width = scale;
		height = scale * options.outHeight / options.outWidth;

		float halfWidth = width / 2;
		float halfHeight = height / 2;
		vertexBuffer = SceneRenderer.makeFloatBuffer(new float[] {
			-halfWidth, -halfHeight, 0f,
			halfWidth, -halfHeight, 0f,
			halfWidth, halfHeight, 0f,
			-halfWidth, halfHeight, 0f
		});
		textureBuffer = SceneRenderer.makeFloatBuffer(TEXTURE_COORDS);
		indexBuffer = SceneRenderer.makeByteBuffer(INDICES);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public int getTextureResource() {
		return textureResource;
	}

	public void draw(GL10 gl, int textureId) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, INDICES.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);

		// Disabled again so that later draws which set no arrays don't read this quad's pointers.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
