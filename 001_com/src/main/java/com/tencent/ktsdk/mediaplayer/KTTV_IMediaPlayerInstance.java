/*
 * Adapts the KTTV player interface onto a TVK_IMediaPlayer, so KTTV callers can drive an
 * underlying TVK player without touching TVK types. Most methods are plain delegations: KTTV data
 * objects go through DataClassConvertUtil on the way in, and each TVK listener is wrapped so its
 * callbacks reach the caller with this wrapper as the player argument. On top of delegation the
 * class keeps a little state of its own. It sends a start report to IRSIVTDataReport when a video
 * is prepared and a matching stop report on stop(). It also raises a VIP-charge callback from
 * net-info and completion events when only a preview may be played. It restarts the login-expiry
 * check on one error model and installs a process-wide ad service handler.
 */
package com.tencent.ktsdk.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ads.service.AppAdConfig;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.ktsdk.report.IRSIVTDataReport;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.vipcharge.LoginExpireCheck;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.tads.main.AdServiceHandler;
import com.tencent.tads.main.AdServiceListener;
import com.tencent.tads.main.ICommonLPTitleBar;

import java.util.Properties;

public class KTTV_IMediaPlayerInstance implements KTTV_IMediaPlayer {
	private static final String TAG = "KTTV_IMediaPlayerInstance";
	
	/**
	 * The wrapped player, set once by the constructor; nearly every method forwards to it, and no
	 * method checks it for null.
	 */
	TVK_IMediaPlayer mMediaplayer = null;
	/**
	 * Kept only here and never passed to the underlying player. The net-info and completion
	 * adapters read it, so the VIP-charge callback can only fire after setOnNetVideoInfoListener
	 * and setOnCompletionListener have been called on this wrapper.
	 */
	OnPlayerVipChargeListener mPlayerVipChargeLsn = null;
	
	/**
	 * Preview state, rewritten on every net-info callback and read by the net-info and completion
	 * adapters to decide when to raise the VIP-charge callback.
	 */
	private boolean mIsPreVideo = false;
	/**
	 * Preview length scaled by 1000 from the net info's pre-play time, or -1 when the video is not
	 * a preview.
	 */
	private long mPreVideoDuration = 0;
	/**
	 * Video info from the most recent open call that carried one; it supplies vid and cid for the
	 * start and stop reports, and stop() clears it.
	 */
	private KTTV_PlayerVideoInfo playerVideoInfo;
	/**
	 * Start offset from the same open call, sent as the position in the start report.
	 */
	private long startPosition = 0;
	/**
	 * True only between a start report sent from onVideoPrepared and the next stop(), so a stop
	 * report is never sent without a start report before it.
	 */
	private boolean isReportStart = false;
	
	public KTTV_IMediaPlayerInstance(TVK_IMediaPlayer mediaplayer) {
		mMediaplayer = mediaplayer;
	}
	
	@Override
	public void openMediaPlayer(Context context, KTTV_UserInfo userInfo,
			KTTV_PlayerVideoInfo videoInfo, String definition,
			long startPostionMilsec, long skipEndMilsec) {
		// The report extra info is built from the caller's "vod_loop_flag" parameter, with the
		// other three arguments empty. It is set on the caller's object before that object is
		// handed to the conversion call.
		if(videoInfo != null) {
		    String vodLoopFlag = videoInfo.getOtherParams("vod_loop_flag");
		    videoInfo.setReportExtraInfo(KtcpMtaSdk.getPlayerReportString("", "", "", vodLoopFlag));
		}
		// Both fields are stored even when videoInfo is null; a null value means onVideoPrepared
		// sends no start report.
		playerVideoInfo = videoInfo;
		startPosition = startPostionMilsec;
		
		mMediaplayer.openMediaPlayer(context, DataClassConvertUtil.UserInfo_kttv2tvk(userInfo), 
				DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(videoInfo), definition, 
				startPostionMilsec, skipEndMilsec);
	}

	@Override
	public void openMediaPlayerByUrl(Context context, String url,
			long startPostionMilsec, long skipEndMilsec) {
		// This overload carries no video info, so playerVideoInfo and startPosition keep whatever
		// the last open call with info left in them.
		mMediaplayer.openMediaPlayerByUrl(context, url, startPostionMilsec, skipEndMilsec);

	}

	@Override
	public void openMediaPlayerByUrl(Context context, String url,
			long startPostionMilsec, long skipEndMilsec, KTTV_UserInfo userInfo,
			KTTV_PlayerVideoInfo videoInfo) {
		// Same report-info preparation and state capture as openMediaPlayer, for the URL form that
		// carries user and video info.
		if(videoInfo != null) {
		    String vodLoopFlag = videoInfo.getOtherParams("vod_loop_flag");
		    videoInfo.setReportExtraInfo(KtcpMtaSdk.getPlayerReportString("", "", "", vodLoopFlag));
		}
		playerVideoInfo = videoInfo;
		startPosition = startPostionMilsec;
		
		mMediaplayer.openMediaPlayerByUrl(context, url, startPostionMilsec, skipEndMilsec,
				DataClassConvertUtil.UserInfo_kttv2tvk(userInfo), 
				DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(videoInfo));
	}

