// Stands in for the device's GL (javax.microedition.khronos.opengles.GL10), which Robolectric does
// not have: it draws nothing, records every call it gets with its arguments in order, and hands out
// fresh texture names from glGenTextures.
package standin.gl;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RecordingGL10 implements GL10 {
	/** Each call as { name, arguments... }, in the order received. */
	public final List<Object[]> calls = new ArrayList<Object[]>();
	private int lastName = 0;

	private void record(String name, Object... args) {
		Object[] call = new Object[args.length + 1];
		call[0] = name;
		System.arraycopy(args, 0, call, 1, args.length);
		calls.add(call);
	}

	/** The recorded calls of the given name, in order. */
	public List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] call : calls)
			if (call[0].equals(name))
				found.add(call);
		return found;
	}

	public void glActiveTexture(int a) {
		record("glActiveTexture", a);
	}

	public void glAlphaFunc(int a, float b) {
		record("glAlphaFunc", a, b);
	}

	public void glAlphaFuncx(int a, int b) {
		record("glAlphaFuncx", a, b);
	}

	public void glBindTexture(int a, int b) {
		record("glBindTexture", a, b);
	}

	public void glBlendFunc(int a, int b) {
		record("glBlendFunc", a, b);
	}

	public void glClear(int a) {
		record("glClear", a);
	}

	public void glClearColor(float a, float b, float c, float d) {
		record("glClearColor", a, b, c, d);
	}

	public void glClearColorx(int a, int b, int c, int d) {
		record("glClearColorx", a, b, c, d);
	}

	public void glClearDepthf(float a) {
		record("glClearDepthf", a);
	}

	public void glClearDepthx(int a) {
		record("glClearDepthx", a);
	}

	public void glClearStencil(int a) {
		record("glClearStencil", a);
	}

	public void glClientActiveTexture(int a) {
		record("glClientActiveTexture", a);
	}

	public void glColor4f(float a, float b, float c, float d) {
		record("glColor4f", a, b, c, d);
	}

	public void glColor4x(int a, int b, int c, int d) {
		record("glColor4x", a, b, c, d);
	}

	public void glColorMask(boolean a, boolean b, boolean c, boolean d) {
		record("glColorMask", a, b, c, d);
	}

	public void glColorPointer(int a, int b, int c, Buffer d) {
		record("glColorPointer", a, b, c, d);
	}

	public void glCompressedTexImage2D(int a, int b, int c, int d, int e, int f, int g, Buffer h) {
		record("glCompressedTexImage2D", a, b, c, d, e, f, g, h);
	}

	public void glCompressedTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {
		record("glCompressedTexSubImage2D", a, b, c, d, e, f, g, h, i);
	}

	public void glCopyTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h) {
		record("glCopyTexImage2D", a, b, c, d, e, f, g, h);
	}

	public void glCopyTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h) {
		record("glCopyTexSubImage2D", a, b, c, d, e, f, g, h);
	}

	public void glCullFace(int a) {
		record("glCullFace", a);
	}

	public void glDeleteTextures(int a, int[] b, int c) {
		record("glDeleteTextures", a, b, c);
	}

	public void glDeleteTextures(int a, IntBuffer b) {
		record("glDeleteTextures", a, b);
	}

	public void glDepthFunc(int a) {
		record("glDepthFunc", a);
	}

	public void glDepthMask(boolean a) {
		record("glDepthMask", a);
	}

	public void glDepthRangef(float a, float b) {
		record("glDepthRangef", a, b);
	}

	public void glDepthRangex(int a, int b) {
		record("glDepthRangex", a, b);
	}

	public void glDisable(int a) {
		record("glDisable", a);
	}

	public void glDisableClientState(int a) {
		record("glDisableClientState", a);
	}

	public void glDrawArrays(int a, int b, int c) {
		record("glDrawArrays", a, b, c);
	}

	public void glDrawElements(int a, int b, int c, Buffer d) {
		record("glDrawElements", a, b, c, d);
	}

	public void glEnable(int a) {
		record("glEnable", a);
	}

	public void glEnableClientState(int a) {
		record("glEnableClientState", a);
	}

	public void glFinish() {
		record("glFinish");
	}

	public void glFlush() {
		record("glFlush");
	}

	public void glFogf(int a, float b) {
		record("glFogf", a, b);
	}

	public void glFogfv(int a, float[] b, int c) {
		record("glFogfv", a, b, c);
	}

	public void glFogfv(int a, FloatBuffer b) {
		record("glFogfv", a, b);
	}

	public void glFogx(int a, int b) {
		record("glFogx", a, b);
	}

	public void glFogxv(int a, int[] b, int c) {
		record("glFogxv", a, b, c);
	}

	public void glFogxv(int a, IntBuffer b) {
		record("glFogxv", a, b);
	}

	public void glFrontFace(int a) {
		record("glFrontFace", a);
	}

	public void glFrustumf(float a, float b, float c, float d, float e, float f) {
		record("glFrustumf", a, b, c, d, e, f);
	}

	public void glFrustumx(int a, int b, int c, int d, int e, int f) {
		record("glFrustumx", a, b, c, d, e, f);
	}

	public void glGenTextures(int a, int[] b, int c) {
		record("glGenTextures", a, b, c);
		for (int i = 0; i < a; i++) b[c + i] = ++lastName;
	}

	public void glGenTextures(int a, IntBuffer b) {
		record("glGenTextures", a, b);
		for (int i = 0; i < a; i++) b.put(b.position() + i, ++lastName);
	}

	public int glGetError() {
		record("glGetError");
		return GL_NO_ERROR;
	}

	public void glGetIntegerv(int a, int[] b, int c) {
		record("glGetIntegerv", a, b, c);
	}

	public void glGetIntegerv(int a, IntBuffer b) {
		record("glGetIntegerv", a, b);
	}

	public String glGetString(int a) {
		record("glGetString", a);
		return null;
	}

	public void glHint(int a, int b) {
		record("glHint", a, b);
	}

	public void glLightModelf(int a, float b) {
		record("glLightModelf", a, b);
	}

	public void glLightModelfv(int a, float[] b, int c) {
		record("glLightModelfv", a, b, c);
	}

	public void glLightModelfv(int a, FloatBuffer b) {
		record("glLightModelfv", a, b);
	}

	public void glLightModelx(int a, int b) {
		record("glLightModelx", a, b);
	}

	public void glLightModelxv(int a, int[] b, int c) {
		record("glLightModelxv", a, b, c);
	}

	public void glLightModelxv(int a, IntBuffer b) {
		record("glLightModelxv", a, b);
	}

	public void glLightf(int a, int b, float c) {
		record("glLightf", a, b, c);
	}

	public void glLightfv(int a, int b, float[] c, int d) {
		record("glLightfv", a, b, c, d);
	}

	public void glLightfv(int a, int b, FloatBuffer c) {
		record("glLightfv", a, b, c);
	}

	public void glLightx(int a, int b, int c) {
		record("glLightx", a, b, c);
	}

	public void glLightxv(int a, int b, int[] c, int d) {
		record("glLightxv", a, b, c, d);
	}

	public void glLightxv(int a, int b, IntBuffer c) {
		record("glLightxv", a, b, c);
	}

	public void glLineWidth(float a) {
		record("glLineWidth", a);
	}

	public void glLineWidthx(int a) {
		record("glLineWidthx", a);
	}

	public void glLoadIdentity() {
		record("glLoadIdentity");
	}

	public void glLoadMatrixf(float[] a, int b) {
		record("glLoadMatrixf", a, b);
	}

	public void glLoadMatrixf(FloatBuffer a) {
		record("glLoadMatrixf", a);
	}

	public void glLoadMatrixx(int[] a, int b) {
		record("glLoadMatrixx", a, b);
	}

	public void glLoadMatrixx(IntBuffer a) {
		record("glLoadMatrixx", a);
	}

	public void glLogicOp(int a) {
		record("glLogicOp", a);
	}

	public void glMaterialf(int a, int b, float c) {
		record("glMaterialf", a, b, c);
	}

	public void glMaterialfv(int a, int b, float[] c, int d) {
		record("glMaterialfv", a, b, c, d);
	}

	public void glMaterialfv(int a, int b, FloatBuffer c) {
		record("glMaterialfv", a, b, c);
	}

	public void glMaterialx(int a, int b, int c) {
		record("glMaterialx", a, b, c);
	}

	public void glMaterialxv(int a, int b, int[] c, int d) {
		record("glMaterialxv", a, b, c, d);
	}

	public void glMaterialxv(int a, int b, IntBuffer c) {
		record("glMaterialxv", a, b, c);
	}

	public void glMatrixMode(int a) {
		record("glMatrixMode", a);
	}

	public void glMultMatrixf(float[] a, int b) {
		record("glMultMatrixf", a, b);
	}

	public void glMultMatrixf(FloatBuffer a) {
		record("glMultMatrixf", a);
	}

	public void glMultMatrixx(int[] a, int b) {
		record("glMultMatrixx", a, b);
	}

	public void glMultMatrixx(IntBuffer a) {
		record("glMultMatrixx", a);
	}

	public void glMultiTexCoord4f(int a, float b, float c, float d, float e) {
		record("glMultiTexCoord4f", a, b, c, d, e);
	}

	public void glMultiTexCoord4x(int a, int b, int c, int d, int e) {
		record("glMultiTexCoord4x", a, b, c, d, e);
	}

	public void glNormal3f(float a, float b, float c) {
		record("glNormal3f", a, b, c);
	}

	public void glNormal3x(int a, int b, int c) {
		record("glNormal3x", a, b, c);
	}

	public void glNormalPointer(int a, int b, Buffer c) {
		record("glNormalPointer", a, b, c);
	}

	public void glOrthof(float a, float b, float c, float d, float e, float f) {
		record("glOrthof", a, b, c, d, e, f);
	}

	public void glOrthox(int a, int b, int c, int d, int e, int f) {
		record("glOrthox", a, b, c, d, e, f);
	}

	public void glPixelStorei(int a, int b) {
		record("glPixelStorei", a, b);
	}

	public void glPointSize(float a) {
		record("glPointSize", a);
	}

	public void glPointSizex(int a) {
		record("glPointSizex", a);
	}

	public void glPolygonOffset(float a, float b) {
		record("glPolygonOffset", a, b);
	}

	public void glPolygonOffsetx(int a, int b) {
		record("glPolygonOffsetx", a, b);
	}

	public void glPopMatrix() {
		record("glPopMatrix");
	}

	public void glPushMatrix() {
		record("glPushMatrix");
	}

	public void glReadPixels(int a, int b, int c, int d, int e, int f, Buffer g) {
		record("glReadPixels", a, b, c, d, e, f, g);
	}

	public void glRotatef(float a, float b, float c, float d) {
		record("glRotatef", a, b, c, d);
	}

	public void glRotatex(int a, int b, int c, int d) {
		record("glRotatex", a, b, c, d);
	}

	public void glSampleCoverage(float a, boolean b) {
		record("glSampleCoverage", a, b);
	}

	public void glSampleCoveragex(int a, boolean b) {
		record("glSampleCoveragex", a, b);
	}

	public void glScalef(float a, float b, float c) {
		record("glScalef", a, b, c);
	}

	public void glScalex(int a, int b, int c) {
		record("glScalex", a, b, c);
	}

	public void glScissor(int a, int b, int c, int d) {
		record("glScissor", a, b, c, d);
	}

	public void glShadeModel(int a) {
		record("glShadeModel", a);
	}

	public void glStencilFunc(int a, int b, int c) {
		record("glStencilFunc", a, b, c);
	}

	public void glStencilMask(int a) {
		record("glStencilMask", a);
	}

	public void glStencilOp(int a, int b, int c) {
		record("glStencilOp", a, b, c);
	}

	public void glTexCoordPointer(int a, int b, int c, Buffer d) {
		record("glTexCoordPointer", a, b, c, d);
	}

	public void glTexEnvf(int a, int b, float c) {
		record("glTexEnvf", a, b, c);
	}

	public void glTexEnvfv(int a, int b, float[] c, int d) {
		record("glTexEnvfv", a, b, c, d);
	}

	public void glTexEnvfv(int a, int b, FloatBuffer c) {
		record("glTexEnvfv", a, b, c);
	}

	public void glTexEnvx(int a, int b, int c) {
		record("glTexEnvx", a, b, c);
	}

	public void glTexEnvxv(int a, int b, int[] c, int d) {
		record("glTexEnvxv", a, b, c, d);
	}

	public void glTexEnvxv(int a, int b, IntBuffer c) {
		record("glTexEnvxv", a, b, c);
	}

	public void glTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {
		record("glTexImage2D", a, b, c, d, e, f, g, h, i);
	}

	public void glTexParameterf(int a, int b, float c) {
		record("glTexParameterf", a, b, c);
	}

	public void glTexParameterx(int a, int b, int c) {
		record("glTexParameterx", a, b, c);
	}

	public void glTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {
		record("glTexSubImage2D", a, b, c, d, e, f, g, h, i);
	}

	public void glTranslatef(float a, float b, float c) {
		record("glTranslatef", a, b, c);
	}

	public void glTranslatex(int a, int b, int c) {
		record("glTranslatex", a, b, c);
	}

	public void glVertexPointer(int a, int b, int c, Buffer d) {
		record("glVertexPointer", a, b, c, d);
	}

	public void glViewport(int a, int b, int c, int d) {
		record("glViewport", a, b, c, d);
	}
}
