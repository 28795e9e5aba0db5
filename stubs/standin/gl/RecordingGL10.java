// Stands in for the device's GL (javax.microedition.khronos.opengles.GL10), which Robolectric does
// not have: its GL10, gl, is a proxy that draws nothing, records every call it gets with its
// arguments in order, and hands out fresh texture names from glGenTextures.
package standin.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RecordingGL10 implements InvocationHandler {
	/** Each call as { name, arguments... }, in the order received. */
	public final List<Object[]> calls = new ArrayList<Object[]>();
	/** The GL10 to draw on. */
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	private int lastName = 0;

	/** The recorded calls of the given name, in order. */
	public List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] call : calls)
			if (call[0].equals(name))
				found.add(call);
		return found;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class)
			return method.invoke(this, args);
		Object[] call = new Object[args == null ? 1 : args.length + 1];
		call[0] = method.getName();
		if (args != null)
			System.arraycopy(args, 0, call, 1, args.length);
		calls.add(call);
		if (method.getName().equals("glGenTextures")) {
			int n = (Integer) args[0];
			for (int i = 0; i < n; i++) {
				if (args[1] instanceof int[])
					((int[]) args[1])[(Integer) args[2] + i] = ++lastName;
				else
					((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, ++lastName);
			}
		}
		Class<?> type = method.getReturnType();
		return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
	}
}
