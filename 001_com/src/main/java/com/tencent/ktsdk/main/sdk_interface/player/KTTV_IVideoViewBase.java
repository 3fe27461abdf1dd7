/*
 * Declares the display surface a player draws into. Implementers report surface lifecycle to
 * registered callbacks, expose the current View and a render object, and accept sizing and
 * scaling. They can also draw one frame from separate Y, U and V planes with rotation.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * 播放器的视频 View
 */
public interface KTTV_IVideoViewBase {

    /**
     * Receives the SurfaceHolder at each stage of the surface's life; register and unregister it
     * through addViewCallBack and removeViewCallBack.
     */
    interface IVideoViewCallBack {
        void onSurfaceCreated(SurfaceHolder surfaceHolder);

        void onSurfaceChanged(SurfaceHolder surfaceHolder);

        void onSurfaceDestory(SurfaceHolder surfaceHolder);
    }

    void addViewCallBack(IVideoViewCallBack callBack);
    void removeViewCallBack(IVideoViewCallBack callBack);
    boolean isSurfaceReady();
    void chooseDisplayView(int type) throws Exception;
    void setFixedSize(int width, int height);
    void setXYaxis(int xYaxis);
    void setScaleParam(int axis, int dis, float scaleRate);
    View getCurrentDisplayView();
    Object getRenderObject();
    int getViewWidth();
    int getViewHeight();
    void drawFrame(byte[] ydata, byte[] udata, byte[] vdata, int width, int height, int outputwidth, int outputheight, float rotateDegree, boolean isAnti);
    void resetView();
    void setSubtitleString(String subtitleString);
    String getSeriableNO();
    View translateView();
    void doRotate(float x, float y, float z);
}
