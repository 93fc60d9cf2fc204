/*
 * Builds a java.lang.reflect.Proxy implementing libGDX's GL20 and the platform GL10, whose handler
 * answers each GL call without drawing. One AtomicInteger per proxy numbers the created and
 * generated objects from 1, so ids never repeat within that proxy. Status queries report compile
 * and link success, the texture size query answers 4096, and any other call returns zero, false,
 * an empty string or null according to its return type.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Host stand-in for the GPU: a GL20 (and GL10) that draws nothing and reports success. Create and
 * gen calls hand out fresh ids, shaders compile and link, and programs have no active attributes
 * or uniforms.
 */
final class GpuStandIn {
    private GpuStandIn() {
    }

    static Object create() {
        final AtomicInteger ids = new AtomicInteger(1);
        return Proxy.newProxyInstance(GpuStandIn.class.getClassLoader(),
                new Class<?>[] {GL20.class, javax.microedition.khronos.opengles.GL10.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    Class<?> type = method.getReturnType();
                    if (method.getDeclaringClass() == Object.class) {
                        // Object methods are answered here so the proxy works in hash maps and
                        // prints: equality by identity, the identity hash, and a fixed string for
                        // toString.
                        return name.equals("equals") ? proxy == args[0]
                                : name.equals("hashCode") ? (Object) System.identityHashCode(proxy) : "GpuStandIn";
                    }
                    if (name.startsWith("glGen") || name.startsWith("glCreate")) {
                        // Single-id forms such as glCreateShader return one id. The buffer forms
                        // (count, buffer) write count ids from the buffer's position with absolute
                        // puts, leaving the position unmoved: a count of 2 with the counter at 5
                        // writes 5 and 6 and leaves the counter at 7.
                        if (type == int.class) {
                            return ids.getAndIncrement();
                        }
                        IntBuffer buffer = (IntBuffer) args[args.length - 1];
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            buffer.put(buffer.position() + i, ids.getAndIncrement());
                        }
                        return null;
                    }
                    // Only GL_COMPILE_STATUS and GL_LINK_STATUS read 1; every other pname,
                    // including the active attribute and uniform counts, reads 0.
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                        int pname = (Integer) args[1];
                        ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                        return null;
                    }
                    if (name.equals("glGetIntegerv") && args[1] instanceof IntBuffer) {
                        ((IntBuffer) args[1]).put(0, (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                        return null;
                    }
                    if (type == String.class) {
                        return name.equals("glGetString") ? "OpenGL ES 2.0 stand-in" : "";
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == float.class) {
                        return 0f;
                    }
                    return null;
                });
    }
}
