/*
 * Writes Android log lines tagged with the calling class and prefixed with the calling method,
 * both read from a new Throwable's stack trace. Each getLogger call returns a new instance, but
 * the debug switch is a static field. Calling configure on any instance therefore changes info and
 * debug output for all of them. Error and warn log regardless of the switch.
 */
package com.velrenix.android.txtm8.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class LogUtil{
	
	private static final String SEPARATOR = ", ";
	/**
	 * Starts true, so info and debug output appears until configure sets it from the app's
	 * debuggable flag.
	 */
	private static boolean DEBUG = true;
	
	private LogUtil(){
		
	}
	
	public static LogUtil getLogger(){
		return new LogUtil();
	}
	
	public void configure(Context context){
		DEBUG = isDebug(context);
	}
	
	public void error(Object... objects) {
		Throwable t = new Throwable();
		StackTraceElement[] elements = t.getStackTrace();
		// Index 0 is this method and index 1 is its direct caller, so a helper that wraps these
		// methods would be logged as the source instead of the real caller.
		String className = elements[1].getClassName();
		String methodName = elements[1].getMethodName();
		Log.e(className, new StringBuilder().append(methodName).append("[").append(getLogString(objects)).append("]").toString());
	}

	public void error(Throwable t) {
		Throwable tempThrowable = new Throwable();
		StackTraceElement[] elements = tempThrowable.getStackTrace();
		String className = elements[1].getClassName();
		String methodName = elements[1].getMethodName();
		Log.e(className, methodName, t);
	}

	public void warn(Object... objects) {
		Throwable t = new Throwable();
		StackTraceElement[] elements = t.getStackTrace();
		String className = elements[1].getClassName();
		String methodName = elements[1].getMethodName();
		Log.w(className, new StringBuilder().append(methodName).append("[").append(getLogString(objects)).append("]").toString());
	}
	
	public void warn(Throwable t) {
		Throwable tempThrowable = new Throwable();
		StackTraceElement[] elements = tempThrowable.getStackTrace();
		String className = elements[1].getClassName();
		String methodName = elements[1].getMethodName();
		Log.w(className, methodName, t);
	}

	public void info(Object... objects){
		if (DEBUG) {
			Throwable t = new Throwable();
			StackTraceElement[] elements = t.getStackTrace();
			String className = elements[1].getClassName();
			String methodName = elements[1].getMethodName();
			// Unlike the other levels, the info tag is prefixed with the thread name and a hash,
			// for example main#com.example.Foo.
			Log.i(new StringBuilder(Thread.currentThread().getName()).append("#").append(className).toString(), new StringBuilder().append(methodName).append("[").append(getLogString(objects)).append("]").toString());
		}
	}

	public void debug(Object... objects) {
		if (DEBUG) {
			Throwable t = new Throwable();
			StackTraceElement[] elements = t.getStackTrace();
			String className = elements[1].getClassName();
			String methodName = elements[1].getMethodName();
			Log.d(className, new StringBuilder().append(methodName).append("[").append(getLogString(objects)).append("]").toString());
		}
	}

	/**
	 * Joins the arguments with a comma and a space; null prints as null and no arguments gives an
	 * empty string, so info("a", 3) logs a, 3 inside the brackets.
	 */
	private String getLogString(Object... objects) {
		StringBuffer strBuffer = new StringBuffer();
		int length = objects.length;
		for (int i = 0; i < length; i++) {
			Object object = objects[i];
			strBuffer.append(object);
			if (i != length - 1) {
				strBuffer.append(SEPARATOR);
			}
		}
		return strBuffer.toString();
	}
	
	public static boolean isDebug(Context context){
		// True only when the FLAG_DEBUGGABLE bit is set in the application's flags.
		return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
}