	@Override
	public void updatePlayerVideoView(KTTV_IVideoViewBase videoView) {
		// The cast requires videoView to be a KTTV_IVideoViewBaseInstance; any other
		// implementation throws ClassCastException here.
		KTTV_IVideoViewBaseInstance vw = (KTTV_IVideoViewBaseInstance)videoView;
		mMediaplayer.updatePlayerVideoView(vw.mIVideoViewBase);
	}

	@Override
	public void updateUserInfo(KTTV_UserInfo userInfo) {
		// The KTTV user info is converted the same way as in the open calls before it is handed to
		// the underlying player.
		mMediaplayer.updateUserInfo(DataClassConvertUtil.UserInfo_kttv2tvk(userInfo));

	}

	@Override
	public void setVideoScaleParam(int offetX, int offetY, float scale) {
		mMediaplayer.setVideoScaleParam(offetX, offetY, scale);

	}

	@Override
	public void setXYaxis(int type) {
		mMediaplayer.setXYaxis(type);

	}

	@Override
	public void onClickPause() {
		mMediaplayer.onClickPause();

	}

	@Override
	public void onClickPause(ViewGroup parentviewGroup) {
		mMediaplayer.onClickPause(parentviewGroup);

	}

	@Override
	public void start() {
		mMediaplayer.start();

	}

	@Override
	public void pause() {
		// Maps to the underlying onClickPause rather than its pause; pauseWithoutAD is the path
		// that calls the underlying pause directly.
		mMediaplayer.onClickPause();
	}

	@Override
	public void pauseWithoutAD() {
		// Pauses with the play mode temporarily set to "DISABLED": the current info is fetched,
		// its mode swapped and pushed, pause is called, and then the old mode is restored. The
		// underlying player therefore sees "DISABLED" only for the duration of this pause call.
		TVK_PlayerVideoInfo oldPlayerInfo = mMediaplayer
				.getCurrentPlayerVideoInfo();
		String oldPlayerModel = oldPlayerInfo.getPlayMode();
		oldPlayerInfo.setPlayMode("DISABLED");
		mMediaplayer.updatePlayerVideoInfo(oldPlayerInfo);

		mMediaplayer.pause();

		// The same info object is reused for the restore, so the earlier setPlayMode change is
		// undone on the object the player was given.
		oldPlayerInfo.setPlayMode(oldPlayerModel);
		mMediaplayer.updatePlayerVideoInfo(oldPlayerInfo);
	}
	
	@Override
	public void stop() {
		TVCommonLog.i(TAG, "###stop");
		// Position and duration are read before the underlying stop, so the stop report carries
		// the values of the playback being ended.
		long position = mMediaplayer.getCurrentPostion();
		long duration = mMediaplayer.getDuration();
		mMediaplayer.stop();
		if(playerVideoInfo != null) {
			TVCommonLog.i(TAG, "IRS stop report., cid: " + playerVideoInfo.getCid() + ", vid: " + playerVideoInfo.getVid() + ", position: " + position + ", isReportStart: " + isReportStart);
			// A stop report goes out only if onVideoPrepared sent a start report for this session,
			// keeping start and stop reports paired.
			if(isReportStart) {
				IRSIVTDataReport.getInstance().reportIRSStopPlayer(playerVideoInfo.getVid(), playerVideoInfo.getCid(), duration, position);
			}
			// Clearing the info and offset means a later prepared event without a fresh open sends
			// no start report based on the stopped video.
			playerVideoInfo = null;
			startPosition = 0;
		}
		// Reset even when no video info was held, so the next session starts with no pending start
		// report.
		isReportStart = false;
	}

	@Override
	public void switchDefinition(String definition)
			throws IllegalStateException, IllegalArgumentException {
		// Exceptions declared here come from the underlying player and pass through unchanged.
		mMediaplayer.switchDefinition(definition);
	}

	@Override
	public void switchDefinition(KTTV_UserInfo userInfo,
			KTTV_PlayerVideoInfo videoInfo, String definition)
			throws IllegalStateException, IllegalArgumentException {
		// Both KTTV objects are converted with the same DataClassConvertUtil helpers that the open
		// calls use.
		mMediaplayer.switchDefinition(DataClassConvertUtil.UserInfo_kttv2tvk(userInfo), 
				DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(videoInfo), definition);
	}

	@Override
	public void release() {
		mMediaplayer.release();

	}

	@Override
	public void skipAd() {
		mMediaplayer.skipAd();
	}
	
