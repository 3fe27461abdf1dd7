/*
 * Holds text lines within a total character budget, evicting the oldest lines when a new one would
 * overflow it.
 */
package com.tencent.ktsdk.common.log;

import java.util.LinkedList;

public class LogQueue {
	
	public static int DEFAULT_QUEUE_MAX_SIZE = 512000;
	
	private LinkedList<String> mLogList = null;
	private int mSize = 0;
	private int mMaxSize = 0;
	
	public LogQueue(int size) {
		mLogList = new LinkedList<String>();
		mSize = 0;
		mMaxSize = (size > 0) ? size : DEFAULT_QUEUE_MAX_SIZE;
	}
	
	public LogQueue() {
		this(DEFAULT_QUEUE_MAX_SIZE);
	}
	
	public String enqueue(String log) {
		// A null line, or one longer than the whole budget, is rejected and null is returned.
		if(log == null || log.length() > mMaxSize) {
			log = null;
		} else {
			mSize += log.length();
			// Size is counted in characters. With max 10 and stored lines of length 4 (oldest) and
			// 3, adding a 5-char line gives 12, so the 4-char line is dropped and 8 remains.
			while(mSize > mMaxSize && !mLogList.isEmpty()) {
				dequeue(); //discard old log until the queue's capacity is large enough
			}
			mLogList.addFirst(log);
		}
		
		return log;
	}
	
	public String dequeue() {
		String log = null;
		if(!mLogList.isEmpty()) {
			log = mLogList.removeLast();
			mSize -= log.length();
		}
		
		return log;
	}
	
	public boolean isEmpty() {
		return mLogList.isEmpty();
	}
	
	public void clear() {
		if(!mLogList.isEmpty()) {
			mLogList.clear();
		}
		mSize = 0;
	}
	
	public int getCount() {
		return mLogList.size();
	}
	
	public int getSize() {
		return mSize;
	}
	
	/**
	 * The new limit is not applied to existing contents; it takes effect at the next enqueue.
	 */
	public void setMaxSize(int size) {
		mMaxSize = size;
	}
	
	public int getMaxSize() {
		return mMaxSize;
	}
}
