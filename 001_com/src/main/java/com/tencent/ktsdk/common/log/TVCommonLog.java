/*
 * Routes tagged log calls either to the native logging module from the pilog library or to
 * android.util.Log, and filters each by a numeric threshold where higher numbers are more verbose.
 * The library is loaded once in the static block; if that fails, logClose is set and the level
 * methods fall back to android.util.Log. initLog builds the module's config table, with a console
 * sink in debug mode and a rotating file sink. It keeps the table in sConfig so setRelease can
 * re-initialise with a console added. Until initLog succeeds, calls still go to android.util.Log.
 */
package com.tencent.ktsdk.common.log;

import android.util.Log;

import java.io.File;

import vspi.ITable;

public final class TVCommonLog {
	
	private static final int NOT_SUPPORT = -1;
	public static String GLOABLE_TAG = "UniSDKLog";
	private static boolean isLogInitialize = false;

	// Log大小
	private static int fileDebugMaxSize = 10* 1024 * 1024;
	private static int fileReleaseMaxSize = 2 * 1024 * 1024;
	private static int memoryMaxSize = 2 * 1024 * 1024;
	private static int releasefileCount = 2;

	private TVCommonLog() {
	}

	/**
	 * Takes effect only for a later initLog, which reads these sizes into the config table.
	 */
	public static void resetDefaultSize(int debugSize, int releaseSize, int memorySize) {
		fileDebugMaxSize = debugSize;
		fileReleaseMaxSize = releaseSize;
		memoryMaxSize = memorySize;
	}

	public static boolean isInit() {
		return isLogInitialize;
	}

	public static String getTag() {
		return GLOABLE_TAG;
	}

	private static boolean logClose = false;
	static {
		try {
			// A failed load sets logClose, which sends d, e, i, v and w to android.util.Log.
			System.loadLibrary("pilog");
			logClose = false;
		} catch (UnsatisfiedLinkError e) {
			logClose = true;
			Log.e(GLOABLE_TAG, "load pilog so failed.");
		}
	}
	
	public static void initLog(String path, String tag, boolean isDebug) {
		GLOABLE_TAG = tag;
		// m_release is set first because every isDebug() call below reads it.
		m_release = !isDebug;
		ITable config = ITable.create();
		config.setI32("global_level", LOG_DEBUG);
		config.setI64("memory_limit", memoryMaxSize);
		config.setI32("port", 10002);

		if (isDebug()) {
			ITable console = ITable.create();
			console.setI32("level", LOG_DEBUG);
			config.setTable("Console", console);
			sLogLevel = LOG_DEBUG;
		}

		ITable file = ITable.create();
		if (isDebug()) {
			file.setI32("level", LOG_DEBUG);
		} else {
			file.setI32("level", LOG_INFO);
		}
		// Debug mode allows 10 MiB per file and release mode 2 MiB, with two files kept.
		file.setI64("file_size", isDebug() ? fileDebugMaxSize : fileReleaseMaxSize);
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Read, write and execute are set for the owner; nothing is granted to others.
		dir.setReadable(true, true);
		dir.setWritable(true, true);
		dir.setExecutable(true, true);
		path = dir.getAbsolutePath();
		file.setString("path", path);
		file.setI32("file_count", releasefileCount);

		config.setTable("RobinFile", file);
		sConfig = config;
		
		Log.i(GLOABLE_TAG, "initialize log moduel. path = " + path);
		// isLogInitialize stays false on failure, which keeps d, e, i, v and w writing through
		// android.util.Log.
		if (!vspi.Log.initLogMod(config, 2 * 1024 * 1024, 0)) {
			Log.i(GLOABLE_TAG, "unable to initialize log moduel. isLogInitialize = " + isLogInitialize);
		} else {
			isLogInitialize = true;
			Log.i(GLOABLE_TAG, "initialize log moduel. isLogInitialize = " + isLogInitialize);
		}
	}

	private static boolean m_release = true;
	private static ITable sConfig;

	public static boolean isDebug() {
		return m_release == false;
	}

	public static int stopLog() {
		return NOT_SUPPORT;
	}

	/**
	 * Log档打印级别定义，只有启用这个级别才会打印Log档
	 */
	private static int LOG_DISABLED = 0;
	private static int LOG_ERROR = 10;
	private static int LOG_WARNING = 20;
	private static int LOG_SYSTEM = 30;
	private static int LOG_INFO = 40;
	private static int LOG_DEBUG = 50;
	private static int LOG_VERBOSE = 60;
	/**
	 * A message is printed when this threshold is at least its level: at 40 (info), e(10), w(20)
	 * and i(40) print while d(50) and v(60) are skipped.
	 */
	private static int sLogLevel = LOG_INFO;
	