	@Override
	public void seekTo(int postionMilsec) {
		// The position is an int in milliseconds here, while the open calls take long offsets.
		mMediaplayer.seekTo(postionMilsec);

	}

	@Override
	public boolean setOutputMute(boolean isMute) {
		return mMediaplayer.setOutputMute(isMute);
	}
	
	@Override
	public boolean getOutputMute() {
		return mMediaplayer.getOutputMute();
	}
	
	@Override
	public void setLoopback(boolean isLoopback) {
		mMediaplayer.setLoopback(isLoopback);

	}

	@Override
	public void onSkipAdResult(boolean isSucceed) {
		mMediaplayer.onSkipAdResult(isSucceed);
	}
	
	@Override
	public int captureImageInTime(int width, int height)
			throws IllegalStateException, IllegalArgumentException,
			IllegalAccessException {
		return mMediaplayer.captureImageInTime(width, height);
	}

	@Override
	public void pauseDownload() {
		mMediaplayer.pauseDownload();

	}

	@Override
	public void resumeDownload() {
		mMediaplayer.resumeDownload();

	}

	@Override
	public int getBufferPercent() {
		return mMediaplayer.getBufferPercent();
	}

	@Override
	public long getDuration() {
		return mMediaplayer.getDuration();
	}

	@Override
	public int getDownloadSpeed(int type) {
		return mMediaplayer.getDownloadSpeed(type);
	}

	@Override
	public long getCurrentPostion() {
		return mMediaplayer.getCurrentPostion();
	}

	@Override
	public long getAdCurrentPosition() {
		return mMediaplayer.getAdCurrentPosition();
	}

	@Override
	public String getCurrentSubText() {
		return mMediaplayer.getCurrentSubText();
	}

	@Override
	public boolean setExternalSubtitlePath(String path, String encodetype,
			int subtitleID) {
		return mMediaplayer.setExternalSubtitlePath(path, encodetype, subtitleID);
	}

	@Override
	public String[] getSubtitleList() {
		return mMediaplayer.getSubtitleList();
	}

	@Override
	public boolean setCurrentSubtitle(int index) {
		return mMediaplayer.setCurrentSubtitle(index);
	}

	@Override
	public String[] getAudioTrackList() {
		return mMediaplayer.getAudioTrackList();
	}

	@Override
	public boolean setCurrentAudioTrack(int index) {
		return mMediaplayer.setCurrentAudioTrack(index);
	}

	@Override
	public int getVideoWidth() {
		return mMediaplayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaplayer.getVideoHeight();
	}

	@Override
	public long getPlayedTime() {
		return mMediaplayer.getPlayedTime();
	}

	@Override
	public boolean isADRunning() {
		return mMediaplayer.isADRunning();
	}

	@Override
	public boolean isPlayingAD() {
		return mMediaplayer.isPlayingAD();
	}

	@Override
	public boolean isPlaying() {
		return mMediaplayer.isPlaying();
	}

	@Override
	public boolean isPauseing() {
		return mMediaplayer.isPauseing();
	}

	@Override
	public boolean isContinuePlaying() {
		return mMediaplayer.isContinuePlaying();
	}

	@Override
	public boolean isAdMidPagePresent() {
		return mMediaplayer.isAdMidPagePresent();
	}

	@Override
	public boolean isNeedPlayPostrollAd() {
		return mMediaplayer.isNeedPlayPostrollAd();
	}

	@Override
	public String getStreamDumpInfo() {
		return mMediaplayer.getStreamDumpInfo();
	}

	@Override
	public void removeAdMidPagePresent() {
		mMediaplayer.removeAdMidPagePresent();
	}

	@Override
	public boolean onTouchEvent(View v, MotionEvent even) {
		return mMediaplayer.onTouchEvent(v, even);
	}

	@Override
	public boolean onKeyEvent(KeyEvent even) {
		return mMediaplayer.onKeyEvent(even);
	}

	@Override
	public void setTcpTimeOut(int timeoutMilliSec, int retryTimes) {
		mMediaplayer.setTcpTimeOut(timeoutMilliSec, retryTimes);

	}

	@Override
	public void setAdServerHandler(Object adServiceHandler) {
		mMediaplayer.setAdServerHandler(adServiceHandler);
	}

	@Override
	public void setOnPreAdListener(final OnPreAdListener lis) {

		// Each listener setter follows this pattern: build an anonymous TVK listener that forwards
		// every callback to the caller's listener, passing KTTV_IMediaPlayerInstance.this in place
		// of the TVK player. The caller's listener is called without a null check.
		TVK_IMediaPlayer.OnPreAdListener tvklis = new TVK_IMediaPlayer.OnPreAdListener() {

			@Override
			public void onPreAdPreparing(TVK_IMediaPlayer mediaPlayer) {
				lis.onPreAdPreparing(KTTV_IMediaPlayerInstance.this);
			}

			@Override
			public void onPreAdPrepared(TVK_IMediaPlayer mediaPlayer,
					long paramLong) {
				lis.onPreAdPrepared(KTTV_IMediaPlayerInstance.this, paramLong);
			}
		};
		
		mMediaplayer.setOnPreAdListener(tvklis);
	}

