/*
 * Renders the cabin wallpaper for GLWallpaperService. onSurfaceCreated loads textures through
 * SceneObj and sets fixed GL state, and onSurfaceChanged sets the viewport and an
 * orientation-dependent perspective. onDrawFrame times the frame, clears the screen and hands
 * drawing to SceneObj. The static currentFrameStartTime is the clock SceneLayers uses for season
 * changes, and RUN_SLOW is a static flag recomputed from frame timing. Static helpers build direct
 * buffers and set the shared colour and blend modes.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;
import android.opengl.GLU;
import android.view.Display;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.opengl.GLWallpaperService;

public class SceneRenderer implements GLWallpaperService.Renderer {

	private static final String LOGTAG = "SR";
	boolean screenPressed = false;

	private Display display;

	float mViewAngleX;
	float mViewAngleY;
	float mStrafeX = 0f;
	float mStrafeY = 0f;
	float mOldStrafeX = 0f;
	float mOldStrafeY = 0f;
	float y;
	float x;
	float z;
	private int mHeight;
	private int mWidth;
	boolean blend = true;
	long lastFrameTime = 0;
	long lastDrawnFrameTime = 0;
	private long currentFrameEndTime = 0;
	private long deltaTime;
	private int deviceOrientation;

	/**
	 * Integer division gives 33 ms, the per-frame budget at 30 fps.
	 */
	static final int THIRTY_FPS_PER_FRAME_MS = 1000 / 30;
	static long currentFrameStartTime = 0;

	boolean tap;
	boolean drop;
	int pressedX;
	int pressedY;

	static final float DRAW_DELAY_SCALE_FACTOR = 45.454545454545454545454545454545454545f;
	static final int MAX_TIME_TO_DRAW = 500;
	static boolean RUN_SLOW = false;

	static final int FG = 1;
	static final int MIDDLE = 2;
	static final int BG = 3;
	static float WHOLE_SCENE_Z_OFFSET;

	SceneObj sceneObj;

	private Context mContext;

	private int fps;

	public SceneRenderer(Context context) {
                mContext = context;
                

		// Set before SceneObj is built, because SceneLayers schedules its first season change from
		// this clock during construction; this also keeps the first frame's delta small.
		currentFrameStartTime = System.currentTimeMillis();
		display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		deviceOrientation = display.getOrientation();

		sceneObj = new SceneObj(mContext);
	}

	void onPauseCallback() {
		sceneObj.onPauseCallback();
	}

	void onResumeCallback() {
		sceneObj.onResumeCallback();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		sceneObj.loadTextures(gl);

		gl.glEnable(GL10.GL_DITHER);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		setToPrefsColor(gl);

		// Blending on, depth testing off.
		gl.glEnable(GL10.GL_BLEND);
		// Without depth testing, draw order alone decides what covers what, which is why the
		// layers and the fade overlay are drawn back to front.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		// GL_ONE with ONE_MINUS_SRC_ALPHA is the premultiplied-alpha blend;
		// setToAlternateBlendFunc sets the straight-alpha one.
		setToInitialBlendFunc(gl);

		// Really Nice Perspective Calculations.
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		
		gl.glDisable(GL10.GL_LIGHTING);
		
		System.gc();
                
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// keeps around width and height
		mHeight = height;
		mWidth = width;

		setToPrefsColor(gl);
		setToInitialBlendFunc(gl);

		sceneObj.onSurfaceChanged(gl, width, height);

		if (height == 0) { // Prevent a divide by zero
			height = 1;
		}

		float aspectRatio = (float) width / (float) height;

		// Reset The Current Viewport And Perspective Transformation
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// At aspect 1.78, a 26 degree vertical angle gives a horizontal half-angle tangent of
		// about 0.23 * 1.78 = 0.41. That equals tan 22.5, the vertical half-angle of the portrait
		// 45, so the long axis covers about the same span in both orientations.
		if (height > width) { // portrait

			GLU.gluPerspective(gl, 45.0f, aspectRatio, 0.1f, 100.0f);

		} else { // landscape

			GLU.gluPerspective(gl, 26.0f, aspectRatio, 0.1f, 100.0f);
		}

		// Select The Modelview Matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// Reset The ModalView Matrix
		gl.glLoadIdentity();		
		
		System.gc();
	}

	// Main drawing method
	public void onDrawFrame(GL10 gl) {

		// flag as RUN_SLOW when the last frame took at least one 30 fps frame time
		currentFrameEndTime = System.currentTimeMillis();
		// Measures from the previous frame's start to now, covering the whole last frame interval;
		// for example, 40 ms is at least 33, so RUN_SLOW is set.
		deltaTime = (currentFrameEndTime - currentFrameStartTime);

		if (deltaTime < THIRTY_FPS_PER_FRAME_MS) {
			RUN_SLOW = false;
		} else {
			RUN_SLOW = true;
		}

		// Updated before drawScene so SceneLayers compares season times against this frame's
		// start.
		currentFrameStartTime = System.currentTimeMillis();

		// Once a second the frame count overrides the per-frame result: fewer than 30 frames in
		// that window keeps RUN_SLOW on even if this frame was quick.
		if ((currentFrameStartTime - lastFrameTime) > 1000) {
			lastFrameTime = currentFrameStartTime;

			// if under 30, flag as RUN_SLOW
			if (fps < 30) {
				RUN_SLOW = true;
			} else {
				RUN_SLOW = false;
			}

			fps = 0;
		}

		// Clear Screen
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glLoadIdentity();

		gl.glTranslatef(mStrafeX + x, mStrafeY + y, z);

		sceneObj.drawScene(gl);

		// count frames per second
		fps++;
	}

	private String printArray(float[] array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			sb.append(" ");
			sb.append(array[i]);
		}
		return sb.toString();
	}

	public void release() {
		sceneObj.release();
	}

	static IntBuffer makeIntBuffer(int[] arr) {
		// Uses four bytes per element and native byte order, as GL reads them, and resets the
		// position to 0 so reads start at the first element.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer result = bb.asIntBuffer();
		result.put(arr);
		result.position(0);
		return result;
	}

	static FloatBuffer makeFloatBuffer(float[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer result = bb.asFloatBuffer();
		result.put(arr);
		result.position(0);
		return result;
	}
	
    static ByteBuffer makeByteBuffer(byte[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length);
        bb.put(arr);
        bb.position(0);
        return bb;
    }
    
	public static void changeColor(GL10 gl, float[] colors) {
		// colors must hold at least four values, read as red, green, blue and alpha.
		gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
	}
	
	public static void setToPrefsColor(GL10 gl) {
		setToPrefsColor(gl, 1f);
	}
	
	public static void setToPrefsColor(GL10 gl, float colorFactor) {
		// colorFactor scales only RGB while alpha stays 1, so 0.5 gives a half-bright opaque tint.
		gl.glColor4f(1f * colorFactor, 1f * colorFactor, 1f * colorFactor, 1f);
	}
	
	public static void setToInitialBlendFunc(GL10 gl) {
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	public static void setToAlternateBlendFunc(GL10 gl) {
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

}
