package com.tencent.qqlive.mediaplayer.view;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * Stand-in for the player SDK (outside code): the video view. StandInVideoView is the one the stand-in factory makes.
 */
public interface IVideoViewBase {

    interface IVideoViewCallBack {
        void onSurfaceCreated(SurfaceHolder surfaceHolder);

        void onSurfaceChanged(SurfaceHolder surfaceHolder);

        void onSurfaceDestory(SurfaceHolder surfaceHolder);

        void onVideoViewSize(int viewWidth, int viewHeight, int videoWidth, int videoHeight);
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
        void doRotate(float x, float y, float z);
}
