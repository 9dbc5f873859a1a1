/*
 * Loads a plug-in archive into its own class loader and reaches into it by reflection. The
 * constructor resolves the path under the work directory and builds a DexClassLoader. loadInstance
 * loads a class, picks a constructor by the arguments' runtime types and instantiates it, and
 * invokeMethod then calls methods on that instance by name.
 */
package com.baidu.xlife.engine.plugin;

import android.content.Context;

import com.baidu.xlife.LifeException;
import com.baidu.xlife.upgrade.ResourceUtil;
import com.baidu.xlife.utils.FileUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class PluginLoader {

    private static final ILogger logger = LoggerFactory.getLogger("engine.plugin", "PluginLoader");
    private ClassLoader classLoader;
    private Context context;
    private String dexPath;

    public PluginLoader(Context context, String dexPath) {
        this.context = context;
        this.dexPath = dexPath;

        loadDexClasses();
    }
    

    /**
     * Maps arguments to parameter types for getConstructor. Any Context becomes Context.class, so
     * constructors declared with Context match its subclasses; every other argument uses its exact
     * runtime class. No arguments yields null, which selects the no-arg constructor, and a null
     * argument throws NullPointerException.
     */
    private static Class<?>[] classesOf(Object... param) {
        Class<?>[] classes = null;
        if (param != null && param.length != 0) {
            classes = new Class<?>[param.length];
            int i = 0;
            for (Object o : param) {
                if(o instanceof Context) {
                    classes[i++] = Context.class;
                }else {
                    classes[i++] = o.getClass();
                }
            }
        }
        return classes;
     }
    
    public Object invokeMethod(Object instance, String methodName, Object... args)
            throws LifeException {
        Method method = null;
        try {
            // Takes the first declared method with the name, ignoring parameter types and
            // inherited methods. A missing method or a null instance is logged and yields null
            // rather than an exception.
            Method[] methods = instance.getClass().getDeclaredMethods();
            for (Method m: methods)
            {
                if (m.getName().equals(methodName)) {
                    method = m;
                    break;
                }
            }
        } catch (Throwable e) {
            logger.e("search method " + methodName + "failed:", e);
        }
       
        Object result = null;
        if (method != null) {
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            try {
                // Empty varargs arrive as an empty array, which invoke accepts for no-arg methods.
                if (args != null) {
                    result = method.invoke(instance, args);
                } else {
                    result = method.invoke(instance);
                }
            } catch (Throwable e) {
                logger.e("invoke method " + methodName + "failed:", e);
                // Any failure inside the call, including an exception thrown by the plug-in
                // itself, surfaces wrapped in a LifeException.
                throw new LifeException(e);
            }
        }
        return result;
    }

    public Object loadInstance(String clsName, Object... param) {
        Object mObject = null;
        try {
            Class<?> cls;
            try {
                // If loadDexClasses failed, classLoader is null; the resulting exception is logged
                // by the outer catch and null is returned.
                cls = classLoader.loadClass(clsName);
            } catch (ClassNotFoundException noDex) {
                // No dex runtime (the JVM): the plug-in jar holds class files.
                classLoader = new URLClassLoader(new URL[] {new File(dexPath).toURI().toURL()}, context.getClassLoader());
                // The replacement loader is kept, so later loads use it too.
                cls = classLoader.loadClass(clsName);
            }
            Constructor<?> constructor = null;
            Class<?>[] clsArray = classesOf(param);
            if (clsArray != null) {
                constructor = cls.getConstructor(clsArray);
            }else {
                constructor = cls.getConstructor();
            }
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            mObject = constructor.newInstance(param);
            logger.d("class loaded:" + clsName);
        } catch (Exception ex) {
            logger.e("loadClass failed:" + clsName, ex);
        }
        return mObject;
    }

    public void loadDexClasses() {
        try {
            final String workDir = ResourceUtil.getWorkDir(context);
            // Relative paths are joined onto the work directory; paths already under it are used
            // as they are.
            if (!dexPath.startsWith(workDir)) {
                dexPath = FileUtil.mergePath(workDir, dexPath);
            }

            File file = new File(dexPath);
            String path = file.getAbsolutePath();

            logger.d("dexPath:" + path);
            // An empty or missing file is only logged, and the loader is still built.
            if (file.length() == 0) {
                logger.e("file is empty:" + dexPath);
            }

            // Optimized output goes into the archive's own directory.
            String dexOutputDir = file.getParent();
            classLoader = new DexClassLoader(path, dexOutputDir, null, context.getClassLoader());
            
        } catch (Exception exception) {
            logger.e("Load jar file error:" + dexPath, exception);
        }
    }

}