	@Override
	public void setOnMidAdListener(final OnMidAdListener lis) {
		// Every countdown value from the underlying player is forwarded unchanged.
		TVK_IMediaPlayer.OnMidAdListener oad = new TVK_IMediaPlayer.OnMidAdListener() {
			
			@Override
			public void onMidAdStartCountdown(TVK_IMediaPlayer mediaPlayer,
					long paramLong1, long paramLong2) {
				lis.onMidAdStartCountdown(KTTV_IMediaPlayerInstance.this, paramLong1, paramLong2);
			}
			
			@Override
			public void onMidAdPlayCompleted(TVK_IMediaPlayer mediaPlayer) {
				lis.onMidAdPlayCompleted(KTTV_IMediaPlayerInstance.this);
				
			}
			
			@Override
			public void onMidAdEndCountdown(TVK_IMediaPlayer mediaPlayer,
					long paramLong) {
				lis.onMidAdEndCountdown(KTTV_IMediaPlayerInstance.this, paramLong);
				
			}
			
			@Override
			public void onMidAdCountdown(TVK_IMediaPlayer mediaPlayer, long paramLong) {
				lis.onMidAdCountdown(KTTV_IMediaPlayerInstance.this, paramLong);
				
			}
		};
		mMediaplayer.setOnMidAdListener(oad);
	}

	@Override
	public void setOnPostrollAdListener(final OnPostrollAdListener lis) {
		TVK_IMediaPlayer.OnPostrollAdListener l = new TVK_IMediaPlayer.OnPostrollAdListener() {

			@Override
			public void onPostrollAdPreparing(TVK_IMediaPlayer mediaPlayer) {
				lis.onPostrollAdPreparing(KTTV_IMediaPlayerInstance.this);
			}

			@Override
			public void onPostrollAdPrepared(TVK_IMediaPlayer mediaPlayer,
					long paramLong) {
				lis.onPostrollAdPrepared(KTTV_IMediaPlayerInstance.this, paramLong);
				
			}
		};
		mMediaplayer.setOnPostrollAdListener(l);
	}

	@Override
	public void setOnAdClickedListener(final OnAdClickedListener lis) {
		TVK_IMediaPlayer.OnAdClickedListener l = new TVK_IMediaPlayer.OnAdClickedListener() {
			
			@Override
			public void onLandingViewClosed(TVK_IMediaPlayer mediaPlayer) {
				lis.onLandingViewClosed(KTTV_IMediaPlayerInstance.this);
				
			}
			
			@Override
			public void onAdWarnerTipClick(TVK_IMediaPlayer mediaPlayer) {
				lis.onAdWarnerTipClick(KTTV_IMediaPlayerInstance.this);
			}
			
			@Override
			public void onAdSkipClick(TVK_IMediaPlayer mediaPlayer, boolean paramBoolean) {
				lis.onAdSkipClick(KTTV_IMediaPlayerInstance.this, paramBoolean);
			}
			
			// This event is not forwarded to the caller's listener.
			@Override
			public void onAdReturnClick(TVK_IMediaPlayer mediaPlayer) {
				
			}
			
			@Override
			public void onAdFullScreenClick(TVK_IMediaPlayer mediaPlayer) {
				lis.onAdFullScreenClick(KTTV_IMediaPlayerInstance.this);
			}
			
			@Override
			public void onAdExitFullScreenClick(TVK_IMediaPlayer mediaPlayer) {
				lis.onAdExitFullScreenClick(KTTV_IMediaPlayerInstance.this);
			}
		};
		mMediaplayer.setOnAdClickedListener(l);
	}

	@Override
	public void setOnVideoPreparingListener(final OnVideoPreparingListener lis) {
		TVK_IMediaPlayer.OnVideoPreparingListener l = new TVK_IMediaPlayer.OnVideoPreparingListener() {
			
			@Override
			public void onVideoPreparing(TVK_IMediaPlayer mediaPlayer) {
				lis.onVideoPreparing(KTTV_IMediaPlayerInstance.this);
			}
		};
		mMediaplayer.setOnVideoPreparingListener(l);
	}

