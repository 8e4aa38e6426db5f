package com.elvodex.livewallpaper.seasonal_cabin;

import net.rbgrn.opengl.GLWallpaperService;

/**
 * The live wallpaper that Android starts: each engine draws the cabin scene with its own
 * SceneRenderer.
 */
public class SceneWallpaperService extends GLWallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new SceneEngine();
	}

	class SceneEngine extends GLEngine {
		private SceneRenderer renderer;

		SceneEngine() {
			renderer = new SceneRenderer(SceneWallpaperService.this);
			setRenderer(renderer);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// settings changed while hidden are read again before the next frame
			if (visible) {
				renderer.onResumeCallback();
			} else {
				renderer.onPauseCallback();
			}
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			renderer.release();
		}
	}
}
