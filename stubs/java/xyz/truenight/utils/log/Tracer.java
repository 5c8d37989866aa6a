/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: logs a message together
 * with the place in the code that logged it.
 */
package xyz.truenight.utils.log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Each entry is tagged with the calling class and prefixed with the calling method and line, so
 * print() alone marks that a line was reached. Writes through {@link Log}; nothing is written
 * while disabled.
 */
public final class Tracer {

    private static volatile boolean sEnable = true;
    private static volatile Method sDumper;

    private Tracer() {
    }

    public static void setEnable(boolean enable) {
        sEnable = enable || Boolean.getBoolean("log.all");
    }

    /**
     * The class whose static String method(Object) turns objects given to print into text;
     * Dumper's by default.
     */
    public static void setDumper(Class<?> dumper) {
        sDumper = findDumpMethod(dumper);
    }

    /**
     * Options for one entry.
     */
    public static Config config() {
        return new Config();
    }

    public static void print() {
        new Config().print();
    }

    public static void print(String message) {
        new Config().print(message);
    }

    public static void w(String message) {
        new Config().logLevel(Log.LogLevel.W).print(message);
    }

    public static void e(String message) {
        new Config().logLevel(Log.LogLevel.E).print(message);
    }

    public static void e(Throwable throwable) {
        new Config().logLevel(Log.LogLevel.E).print(throwable);
    }

    private static Method findDumpMethod(Class<?> dumper) {
        Method found = null;
        for (Method method : dumper.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && parameters.length == 1
                    && parameters[0] == Object.class && method.getReturnType() == String.class) {
                if (found == null || method.getName().equals("dump")) {
                    found = method;
                }
            }
        }
        if (found == null) {
            throw new IllegalArgumentException(dumper + " has no static String method(Object)");
        }
        return found;
    }

    /**
     * Builder for one entry: level (D by default), thread name, stack depth and dumper.
     */
    public static class Config {
        private Log.LogLevel mLevel = Log.LogLevel.D;
        private boolean mThreadInfo;
        private int mDepth;
        private Method mDumper = sDumper;

        Config() {
        }

        /**
         * Adds the current thread's name and id.
         */
        public Config threadInfo() {
            mThreadInfo = true;
            return this;
        }

        public Config logLevel(Log.LogLevel level) {
            mLevel = level;
            return this;
        }

        /**
         * Adds this many frames of the caller's stack.
         */
        public Config depth(int depth) {
            mDepth = depth;
            return this;
        }

        /**
         * Dumps objects with this class instead of the one set by setDumper.
         */
        public Config dump(Class<?> dumper) {
            mDumper = findDumpMethod(dumper);
            return this;
        }

        public void print() {
            write("");
        }

        /**
         * Strings are written as they are; other objects go through the dumper.
         */
        public void print(Object object) {
            if (object instanceof String) {
                write((String) object);
            } else {
                write(dumpObject(object));
            }
        }

        private String dumpObject(Object object) {
            if (mDumper != null && !(object instanceof Throwable)) {
                try {
                    return (String) mDumper.invoke(null, object);
                } catch (Exception e) {
                    return Dumper.dump(object) + " (dumper failed: " + e + ")";
                }
            }
            return Dumper.dump(object);
        }

        private void write(String message) {
            if (!sEnable) {
                return;
            }
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int index = callerIndex(stack);
            String tag = "Tracer";
            StringBuilder text = new StringBuilder();
            if (index >= 0) {
                StackTraceElement caller = stack[index];
                String className = caller.getClassName();
                tag = className.substring(className.lastIndexOf('.') + 1);
                text.append(caller.getMethodName()).append('(').append(caller.getFileName())
                        .append(':').append(caller.getLineNumber()).append(')');
            }
            if (mThreadInfo) {
                Thread thread = Thread.currentThread();
                text.append(" [thread ").append(thread.getName()).append(" #").append(thread.getId()).append(']');
            }
            if (!message.isEmpty()) {
                text.append(' ').append(message);
            }
            if (index >= 0) {
                for (int i = 1; i <= mDepth && index + i < stack.length; i++) {
                    text.append("\n    at ").append(stack[index + i]);
                }
            }
            Log.println(mLevel, tag, text.toString(), null);
        }

        /**
         * The first frame outside this class and the thread machinery.
         */
        private static int callerIndex(StackTraceElement[] stack) {
            for (int i = 0; i < stack.length; i++) {
                String name = stack[i].getClassName();
                if (!name.startsWith(Tracer.class.getName()) && !name.equals(Thread.class.getName())
                        && !name.startsWith("dalvik.system.VMStack")) {
                    return i;
                }
            }
            return -1;
        }
    }
}