	public static void setRelease(boolean release) {
		m_release = release;	
		if (isDebug()) {
			ITable console = ITable.create();
			console.setI32("level", LOG_DEBUG);
			ITable config = sConfig != null ? sConfig : ITable.create();
			config.setTable("Console", console);
			vspi.Log.initLogMod(config, 2 * 1024 * 1024, 0);
			sLogLevel = LOG_DEBUG;
		} else {
			sLogLevel = LOG_INFO;
		}
	}

	/**
	 * Returns 0 when the message passes the threshold and the library is in use; it returns -1
	 * when filtered out and also when logClose routed it to android.util.Log. The e, v, i and w
	 * variants return the same way.
	 */
	public static int d(String tag, String msg) {
		int ret = NOT_SUPPORT;
		if (sLogLevel >= LOG_DEBUG) { 
			if (logClose) {
				Log.d(tag, msg);
			} else {
				if (!isLogInitialize) {
					Log.d(tag, msg);
				} else {
					vspi.Log.printMessage(null, 0, LOG_DEBUG, tag, msg);
				}
				ret = 0;
			}
		}
		return ret;
	}

	public static int e(String tag, String msg) {
		int ret = NOT_SUPPORT;
		if (sLogLevel >= LOG_ERROR) {
			if (logClose) {
				Log.e(tag, msg);
			} else {
				if (!isLogInitialize) {
					Log.e(tag, msg);
				} else {
					vspi.Log.printMessage(null, 0, LOG_ERROR, tag, msg);
				}
				ret = 0;
			}
		}
		return ret;
	}

	public static int e(String tag, Throwable tr) {
		int ret = NOT_SUPPORT;
		if (sLogLevel >= LOG_ERROR) {
			// With a null Throwable nothing is logged and -1 is returned.
			if (tr != null) {
				ret = e(tag, Log.getStackTraceString(tr));
			}
		}
		return ret;
	}

	public static int e(String tag, String msg, Throwable tr) {
		int ret = NOT_SUPPORT;
		if (sLogLevel >= LOG_ERROR) { 
			// Nothing is logged when tr is null, even though msg is present.
			if (tr != null) {
				ret = e(tag, msg + '\n' + Log.getStackTraceString(tr));
			}
		}
		return ret;
	}

	public static int v(String tag, String msg) {
		int ret = NOT_SUPPORT;
		if (sLogLevel >= LOG_VERBOSE) { 
			if (logClose) {
				Log.v(tag, msg);
			} else {
				if (!isLogInitialize) {
					Log.v(tag, msg);
				} else {
					vspi.Log.printMessage(null, 0, LOG_VERBOSE, tag, msg);
				}
				ret = 0;
			}
		}
		return ret;
	}

	public static int i(String tag, String msg) {
		int ret = NOT_SUPPORT;
		if (sLogLevel >= LOG_INFO) {
			if (logClose) {
				Log.i(tag, msg);
			} else {
				if (!isLogInitialize) {
					Log.i(tag, msg);
				} else {
					vspi.Log.printMessage(null, 0, LOG_INFO, tag, msg);
				}
				ret = 0;
			}
		}
		return ret;
	}
	
	public static int w(String tag, String msg) {
		int ret = NOT_SUPPORT;
		if (sLogLevel >= LOG_WARNING) {
			if (logClose) {
				Log.w(tag, msg);
			} else {
				if (!isLogInitialize) {
					Log.w(tag, msg);
				} else {
					vspi.Log.printMessage(null, 0, LOG_WARNING, tag, msg);
				}
				ret = 0;
			}
			
		}
		return ret;
	}
	
	/**
	 * Before initLog succeeds the call is ignored and the current threshold is kept; it still
	 * returns 0.
	 */
	public static int setLevel(int level) {
		if (isLogInitialize) {
			sLogLevel = level;
			vspi.Log.setLevel(level);
		}
		return 0;
	}
	
	public static void setLogClose(boolean isLogClose) {
		logClose = isLogClose;
		TVCommonLog.i("TVCommonLog", "setLogClose, isClose: " + logClose);
	}
	
	public static native int setLevelNative(int level);
}
