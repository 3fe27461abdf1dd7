/*
 * Adapts a player SDK video view to the KTTV view interface, forwarding display, sizing, frame
 * drawing and rotation calls to the wrapped view. Caller callbacks are wrapped in player callbacks
 * and remembered in callbackList, so adding the same caller callback again reuses its wrapper, and
 * removing it hands the player the exact object it was given. The public mIVideoViewBase field is
 * what the proxy factory unwraps when it builds a media player for this view.
 */
package com.tencent.ktsdk.mediaplayer;

import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.Map;

public class KTTV_IVideoViewBaseInstance implements KTTV_IVideoViewBase {

	public IVideoViewBase mIVideoViewBase = null;
	// Maps each caller callback to the player callback that wraps it
	Map<Object, Object> callbackList = new HashMap<Object, Object>();
	
	public KTTV_IVideoViewBaseInstance(IVideoViewBase iVideoViewBase) {
		mIVideoViewBase = iVideoViewBase;
	}
	
	@Override
	public void addViewCallBack(final IVideoViewCallBack callBack) {
		// Keys are compared with equals and hashCode, so a callback already seen gets its stored
		// wrapper registered again rather than a second wrapper.
		if (callbackList.containsKey(callBack)) {
			this.mIVideoViewBase.addViewCallBack((IVideoViewBase.IVideoViewCallBack)callbackList.get(callBack));
		} else {
			IVideoViewBase.IVideoViewCallBack call = new IVideoViewBase.IVideoViewCallBack() {

				@Override
				public void onSurfaceDestory(SurfaceHolder surfaceHolder) {
					callBack.onSurfaceDestory(surfaceHolder);
				}

				@Override
				public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
					callBack.onSurfaceCreated(surfaceHolder);
				}

				@Override
				public void onSurfaceChanged(SurfaceHolder surfaceHolder) {
					callBack.onSurfaceChanged(surfaceHolder);
				}

				// Size reports from the player are not passed on; only the three surface events
				// reach the caller's callback.
				@Override
				public void onVideoViewSize(int viewWidth, int viewHeight,
						int videoWidth, int videoHeight) {
				}
				
			};
			
			callbackList.put(callBack, call);
			
			this.mIVideoViewBase.addViewCallBack(call);
		}
	}

	@Override
	public void removeViewCallBack(IVideoViewCallBack callBack) {
		if (callbackList.containsKey(callBack)) {
			// The map entry is kept after removal, so re-adding the same callback reuses this
			// wrapper; a callback that was never added is ignored.
			this.mIVideoViewBase.removeViewCallBack((IVideoViewBase.IVideoViewCallBack)callbackList.get(callBack));
		}
		
	}

	@Override
	public boolean isSurfaceReady() {
		return this.mIVideoViewBase.isSurfaceReady();
	}

	@Override
	public void chooseDisplayView(int type) throws Exception {
		this.mIVideoViewBase.chooseDisplayView(type);
	}

	@Override
	public void setFixedSize(int width, int height) {
		this.mIVideoViewBase.setFixedSize(width, height);
	}

	@Override
	public void setXYaxis(int xYaxis) {
		this.mIVideoViewBase.setXYaxis(xYaxis);
	}

	@Override
	public void setScaleParam(int axis, int dis, float scaleRate) {
		this.mIVideoViewBase.setScaleParam(axis, dis, scaleRate);
	}

	@Override
	public View getCurrentDisplayView() {
		return this.mIVideoViewBase.getCurrentDisplayView();
	}

	@Override
	public Object getRenderObject() {
		return this.mIVideoViewBase.getRenderObject();
	}

	@Override
	public int getViewWidth() {
		return this.mIVideoViewBase.getViewWidth();
	}

	@Override
	public int getViewHeight() {
		return this.mIVideoViewBase.getViewHeight();
	}

	@Override
	public void drawFrame(byte[] ydata, byte[] udata, byte[] vdata, int width, int height, int outputwidth, int outputheight, float rotateDegree, boolean isAnti) {
		// Any exception from the wrapped view is logged and swallowed, so a failed frame draw
		// never reaches the caller.
		try {
			this.mIVideoViewBase.drawFrame(ydata, udata, vdata, width, height, outputwidth, outputheight,  rotateDegree,  isAnti);
		} catch(Exception ex) {
			TVCommonLog.e("KTTV_IVideoViewBaseInstance", "### drawFrame, ex: " + ex.toString());
		}
	}
	
	@Override
	public void resetView() {
		this.mIVideoViewBase.resetView();
	}

	@Override
	public void setSubtitleString(String subtitleString) {
		this.mIVideoViewBase.setSubtitleString(subtitleString);
	}

	@Override
	public String getSeriableNO() {
		return this.mIVideoViewBase.getSeriableNO();
	}

	@Override
	public View translateView() {
		// Returns the wrapped object itself cast to View. A wrapped object that is not a View
		// throws ClassCastException, and when no view is wrapped the method returns null.
		if (this.mIVideoViewBase != null) {
			return (View)this.mIVideoViewBase;
		} else {
			return null;
		}
		
	}

	@Override
	public void doRotate(float x, float y, float z) {
		mIVideoViewBase.doRotate(x, y, z);
	}
	
}
