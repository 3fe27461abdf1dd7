package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the player SDK's video view (outside code; it renders nothing). Its "surface" is
 * the view itself: created when attached to a window, changed with its size, destroyed when
 * detached; the callbacks hear those.
 */
public class StandInVideoView extends FrameLayout implements IVideoViewBase {

    private final List<IVideoViewCallBack> mCallBacks = new ArrayList<>();
    private boolean mSurfaceReady;
    private String mSubtitle = "";

    public StandInVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mSurfaceReady = true;
        for (IVideoViewCallBack callBack : new ArrayList<>(mCallBacks)) {
            callBack.onSurfaceCreated(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (IVideoViewCallBack callBack : new ArrayList<>(mCallBacks)) {
            callBack.onSurfaceChanged(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mSurfaceReady = false;
        for (IVideoViewCallBack callBack : new ArrayList<>(mCallBacks)) {
            callBack.onSurfaceDestory((SurfaceHolder) null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void addViewCallBack(IVideoViewCallBack callBack) {
        if (!mCallBacks.contains(callBack)) {
            mCallBacks.add(callBack);
        }
    }

    @Override
    public void removeViewCallBack(IVideoViewCallBack callBack) {
        mCallBacks.remove(callBack);
    }

    @Override
    public boolean isSurfaceReady() {
        return mSurfaceReady;
    }

    @Override
    public void chooseDisplayView(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
        setLayoutParams(new LayoutParams(width, height));
    }

    @Override
    public void setXYaxis(int xYaxis) {
    }

    @Override
    public void setScaleParam(int axis, int dis, float scaleRate) {
    }

    @Override
    public View getCurrentDisplayView() {
        return this;
    }

    @Override
    public Object getRenderObject() {
        return this;
    }

    @Override
    public int getViewWidth() {
        return getWidth();
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public void drawFrame(byte[] ydata, byte[] udata, byte[] vdata, int width, int height, int outputwidth,
                          int outputheight, float rotateDegree, boolean isAnti) {
    }

    @Override
    public void resetView() {
    }

    @Override
    public void setSubtitleString(String subtitleString) {
        mSubtitle = subtitleString;
    }

    @Override
    public String getSeriableNO() {
        return String.valueOf(System.identityHashCode(this));
    }

    @Override
    public void doRotate(float x, float y, float z) {
    }
}
