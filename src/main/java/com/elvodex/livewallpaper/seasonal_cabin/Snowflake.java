package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;

import com.elvodex.livewallpaper.tools.MathUtil;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * One falling particle. Position, alpha, colour, rotation and speed are re-randomized each time it
 * drops below Y_END_POS.
 */
public class Snowflake {
	private static final boolean USE_REALISTIC_BOB = true;
			
	// after flake has float Y value less than Y_END_POS, it will be reset to a new start position
	private static final float Y_END_POS = -0.5f;

	// Types of possible horizontal (x) bobs
	private static final int INCREASING_X = 0;
	private static final int DECREASING_X = 1;
	
	// actual random values for the above
	private int xBobType;
	
	// the length of the bob. decrease this for SMALLER and THINNER bobs
	private float lengthOfBob;
	
	// the original X coordinate of the flake before bobbing
	private float originalX;
	
	// Array with red, green, blue and alpha values for the snowflake
	private float[] rgba;
	
	// color value for the snowflake. setting to 1.0f means white
	private float snowflakeColor = 1;
	
	// Scale value for the snowflake
	private float scale;
	
	// Is the snowflake transparent? This value determines how transparent it is. 1 is fully opaque, 0 is completely transparent.
	private float alpha;

	// Position value for the snowflake
	private float x, y, z;

	// Rotation values for the snowflake
	private float rotX, rotY, rotZ;

	// Each of these values determines how much each axis is affected by rotation
	private float rotXStep, rotYStep, rotZStep;

	// Speeds to move the x and y position (respectively) by on each frame
	private float xSpeed, ySpeed;

	// A number that holds the current angle, always incrementing by 1 when the snowflake is to be redrawn.
	// This value is used to loop around a sine curve.
	private int angle;
	
	// the number of milliseconds since this item was last drawn
	private long drawDelta;
	
	// desired speed regardless of the user's device's FPS - drawDelay takes this into account
	private static float baseSnowflakeSpeed;
	
	// used to calculate how fast to move the object regardless of FPS
	private float drawDelay;
	
	// used to calculate how much time in milliseconds has elapsed since this function
	// was last called
	private long lastDrawnTime;
	
	// represents the tolerance for calculating valid angles that allow the snowflake to be visible.
	// For example, setting this value to 5.0f means that if the user views a snowflake at an angle of 
	// anything between 85 and 95 degrees (90, -/+ 5), the snowflake will be invisible
	private static final float INVISIBLE_ANGLE_TOLERANCE = 5.0f;
	
	// The rotated value for all angles of a snowflake
	private static final float ROTATION_ANGLE = 30.0f;

	// log tag for this class
	private static final String LOGTAG = "Snowflake";
	
	private Context mContext;
	private Random generator;

	private boolean useRotation;
	
	// whether or not to change the color of the image randomly upon instantiation
	private boolean recolorImage;
	
	// The type of leaf color (see Utils.leafColorToRGBA)
	private int colorType;

	public Snowflake(Context context) {
		mContext = context;
		
		this.useRotation = false;
		this.recolorImage = false;
		
		init();
	}

	public Snowflake(Context context, boolean useRotation, boolean recolorImage) {
		mContext = context;
		
		this.useRotation = useRotation;
		this.recolorImage = recolorImage;
		
		init();
	}

	private void init() {
		generator = new Random();
		rgba = new float[4];
		
		// Order matters: randomizeAlpha must run before randomizeColor, which copies alpha into
		// the colour.
		randomizeStartPos();
		randomizeScale();
		randomizeAlpha();
		randomizeColor();
		randomizeBobLength();
		randomizeRot();
		randomizeSpeed();
		
		// our starting angle can be anywhere from 0 to 360 so that the flakes start at different places
		angle = generator.nextInt(360);
		
		// the x axis can start by increasing or decreasing
		xBobType = generator.nextInt(2);
	}
	
	private void randomizeBobLength() {
		lengthOfBob = Utils.getRandomFloat(generator, 0.05f, 0.075f);
	}

	private void randomizeScale() {
		scale = Utils.getRandomFloat(generator, 0.5f, 1.5f);
	}
	
	private void randomizeSpeed() {
		baseSnowflakeSpeed = 0.02f;
		xSpeed = Utils.getRandomFloat(generator, 0.25f, 0.65f);
		
		ySpeed = Utils.getRandomFloat(generator, 0.25f, 0.75f);
	
		// The random factors are scaled by the base speed, e.g. 0.5 * 0.02 = 0.01 per 100 ms of
		// frame time.
		xSpeed *= baseSnowflakeSpeed;
		ySpeed *= baseSnowflakeSpeed;
	}
	
	private void randomizeColor() {
		if (recolorImage) {
			// colorType is 0..2 and picks a leaf colour from Utils.leafColorToRGBA. The array is
			// replaced, so alpha is written back into slot 3.
			colorType = generator.nextInt(3);
			rgba = Utils.leafColorToRGBA(colorType);
			rgba[3] = alpha;
		} else {
			Utils.fillColorArray(rgba, snowflakeColor, snowflakeColor, snowflakeColor, alpha);
		}
	}
	