	@Override
	public void setOnVideoPreparedListener(final OnVideoPreparedListener lis) {
		TVK_IMediaPlayer.OnVideoPreparedListener l = new TVK_IMediaPlayer.OnVideoPreparedListener() {
			
			@Override
			public void onVideoPrepared(TVK_IMediaPlayer mediaPlayer) {
				// The caller's listener runs first; the start report follows only when an open
				// call has stored video info.
				lis.onVideoPrepared(KTTV_IMediaPlayerInstance.this);
				if(playerVideoInfo != null) {
					TVCommonLog.i(TAG, "IRS start report. cid: " + playerVideoInfo.getCid() + ", vid: " + playerVideoInfo.getVid());
					// The start report sends 0 as the duration and the offset stored by the last
					// open call, for example 60000 when playback was opened at 60000 ms.
					IRSIVTDataReport.getInstance().reportIRSStartPlayer(playerVideoInfo.getVid(), playerVideoInfo.getCid(), 0, startPosition);
					isReportStart = true;
				}
	
			}
		};
		mMediaplayer.setOnVideoPreparedListener(l);
	}

	@Override
	public void setOnNetVideoInfoListener(final OnNetVideoInfoListener lis) {
		TVK_IMediaPlayer.OnNetVideoInfoListener l = new TVK_IMediaPlayer.OnNetVideoInfoListener() {
			
			@Override
			public void onNetVideoInfo(TVK_IMediaPlayer mediaPlayer,
					TVK_NetVideoInfo arg1) {
				// The caller is notified first with the converted net info, and the preview state
				// is then updated from the raw TVK object.
				lis.onNetVideoInfo(KTTV_IMediaPlayerInstance.this,
						DataClassConvertUtil.NetVideoInfo_tvk2kttv(arg1));
				// state 8: only a preview part of the video may be played
				if(arg1 != null && arg1.getState() == 8) {
					mIsPreVideo = true;
					// The multiplication is done in long, so a large pre-play time cannot overflow
					// int; a pre-play time of 300 gives 300000.
					mPreVideoDuration = arg1.getPrePlayTime() * 1000L;
				}
				else {
					mIsPreVideo = false;
					// -1 marks "no preview", so neither the zero check below nor the positive
					// check in onCompletion matches.
					mPreVideoDuration = -1;
				}
				TVCommonLog.i(TAG, "### onNetVideoInfo mIsPreVideo:" + mIsPreVideo + ", mPreVideoDuration:" + mPreVideoDuration);
				// A preview with zero length has nothing to play, so the VIP-charge callback is
				// raised immediately from net info rather than at completion.
				if(mIsPreVideo && mPreVideoDuration == 0) {
					if(mPlayerVipChargeLsn != null) {
						TVCommonLog.i(TAG, "### onNetVideoInfo onPlayerVipCharge");
						mPlayerVipChargeLsn.onPlayerVipCharge(KTTV_IMediaPlayerInstance.this);
					}
				}
			}
		};
		mMediaplayer.setOnNetVideoInfoListener(l);
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener lis) {
		TVK_IMediaPlayer.OnCompletionListener l = new TVK_IMediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(TVK_IMediaPlayer mediaPlayer) {
				lis.onCompletion(KTTV_IMediaPlayerInstance.this);
				// A preview with positive length raises the VIP-charge callback once playback
				// completes, after the caller's own completion listener has run. This relies on
				// the preview flags set by the net-info adapter.
				if(mIsPreVideo && mPreVideoDuration > 0) {
					if(mPlayerVipChargeLsn != null) {
						TVCommonLog.i(TAG, "### onCompletion onPlayerVipCharge");
						mPlayerVipChargeLsn.onPlayerVipCharge(KTTV_IMediaPlayerInstance.this);
					}
				}
			}
		};
		mMediaplayer.setOnCompletionListener(l);
	}

	@Override
	public void setOnPermissionTimeoutListener(final OnPermissionTimeoutListener lis) {
		TVK_IMediaPlayer.OnPermissionTimeoutListener l = new TVK_IMediaPlayer.OnPermissionTimeoutListener() {
			
			@Override
			public void onPermissionTimeout(TVK_IMediaPlayer mediaPlayer) {
				lis.onPermissionTimeout(KTTV_IMediaPlayerInstance.this);
			}
		};
		mMediaplayer.setOnPermissionTimeoutListener(l);
	}

	@Override
	public void setOnSeekCompleteListener(final OnSeekCompleteListener lis) {
		TVK_IMediaPlayer.OnSeekCompleteListener l = new TVK_IMediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(TVK_IMediaPlayer mediaPlayer) {
				lis.onSeekComplete(KTTV_IMediaPlayerInstance.this);
			}
		};
		mMediaplayer.setOnSeekCompleteListener(l);
	}

	@Override
	public void setOnCaptureImageListener(final OnCaptureImageListener lis) {
		TVK_IMediaPlayer.OnCaptureImageListener l = new TVK_IMediaPlayer.OnCaptureImageListener() {
			
			@Override
			public void onCaptureImageSucceed(TVK_IMediaPlayer mediaPlayer,
					int paramInt1, int paramInt2, int paramInt3,
					Bitmap paramBitmap) {
				lis.onCaptureImageSucceed(KTTV_IMediaPlayerInstance.this, paramInt1, paramInt2, paramInt3, paramBitmap);
			}
			
			@Override
			public void onCaptureImageFailed(TVK_IMediaPlayer mediaPlayer,
					int paramInt1, int paramInt2) {
				lis.onCaptureImageFailed(KTTV_IMediaPlayerInstance.this, paramInt1, paramInt2);
			}
		};
		mMediaplayer.setOnCaptureImageListener(l);

	}

	@Override
	public void setOnErrorListener(final OnErrorListener lis) {
		TVK_IMediaPlayer.OnErrorListener l = new TVK_IMediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(TVK_IMediaPlayer mediaPlayer, int model,
					int what, int extra, String info, Object obj) {
				TVCommonLog.i(TAG, "### onError model:" + model + ", what:" + what);
				// Only for error model 105, and only when the shell API reports a non-empty open
				// id, the login-expiry check is stopped and started again. Stopping first avoids
				// starting a second check on top of a running one.
				if(model == 105 && !TextUtils.isEmpty(CommonShellAPI.getmInstance().getOpenId())) {
					LoginExpireCheck.StopLoginExpireCheck();
					LoginExpireCheck.StartLoginExpireCheck();
				}
				// The caller's boolean result is returned to the underlying player as this
				// adapter's result, whether or not the login check was restarted.
				return lis.onError(KTTV_IMediaPlayerInstance.this, model, what, extra, info, obj);
			}
		};
		mMediaplayer.setOnErrorListener(l);
	}

	@Override
	public void setOnInfoListener(final OnInfoListener lis) {
		TVK_IMediaPlayer.OnInfoListener l = new TVK_IMediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(TVK_IMediaPlayer mediaPlayer, int paramInt,
					Object paramObject) {
				return lis.onInfo(KTTV_IMediaPlayerInstance.this, paramInt, paramObject);
			}
		};
		mMediaplayer.setOnInfoListener(l);
	}

	@Override
	public void setOnGetUserInfoListener(final OnGetUserInfoListener lis) {
		TVK_IMediaPlayer.OnGetUserInfoListener l = new TVK_IMediaPlayer.OnGetUserInfoListener() {
			
			@Override
			public TVK_UserInfo onGetUserInfo(TVK_IMediaPlayer mediaPlayer) {
				// The caller supplies KTTV user info on demand, and it is converted before being
				// returned to the underlying player.
				KTTV_UserInfo info = lis.onGetUserInfo(KTTV_IMediaPlayerInstance.this);
				return DataClassConvertUtil.UserInfo_kttv2tvk(info);
			}
		};
		mMediaplayer.setOnGetUserInfoListener(l);
	}

	@Override
	public void setOnLogoPositonlistener(final OnLogoPositonlistener lis) {
		TVK_IMediaPlayer.OnLogoPositonlistener l = new TVK_IMediaPlayer.OnLogoPositonlistener() {
			
			@Override
			public void onOriginalLogoPosition(TVK_IMediaPlayer mediaPlayer,
					int paramInt1, int paramInt2, int paramInt3, int paramInt4,
					boolean paramBoolean) {
				lis.onOriginalLogoPosition(KTTV_IMediaPlayerInstance.this, paramInt1, paramInt2, paramInt3, paramInt4, paramBoolean);
			}
			
			@Override
			public void onLogoPosition(TVK_IMediaPlayer mediaPlayer,
					int paramInt1, int paramInt2, int paramInt3, int paramInt4,
					boolean paramBoolean) {
				lis.onLogoPosition(KTTV_IMediaPlayerInstance.this, paramInt1, paramInt2, paramInt3, paramInt4, paramBoolean);
			}
		};
		mMediaplayer.setOnLogoPositonlistener(l);

	}

	@Override
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener lis) {
		TVK_IMediaPlayer.OnVideoSizeChangedListener l = new TVK_IMediaPlayer.OnVideoSizeChangedListener() {
			
			@Override
			public void onVideoSizeChanged(TVK_IMediaPlayer mediaPlayer,
					int width, int height) {
				lis.onVideoSizeChanged(KTTV_IMediaPlayerInstance.this, width, height);
			}
		};
		mMediaplayer.setOnVideoSizeChangedListener(l);
	}

	@Override
	public void setOnExternalSubtitleInfoListener(final OnExternalSubtitleInfoListener lis) {
		TVK_IMediaPlayer.OnExternalSubtitleInfoListener l = new TVK_IMediaPlayer.OnExternalSubtitleInfoListener() {
			
			@Override
			public void onExernalSubtilteInfo(TVK_IMediaPlayer mediaPlayer,
					boolean paramBoolean, int paramInt) {
				lis.onExernalSubtilteInfo(KTTV_IMediaPlayerInstance.this, paramBoolean, paramInt);
			}
		};
		mMediaplayer.setOnExternalSubtitleInfoListener(l);

	}

	@Override
	public void setOnDanmuStateCallBack(final OnDanmuStateCallBack mCallBack) {
		TVK_IMediaPlayer.OnDanmuStateCallBack l = new TVK_IMediaPlayer.OnDanmuStateCallBack() {
			
			@Override
			public void OnGetDanmuState(Boolean paramBoolean, String paramString) {
				// This callback has no player argument, so the two values are passed through as
				// they are.
				mCallBack.OnGetDanmuState(paramBoolean, paramString);
			}
		};
		mMediaplayer.setOnDanmuStateCallBack(l);
	}

	@Override
	public void setOnControllerClickListener(final OnControllerClickListener lis) {
		TVK_IMediaPlayer.OnControllerClickListener l = new TVK_IMediaPlayer.OnControllerClickListener() {
			
			@Override
			public void onReopenClick(TVK_NetVideoInfo.RecommadInfo arg0) {
				// Recommendation info and video info arriving from the controller are converted to
				// KTTV types before they reach the caller.
				lis.onReopenClick(DataClassConvertUtil.RecommadInfo_tvk2kttv(arg0));
			}
			
			@Override
			public void onFullScreenClick(TVK_PlayerVideoInfo videiInfo) {
				lis.onFullScreenClick(DataClassConvertUtil.PlayerVideoInfo_tvk2kttv(videiInfo));
			}
			
			@Override
			public void onFeedbackClick(TVK_PlayerVideoInfo videiInfo) {
				lis.onFeedbackClick(DataClassConvertUtil.PlayerVideoInfo_tvk2kttv(videiInfo));
			}
			
			@Override
			public void onCacheClick(TVK_PlayerVideoInfo videiInfo) {
				lis.onCacheClick(DataClassConvertUtil.PlayerVideoInfo_tvk2kttv(videiInfo));
			}
			
			@Override
			public void onBackOnFullScreenClick(TVK_PlayerVideoInfo videiInfo) {
				lis.onBackOnFullScreenClick(DataClassConvertUtil.PlayerVideoInfo_tvk2kttv(videiInfo));
			}
			
			@Override
			public void onBackClick(TVK_PlayerVideoInfo videiInfo) {
				lis.onBackClick(DataClassConvertUtil.PlayerVideoInfo_tvk2kttv(videiInfo));
			}
			
			@Override
			public void onAttationClick(TVK_PlayerVideoInfo videiInfo) {
				lis.onAttationClick(DataClassConvertUtil.PlayerVideoInfo_tvk2kttv(videiInfo));
			}
			
			@Override
			public void onScreenShotClick(TVK_PlayerVideoInfo videiInfo) {
				lis.onScreenShotClick(DataClassConvertUtil.PlayerVideoInfo_tvk2kttv(videiInfo));
			}
		};
		mMediaplayer.setOnControllerClickListener(l);

	}

	@Override
	public void startPlayDanmu() {
		mMediaplayer.startPlayDanmu();
	}

	@Override
	public void stopPlayDanmu() {
		mMediaplayer.stopPlayDanmu();
	}
	
	@Override
	public void subtitleOpen() {
	}
	
	@Override
	public void subtitleClose() {
	}
	
	@Override
	public void addDanmuContent(String mCookies, String mContent) {
		mMediaplayer.addDanmuContent(mCookies, mContent);
	}
	
	@Override
	public void addDanmuContentForLocal(String mContent) {
		mMediaplayer.addDanmuContentForLocal(mContent);
	}
	
	@Override
	public void setOnDanmuCallback(final DanmuCallback lis) {
		TVK_IMediaPlayer.DanmuCallback l = 
		new TVK_IMediaPlayer.DanmuCallback() {
			@Override
			public void onDanmaClick(TVK_PlayerVideoInfo videiInfo) {
				// The video info for a danmu click is converted to the KTTV type in the same way
				// as the controller callbacks.
				lis.onDanmaClick(DataClassConvertUtil.PlayerVideoInfo_tvk2kttv(videiInfo));
			}
		};
		mMediaplayer.setOnDanmuCallback(l);
	}
	
	@Override
	public void setAdMinWin() {
		mMediaplayer.setAdMinWin();
	}

	@Override
	public void setAdMaxWin() {
		mMediaplayer.setAdMaxWin();
	}

	@Override
	public boolean getRecommandState() {
		return mMediaplayer.getRecommandState();
	}

	@Override
	public void informShowRecommend() {
		mMediaplayer.informShowRecommend();
	}


	@Override
	public void attachControllerView() throws IllegalStateException,
			IllegalAccessException {
		mMediaplayer.attachControllerView();

	}

	@Override
	public void attachDanmuView() throws IllegalStateException, IllegalAccessException {
		mMediaplayer.attachDanmuView();
	}
	
	@Override
	public void attachControllerView(Properties mProperties)
			throws IllegalStateException, IllegalAccessException {
		mMediaplayer.attachControllerView(mProperties);
	}

	@Override
	public void setNextLoopVideoInfo(KTTV_PlayerVideoInfo videoInfo,
			String lastDefinition) {
		// The next loop video's info is converted before it reaches the underlying player, as in
		// the open calls.
		mMediaplayer.setNextLoopVideoInfo(DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(videoInfo),
				lastDefinition);
	}

	@Override
	public void setOnGetVideoPlayUrlListener(
			final OnGetVideoPlayUrlListener lis) {
		TVK_IMediaPlayer.OnGetVideoPlayUrlListener l = new TVK_IMediaPlayer.OnGetVideoPlayUrlListener() {
			
			@Override
			public void onGetVideoPlayUrlFailed(TVK_IMediaPlayer mediaPlayer) {
				lis.onGetVideoPlayUrlFailed(KTTV_IMediaPlayerInstance.this);
			}
			
			@Override
			public void onGetVideoPlayUrl(TVK_IMediaPlayer mediaPlayer,
					String url) {
				// Both the URL result and the failure are forwarded with this wrapper standing in
				// for the TVK player.
				lis.onGetVideoPlayUrl(KTTV_IMediaPlayerInstance.this, url);
			}
		};
		mMediaplayer.setOnGetVideoPlayUrlListener(l);
	}

	@Override
	public void setPlayerVipChargeListener(OnPlayerVipChargeListener lsn) {
		// The listener is only stored here; the adapters installed by setOnNetVideoInfoListener
		// and setOnCompletionListener decide when it is called.
		mPlayerVipChargeLsn = lsn;
	}
	
	@Override
	public void setKttvAdServiceHandler(final KttvAdServiceHandler adServiceHandler) {
		// Builds an AdServiceHandler in which onTadStatusUpdate is the only method that reaches
		// the caller. The other methods do nothing or return null or false.
		AdServiceHandler ash = new AdServiceHandler() {
			
			@Override
			public void shareToWXTimeLine(Activity activity, String paramString1, String paramString2,
					String paramString3, String paramString4, AdServiceListener listener) {
				
			}
			
			@Override
			public void shareToWXFriend(Activity activity, String paramString1, String paramString2,
					String paramString3, String paramString4, AdServiceListener listener) {
				
			}
			
			@Override
			public boolean handleIntentUri(Context context, String uri) {
				// Returning false here, and null or false from the other query methods, gives the
				// ad SDK a fixed answer for each of them.
				return false;
			}
			
			@Override
			public String getLoginStatus() {
				return null;
			}
			
			@Override
			public void showSharePanel(Activity activity, String paramString1, String paramString2,
					String paramString3, String paramString4, boolean paramBoolean,
					AdServiceListener listener) {
				
			}
			
			@Override
			public void showLoginPanel(Activity activity, String paramString1, String paramString2) {
				
			}
			
			@Override
			public void scanQRCode(Activity activity, AdServiceListener listener) {
				
			}
			
			@Override
			public void resumeActivity(Activity activity) {
				
			}
			
			@Override
			public void requestPermission(Activity activity, String permission,
					AdServiceListener listener) {
				
			}
			
			@Override
			public void registerLoginStatusListener(AdServiceListener listener) {
				
			}
			
			@Override
			public void pauseActivity(Activity activity) {
				
			}
			
			@Override
			public void onTadStatusUpdate(String status) {
				// The status is logged before forwarding, so it is still recorded when no KTTV
				// handler was supplied.
				TVCommonLog.i(TAG, "setKttvAdServiceHandler-->onTadStatusUpdate, status: " + status);
				// Unlike the player listeners, this handler is null-checked, so passing null
				// installs a handler that only logs.
				if(adServiceHandler != null) {
					adServiceHandler.onTadStatusUpdate(status);
				}
			}
			
			@Override
			public void hideProgressBar(Activity activity) {
				
			}
			
			@Override
			public void gotoGooglePlay(Activity activity, String paramString) {
				
			}
			
			@Override
			public AdServiceHandler.LoadingService generateAdLoadingService() {
				return null;
			}
			
			@Override
			public String fetchMid(Context context) {
				return null;
			}
			
			@Override
			public ICommonLPTitleBar customTitleBar(Context context) {
				return null;
			}
			
			@Override
			public boolean checkPermission(Context context, String permission) {
				return false;
			}
			
			@Override
			public String createUriFromVid(String vid) {
				return null;
			}
			
			@Override
			public void unregisterLoginStatusListener(AdServiceListener listener) {
				
			}
			
			@Override
			public void showProgressBar(Activity activity, AdServiceListener listener) {
				
			}
		};
		// The handler is installed on the AppAdConfig singleton rather than on this player, so it
		// applies process-wide and replaces whatever handler was set before.
		AppAdConfig.getInstance().setAdServiceHandler(ash);
	}
}
