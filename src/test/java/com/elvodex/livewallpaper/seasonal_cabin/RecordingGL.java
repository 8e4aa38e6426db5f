/*
 * Serves as a GL10 through a dynamic proxy: every call on gl reaches invoke, which forwards it to
 * base when there is one and records what the scene tests check. Binds are grouped into frames,
 * and glTranslatef arguments are collected in call order.
 */
package com.elvodex.livewallpaper.seasonal_cabin;

import android.content.Context;
import android.content.res.TypedArray;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL10 that records what is drawn: the drawable of each bound texture, per frame (a frame
 * starts at glClear), and each translation. Calls go on to the GL it wraps, if any.
 */
class RecordingGL implements InvocationHandler {
    final List<List<Integer>> frames = new ArrayList<>();
    final List<float[]> translations = new ArrayList<>();
    private final Map<Integer, Integer> drawableOf = new HashMap<>();
    private final Context context;
    private final GL10 base;
    final GL10 gl;

    RecordingGL(Context context, GL10 base) {
        this.context = context;
        this.base = base;
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    }

    List<Integer> lastFrame() {
        return frames.get(frames.size() - 1);
    }

    /**
     * Counts the binds in frame that equal any of the given drawables; e.g. in [a, b, a],
     * count(frame, a) is 2 and count(frame, a, b) is 3.
     */
    int count(List<Integer> frame, int... drawables) {
        int count = 0;
        for (int drawable : drawables) {
            for (Integer bound : frame) {
                count += (bound != null && bound == drawable) ? 1 : 0;
            }
        }
        return count;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        // Forwarded first, so the ids written by glGenTextures are already in args[1] when they
        // are read below; with no base the result is null.
        Object result = base == null ? null : method.invoke(base, args);
        switch (method.getName()) {
            case "glGenTextures":
                TypedArray atlas = context.getResources().obtainTypedArray(R.array.texture_atlas);
                for (int i = 0; i < (Integer) args[0]; i++) {
                    drawableOf.put(((int[]) args[1])[i], atlas.getResourceId(i, 0));
                }
                atlas.recycle();
                break;
            case "glClear":
                frames.add(new ArrayList<Integer>());
                break;
            case "glBindTexture":
                // A bind before any glClear opens a frame, so draws tested without a clear are
                // still recorded.
                if (frames.isEmpty()) {
                    frames.add(new ArrayList<Integer>());
                }
                Integer drawable = drawableOf.get(args[1]);
                // Ids that glGenTextures did not map are recorded as the raw texture id.
                lastFrame().add(drawable == null ? (Integer) args[1] : drawable);
                break;
            case "glTranslatef":
                translations.add(new float[] {(Float) args[0], (Float) args[1], (Float) args[2]});
                break;
            case "equals":
                // Answered here by identity, because with no base the forwarded result would be
                // null.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
        }
        return result;
    }
}
