/*
 * Captures the system log into a LogQueue and writes a queue out to a text file. getPreLogQueue
 * fills the queue and lets its size limit drop the oldest lines. saveLogToFile drains the queue,
 * so a queue passed through both methods ends empty.
 */
package com.tencent.ktsdk.common.log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LogcatProxy {
	
	public static final String TAG = LogcatProxy.class.getSimpleName();
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	public static final String LOGCAT_COMMAND = "logcat";
	public static final String LOGCAT_FORMAT_SET_OPTION = "-v";
	public static final String LOGCAT_THREADTIME_FORMAT = "threadtime";
	public static final String LOGCAT_ONLY_BEFORE_OPTION = "-d";
	public static final String LOGCAT_CLEAR_BEFORE_OPTION = "-c";
	
	public static LogQueue getPreLogQueue(LogQueue logQueue) {
		try {
			ArrayList<String> cmdline = new ArrayList<String>();
			cmdline.add(LOGCAT_COMMAND);
			cmdline.add(LOGCAT_FORMAT_SET_OPTION);
			cmdline.add(LOGCAT_THREADTIME_FORMAT);
			cmdline.add(LOGCAT_ONLY_BEFORE_OPTION);
			// logcat -v threadtime -d prints the current log buffer with thread and time columns
			// and then exits, so the read loop below ends at its end of stream.
			Process process = Runtime.getRuntime().exec(cmdline.toArray(new String[cmdline.size()]));
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(process.getInputStream()));

			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				logQueue.enqueue(line);
			}
			bufferedReader.close();
			process.destroy();
		} catch (IOException e) {
			TVCommonLog.e("TAG getLog failed", e.toString());
		}
		return logQueue;
	}
	
	public static void saveLogToFile(LogQueue logQueue, String fileName) {
		File logFile = new File(fileName);

		BufferedWriter bufWriter = null;
		try {
			// Missing parent directories are created before the file; an existing file is
			// overwritten, since FileWriter is opened without append.
			if(!logFile.exists()){
				File dir = logFile.getParentFile();
				if(!dir.exists()) {
					dir.mkdirs();
				}
				logFile.createNewFile();
			}
			bufWriter = new BufferedWriter(new FileWriter(logFile));
			TVCommonLog.i(TAG, "logQueue.getSize()="+logQueue.getSize()+", logQueue.getCount()="+logQueue.getCount());
			while(true) {
				// dequeue takes from the oldest end, so lines are written in the order logcat
				// produced them.
				String log = logQueue.dequeue();
				if(log == null) {
					break;
				} else {
					bufWriter.write(log);
					bufWriter.write(LINE_SEPARATOR);
				}
			}
			bufWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(bufWriter != null) {
					bufWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