	private void randomizeRot() {
		if (useRotation) {
			rotXStep = Utils.getRandomFloat(generator, 0.5f, 1.5f);
			rotX = Utils.getRandomFloat(generator, 0.0f, 359.0f);
			rotX = checkForInvisibleAngle(rotX);
			
			rotYStep = Utils.getRandomFloat(generator, 0.5f, 1.5f);
			rotY = Utils.getRandomFloat(generator, 0.0f, 359.0f);
			rotY = checkForInvisibleAngle(rotY);
			
			rotZStep = Utils.getRandomFloat(generator, 0.5f, 1.5f);
			rotZ = Utils.getRandomFloat(generator, 0.0f, 359.0f);
		}
	}

	private void randomizeStartPos() {
		x = Utils.getRandomFloat(generator, -1.25f, 1.25f);

		originalX = x;
		y = Utils.getRandomFloat(generator, 0.75f, 0.45f);

		z = Utils.getRandomFloat(generator, -0.1f, -0.5f);
	}

	public void incrementPos() {
		if (y < Y_END_POS) {
			// Once below the bottom edge the flake restarts at the top with new properties. Scale
			// keeps its original value.
			randomizeStartPos(); // flake has ended at y position - go to the top to start again
			randomizeBobLength();
			randomizeAlpha();
			randomizeColor();
			randomizeRot();
			randomizeSpeed();
		}

		// set up smooth animation
		setDrawDelay();

		// increment angle by one
		angle++;
		
		if (angle >= 360) {
			angle = 0;
		}

		// simulate natural bobbing along a sine curve
		if (drawDelay != 0.0f) {
			// Sideways drift follows sin(angle), one degree per frame. With xSpeed 0.01 and a 50
			// ms frame (drawDelay 0.5), the step is at most 0.005 either way.
			x = x+(xSpeed * drawDelay * MathUtil.sin(angle));
		}

		// decrease y. in this environment, the y axis is considered to decrease from top to bottom
		if (drawDelay != 0.0f) {
			// With ySpeed 0.01 and drawDelay 0.5, the flake drops 0.005 this frame.
			y = y-(ySpeed * drawDelay);
		}

		// maintain bounds of x, y, z rotations
		if (useRotation) {
			rotX += rotXStep;
			// The angle wraps to exactly 0 instead of subtracting 360, so the overshoot is
			// dropped.
			if (rotX >= 360.0f) {
				rotX = 0.0f;
			}
			// After wrapping, the X and Y angles are pushed out of the edge-on bands again. Z is
			// not checked.
			rotX = checkForInvisibleAngle(rotX);
			rotY += rotYStep;
			if (rotY >= 360.0f) {
				rotY = 0.0f;
			}
			rotY = checkForInvisibleAngle(rotY);
			rotZ += rotZStep;
			if (rotZ >= 360.0f) {
				rotZ = 0.0f;
			}
		}
	}
	
	private float checkForInvisibleAngle(float angle) {
		// if the angle is too close to 90 or 270 degrees, shift it just past that range
		// since these values are invisible to the eye
		if (angle > (90.0f - INVISIBLE_ANGLE_TOLERANCE) && angle < (90.0f + INVISIBLE_ANGLE_TOLERANCE)) {
			return 90.0f + INVISIBLE_ANGLE_TOLERANCE;
		}
		else if (angle > (270.0f - INVISIBLE_ANGLE_TOLERANCE) && angle < (270.0f + INVISIBLE_ANGLE_TOLERANCE)) {
			return 270.0f + INVISIBLE_ANGLE_TOLERANCE;
		}

		return angle;
	}
	
	private float incrementAngle(float startVal, float incrementAmount) {
		float increment = startVal+incrementAmount;
		
		if (increment > 360.0f) {
			increment = 0.0f;
		}
		
		return increment;
	}

	private float incrementValue(float startVal, float angle) {
		float increment = startVal;
		
		if (drawDelay != 0.0f) {
			increment = startVal + (float) (drawDelay * 10.0f * Math.sin(Math.toRadians(angle)));
		}

		return increment;
	}

	private void randomizeAlpha() {
		alpha = Utils.getRandomFloat(generator, 0.75f, 1.0f);
	}

	public void transform(GL10 gl) {
		// Do this BEFORE translate/etc methods so that
		// modifications get applied correctly to the flake
		SceneRenderer.changeColor(gl, rgba);

		// translate to position on screen
		gl.glTranslatef(x, y, z);
		
		if (useRotation) {
			// rotate
			gl.glRotatef(rotX, 1.0f, 0.0f, 0.0f);
			gl.glRotatef(rotY, 0.0f, 1.0f, 0.0f);
			gl.glRotatef(rotZ, 0.0f, 0.0f, 1.0f);
		} else {
			gl.glRotatef(ROTATION_ANGLE, 0.0f, 0.0f, 1.0f);
		}

		// scale
		gl.glScalef(scale, scale, 0.0f);
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}
	
	public void onResumeCallback() {
	}

	private void setDrawDelay() {
		// drawDelta is a long. Dividing by 100.0f gives frame time in units of 100 ms, e.g. 33 ms
		// gives 0.33.
		drawDelta = SceneRenderer.currentFrameStartTime - lastDrawnTime;
		drawDelay = drawDelta / 100.0f;

		// The first call (no previous time) and gaps over 500 ms both give a delay of 0. This
		// keeps flakes from jumping after a pause.
		if (lastDrawnTime == 0 || drawDelta > SceneRenderer.MAX_TIME_TO_DRAW) {
			drawDelay = 0.0f;
		}
		
		// reset draw time
		lastDrawnTime = SceneRenderer.currentFrameStartTime;
	}
}
