package com.qualebex.tidalchronoscope.watch;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.qualebex.tidalchronoscope.watch.scene.ElementSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Clears and draws the scene each frame and sets an orthographic projection that keeps the watch
 * in view on any aspect ratio.
 */
public final class WatchRenderer implements GLSurfaceView.Renderer {
	
	private ElementSet scene;

	private WatchSurfaceView surfaceView;

	/**
	 * The width and height of the draw region in pixels.
	 */
	private float width = 320, height = 480;
	
	/**
	 * Resets the renderer cache.
	 */
	public final void reset(){
		// Resets the scene first, then the engine cache; needs both setScene and setSurfaceView.
		scene.reset();
		surfaceView.getEngine().resetCache();
	}
	
	/**
	 * Specifies the surface view instance to which this renderer is
	 * attached.
	 * @param surfaceView The surface view instance.
	 */
	public final void setSurfaceView(WatchSurfaceView surfaceView){
		this.surfaceView = surfaceView;
	}
	
	/**
	 * Sets the scene manipulated by this renderer.
	 * @param scene The scene to draw.
	 */
	public final void setScene(ElementSet scene){
		this.scene = scene;
	}
	
	@Override
	public final void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		//Load the drawing matrix.
		gl.glLoadIdentity();
		scene.draw(gl);
	}

	@Override
	/**
	 * Handles resizes to the texture view. This function is also called after
	 * the surface view is first created.
	 * @param width The new width of the surface.
	 * @param height The new height of the surface.
	 */
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		
		// 320x480 gives ratio 1.5: y from -1.5789 to 1.5789, x from -1.0026 to 1.1026.
		float heightWidthRatio = (this.height / this.width), factor = 1.0526316f;

		/*
		 * Surfaces wider than 3:4 keep a fixed y range and widen the x range;
		 * taller ones keep a fixed x range and stretch the y range.
		 */
		float r, l, b, t;
			
		// At exactly 4:3 both branches give x -1.0026 to 1.1026 and y plus or minus 1.4035, so the
		// bounds change smoothly. 480x320: ratio 0.6667, x -2.0553 to 2.1553.
		if(heightWidthRatio < 1.3333334f){
			l = -(1.3333334f / heightWidthRatio) * factor + 0.05f;
			r = 0.05f + (1.3333334f / heightWidthRatio) * factor;
			
			b = -1.4035089f;
			t = 1.4035089f;
		} else {
			l = -1.0026317f;
			r = 1.1026316f;
			b = -heightWidthRatio * factor;
			t = heightWidthRatio * factor;
		}
		
		// Set context space
		surfaceView.setSurfaceLayout(width, height, l, r, t, b);

		/**
		 * Set viewport size. This rectangle describes the clipping
		 * region in pixels in screen/window space.
		 */
		gl.glViewport(0, 0, width, height);
			
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		/**
		 * Set the bounds of the normalized device coordinates. This
		 * rectangle describes the clipping region in abstract
		 * "cartesian" space.
         */
		GLU.gluOrtho2D(gl, l, r, b, t);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glClearColor(0f, 0f, 0f, 0f);
		// Use smooth shading.
		gl.glShadeModel(GL10.GL_SMOOTH);
		
		/*
		 * When clearing the depth buffer, use the maximum sampling depth value.
		 */
		gl.glClearDepthf(1f);
		// Enable depth-testing.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		// Set depth-test strategy.
	        gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Enable blending.
		gl.glEnable(GL10.GL_BLEND);
		
		// Done last, after GL state is set; setSurfaceView must be called before the surface is
		// created.
		surfaceView.loadAssets();
	}
}
