package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x engine's helper: work sent to the game's GL thread runs, in order, on
 * one thread of its own that stands in for it.
 */
public class Cocos2dxHelper {

    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public static void runOnGLThread(Runnable runnable) {
        // Cocos2d-x queues this on its GLSurfaceView's render thread instead.
        GL_THREAD.execute(runnable);
    }
}
