package com.velmedex.dotsandcoloring;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The panel's drawing loop: while running, it locks the surface's canvas, has the panel update
 * and render it, and posts it.
 */
public class DrawThread extends Thread {
	/** How long to wait for the surface when it has no canvas to give. */
	private static final long WAIT_FOR_SURFACE = 20;
	private final SurfaceHolder surfaceHolder;
	private final DotsDrawingPanel panel;
	private volatile boolean running;

	public DrawThread(SurfaceHolder surfaceHolder, DotsDrawingPanel panel) {
		this.surfaceHolder = surfaceHolder;
		this.panel = panel;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running) {
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas == null) {
				try {
					sleep(WAIT_FOR_SURFACE);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			try {
				synchronized (surfaceHolder) {
					panel.update();
					panel.render(canvas);
				}
			} finally {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
