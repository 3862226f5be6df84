/*
 * Compiles one source string with the system Java compiler, capturing each class file in memory
 * instead of on disk, then defines those classes through a fresh class loader. compile returns a
 * map of class names to bytes that loadClass takes as input, so nested or extra classes from the
 * same source stay loadable together.
 */
package com.solvono.server.compiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles Java source held in a string in memory (javax.tools; needs a JDK at run time) and loads
 * the classes.
 */
public class JavaStringCompiler {

    private final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

    /**
     * Class name to byte code of each class the source defines.
     */
    public Map<String, byte[]> compile(String fileName, String source) {
        Map<String, ByteArrayOutputStream> outputs = new HashMap<>();
        StandardJavaFileManager std = compiler.getStandardFileManager(null, null, null);
        // Redirects output so each class file the compiler emits goes into an in-memory buffer
        // keyed by binary class name, e.g. pkg.Outer$Inner for a nested class.
        JavaFileManager manager = new ForwardingJavaFileManager<JavaFileManager>(std) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
                return new SimpleJavaFileObject(URI.create("string:///" + className.replace('.', '/') + kind.extension), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // The buffer is registered when its stream opens, so the map holds only
                        // the classes the compiler actually wrote.
                        outputs.put(className, bos);
                        return bos;
                    }
                };
            }
        };
        // The source URI should end in .java so the compiler treats it as a source file; a public
        // class in it must match fileName or compilation fails.
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///" + fileName), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        // the JVM's class path and that of the loader the program runs in (e.g. a launcher's URLClassLoader)
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        // Walks the context loader and each parent, adding the local file URLs of any
        // URLClassLoader, so source can compile against libraries the JVM's own class path lacks.
        for (ClassLoader cl = Thread.currentThread().getContextClassLoader(); cl != null; cl = cl.getParent()) {
            for (URL url : cl instanceof URLClassLoader ? ((URLClassLoader) cl).getURLs() : new URL[0]) {
                if ("file".equals(url.getProtocol())) {
                    classPath.append(File.pathSeparator).append(new File(URI.create(url.toString())).getPath());
                }
            }
        }
        // A null writer sends compiler messages to System.err; a null diagnostic listener keeps
        // the default reporting, and only this one source is compiled.
        Boolean ok = compiler.getTask(null, manager, null, Arrays.asList("-classpath", classPath.toString()),
                null, Arrays.asList(file)).call();
        // call returns a Boolean; anything but TRUE counts as failure and nothing partial is
        // returned.
        if (!Boolean.TRUE.equals(ok)) {
            throw new IllegalStateException("Compilation failed: " + fileName);
        }
        Map<String, byte[]> results = new HashMap<>();
        // Buffers are read only after the task has finished writing them.
        outputs.forEach((name, bos) -> results.put(name, bos.toByteArray()));
        return results;
    }

    /**
     * Loads a compiled class; the other classes of the map are found by the same loader.
     */
    public Class<?> loadClass(String name, Map<String, byte[]> classBytes) throws ClassNotFoundException {
        // A new loader on each call lets the same class name be defined again from fresh bytes,
        // while its parent, the context loader, resolves application classes.
        return new ClassLoader(Thread.currentThread().getContextClassLoader()) {
            @Override
            protected Class<?> findClass(String className) throws ClassNotFoundException {
                // Only names the parent cannot find reach findClass; a name absent from the map
                // falls to super.findClass, which throws ClassNotFoundException.
                byte[] buf = classBytes.get(className);
                if (buf == null) {
                    return super.findClass(className);
                }
                return defineClass(className, buf, 0, buf.length);
            }
        }.loadClass(name);
    }
}
