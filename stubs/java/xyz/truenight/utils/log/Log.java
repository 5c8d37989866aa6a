/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: a switchable logger that
 * writes to android.util.Log and, with the full log set, to a file.
 */
package xyz.truenight.utils.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static logger in the shape of android.util.Log. Nothing is written while disabled.
 */
public final class Log {

    private static volatile boolean sEnable = true;
    private static volatile LogSet sLogSet = new LogSet(Collections.<Printer>singletonList(new LogcatPrinter()));

    private Log() {
    }

    /**
     * Levels in rising order of severity, each with its android.util.Log priority.
     */
    public enum LogLevel {
        V(android.util.Log.VERBOSE),
        D(android.util.Log.DEBUG),
        I(android.util.Log.INFO),
        W(android.util.Log.WARN),
        E(android.util.Log.ERROR);

        final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    public static void setEnable(boolean enable) {
        sEnable = enable || Boolean.getBoolean("log.all");
    }

    /**
     * Replaces the outputs every message goes to.
     */
    public static void set(LogSet logSet) {
        sLogSet = logSet;
    }

    public static void d(String tag, String message) {
        println(LogLevel.D, tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        println(LogLevel.D, tag, message, throwable);
    }

    public static void i(String tag, String message) {
        println(LogLevel.I, tag, message, null);
    }

    public static void w(String tag, String message) {
        println(LogLevel.W, tag, message, null);
    }

    public static void w(String tag, Throwable throwable) {
        println(LogLevel.W, tag, null, throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        println(LogLevel.W, tag, message, throwable);
    }

    public static void e(String tag, Throwable throwable) {
        println(LogLevel.E, tag, null, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        println(LogLevel.E, tag, message, throwable);
    }

    /**
     * Writes one entry; the stack trace of the throwable, if any, follows the message.
     */
    static void println(LogLevel level, String tag, String message, Throwable throwable) {
        if (!sEnable) {
            return;
        }
        String text = message == null ? "" : message;
        if (throwable != null) {
            text = message == null ? stackTrace(throwable) : text + '\n' + stackTrace(throwable);
        }
        for (Printer printer : sLogSet.mPrinters) {
            printer.print(level, tag, text);
        }
    }

    static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    /**
     * One output for log entries.
     */
    interface Printer {
        void print(LogLevel level, String tag, String message);
    }

    static class LogcatPrinter implements Printer {
        @Override
        public void print(LogLevel level, String tag, String message) {
            android.util.Log.println(level.priority, tag, message);
        }
    }

    /**
     * Appends entries to a file; when it passes MAX_SIZE the file is moved to name.old and a new
     * one begun, so at most two files are kept.
     */
    static class FilePrinter implements Printer {
        private static final long MAX_SIZE = 1024 * 1024;

        private final File mFile;
        private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

        FilePrinter(File file) {
            mFile = file;
        }

        @Override
        public synchronized void print(LogLevel level, String tag, String message) {
            if (mFile.length() > MAX_SIZE) {
                File old = new File(mFile.getPath() + ".old");
                old.delete();
                mFile.renameTo(old);
            }
            Writer writer = null;
            try {
                writer = new FileWriter(mFile, true);
                writer.write(mFormat.format(new Date()) + ' ' + level.name() + '/' + tag + ": " + message + '\n');
            } catch (IOException e) {
                android.util.Log.w("Log", "log file not written", e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * The outputs log entries are written to.
     */
    public static class LogSet {
        final List<Printer> mPrinters;

        LogSet(List<Printer> printers) {
            mPrinters = printers;
        }

        /**
         * Logcat plus a file of that name in the app's files directory.
         */
        public static LogSet getFullLogSet(Context context, String fileName) {
            List<Printer> printers = new ArrayList<>();
            printers.add(new LogcatPrinter());
            printers.add(new FilePrinter(new File(context.getFilesDir(), fileName)));
            return new LogSet(printers);
        }
    }
}
