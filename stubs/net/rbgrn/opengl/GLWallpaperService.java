/*
 * Stand-in for the GLWallpaperService library, which no registry serves. It is not a renderer:
 * there is no EGL context and no GL thread. The renderer gets a GL10 that does nothing but give
 * out texture names, is told of the surface when the host reports it, and while the wallpaper is
 * visible draws frames one after another on the main looper.
 */
package net.rbgrn.opengl;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		private static final long FRAME_MS = 33;

		/** What the renderer draws with; a test may put its own GL10 here before the surface exists. */
		public GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] {GL10.class}, new TextureNames());

		private final Handler handler = new Handler(Looper.getMainLooper());
		private Renderer renderer;
		private boolean hasSurface;
		private boolean visible;

		private final Runnable drawFrame = new Runnable() {
			public void run() {
				renderer.onDrawFrame(gl);
				handler.postDelayed(this, FRAME_MS);
			}
		};

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			renderer.onSurfaceCreated(gl, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderer.onSurfaceChanged(gl, width, height);
			hasSurface = true;
			scheduleFrames();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
			scheduleFrames();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			this.visible = visible;
			scheduleFrames();
		}

		@Override
		public void onDestroy() {
			visible = false;
			scheduleFrames();
			super.onDestroy();
		}

		private void scheduleFrames() {
			handler.removeCallbacks(drawFrame);
			if (hasSurface && visible) {
				handler.post(drawFrame);
			}
		}
	}

	/** Gives out texture names 1, 2, 3, ...; every other call does nothing and returns 0 or null. */
	private static class TextureNames implements InvocationHandler {
		private int lastName = 0;

		public Object invoke(Object proxy, Method method, Object[] args) {
			if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
				int[] names = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					names[(Integer) args[2] + i] = ++lastName;
				}
			}
			Class<?> type = method.getReturnType();
			if (type == int.class) {
				return 0;
			}
			if (type == boolean.class) {
				return false;
			}
			return null;
		}
	}
}
