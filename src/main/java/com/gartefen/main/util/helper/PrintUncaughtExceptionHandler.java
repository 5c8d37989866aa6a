/*
 * Logs the thread name, thread id and dumped throwable of an uncaught exception, then ends the
 * process.
 */
package com.gartefen.main.util.helper;

import java.util.Locale;

import xyz.truenight.utils.log.Dumper;
import xyz.truenight.utils.log.Tracer;

public class PrintUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Tracer.e(String.format(Locale.US, "\nFATAL EXCEPTION: %s(%d) \n%s", thread.getName(),
					thread.getId(), Dumper.dump(ex)));
		} catch (Exception e) {
		}
		// Runs even when logging throws, so the process exits with status 1.
		System.exit(1);
	}

}
