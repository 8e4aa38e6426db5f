package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one sprite at a position set from outside, wrapping the translation in a push/pop so it
 * doesn't carry over to later draws.
 */
public class Layer {
    private Sprite layerSprite;
    float[] pos;

    private static final float  WIDTH_RATIO                    = 1.0f;    // sprite's screen wid/hei ratio
    private static final float  HEIGHT_RATIO                 = 1.0f;

    private Context context;

    public Layer(Context context, int layerDrawable, float spriteScaleFactor) {
        this.context = context;
        layerSprite = new Sprite(context, layerDrawable, spriteScaleFactor);
        pos = new float[3];
    }

    public void draw(GL10 gl, int textureAtlasId) {
        gl.glPushMatrix();
            gl.glTranslatef(pos[0], pos[1], pos[2]);
            layerSprite.draw(gl, textureAtlasId);
        gl.glPopMatrix();
    }

    public void setPos(float[] pos) {
        // Keeps the caller's array itself, not a copy, so later changes to it move the layer.
        this.pos = pos;
    }
}
