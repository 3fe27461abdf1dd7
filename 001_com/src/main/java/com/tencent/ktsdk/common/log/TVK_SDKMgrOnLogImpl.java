/*
 * Adapts the media player SDK's log listener callbacks to TVCommonLog, so player messages pass the
 * same level threshold and sink selection and return the same status codes.
 */
package com.tencent.ktsdk.common.log;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

public class TVK_SDKMgrOnLogImpl implements TVK_SDKMgr.OnLogListener {

	@Override
	public int w(String tag, String msg) {
		return TVCommonLog.w(tag, msg);
	}

	@Override
	public int v(String tag, String msg) {
		return TVCommonLog.v(tag, msg);
	}

	@Override
	public int i(String tag, String msg) {
		return TVCommonLog.i(tag, msg);
	}

	@Override
	public int e(String tag, String msg) {
		return TVCommonLog.e(tag, msg);
	}

	@Override
	public int d(String tag, String msg) {
		return TVCommonLog.d(tag, msg);
	}
}
