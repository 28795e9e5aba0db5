package com.qualebex.tidalchronoscope.watch.scene;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad of the given width and height centred on x, y at depth z, in the renderer's
 * orthographic space. A bitmap handed to loadTexture is kept and uploaded on the GL thread at the
 * next draw; reset forgets the GL texture name so that the kept bitmap is uploaded again.
 */
public final class Tween {
	public float x, y, z;
	/**
	 * 0 draws opaque; 1 draws with the scene's fade as alpha (the phase dial).
	 */
	public int renderMode = 0;

	private final FloatBuffer vertices;
	private static final FloatBuffer texCoords = floatBuffer(new float[] {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});

	private Bitmap bitmap = null;
	private int resourceId = 0;
	private int textureName = 0;
	private boolean uploaded = false;

	public Tween(float w, float h){
		this(w, h, 0f, 0f, 0f);
	}

	public Tween(float w, float h, float z){
		this(w, h, 0f, 0f, z);
	}

	public Tween(float w, float h, float x, float y, float z){
		this.x = x;
		this.y = y;
		this.z = z;
		// Triangle strip: bottom left, bottom right, top left, top right.
		vertices = floatBuffer(new float[] {-w / 2f, -h / 2f, w / 2f, -h / 2f, -w / 2f, h / 2f, w / 2f, h / 2f});
	}

	private static FloatBuffer floatBuffer(float[] values){
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/**
	 * True while this element holds a bitmap loaded under the given resource id.
	 */
	public final synchronized boolean hasTexture(int id){
		return bitmap != null && resourceId == id;
	}

	/**
	 * Keeps the bitmap under the given id; it is uploaded at the next draw.
	 */
	public final synchronized void loadTexture(Bitmap bitmap, int id){
		this.bitmap = bitmap;
		this.resourceId = id;
		this.uploaded = false;
	}

	/**
	 * Drops the bitmap; its texture is deleted at the next draw.
	 */
	public final synchronized void releaseTexture(){
		this.bitmap = null;
		this.resourceId = 0;
		this.uploaded = false;
	}

	final synchronized boolean isBusy(){
		return bitmap != null && !uploaded;
	}

	/**
	 * The GL context is gone: its names are forgotten, not deleted.
	 */
	final synchronized void reset(){
		textureName = 0;
		uploaded = false;
	}

	/**
	 * Uploads a waiting bitmap, then draws the quad turned clockwise by angle degrees, shifted by
	 * dx, dy and tinted by r, g, b, a.
	 */
	final synchronized void draw(GL10 gl, float angle, float dx, float dy, float r, float g, float b, float a){
		if(bitmap == null){
			if(textureName != 0){
				gl.glDeleteTextures(1, new int[] {textureName}, 0);
				textureName = 0;
			}
			return;
		}
		if(!uploaded){
			if(textureName == 0){
				int[] names = new int[1];
				gl.glGenTextures(1, names, 0);
				textureName = names[0];
			}
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			uploaded = true;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
		gl.glPushMatrix();
		gl.glTranslatef(x + dx, y + dy, z);
		gl.glRotatef(-angle, 0f, 0f, 1f);
		gl.glColor4f(r, g, b, a);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}
}
