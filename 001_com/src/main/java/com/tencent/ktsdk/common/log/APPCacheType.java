package com.tencent.ktsdk.common.log;

/**
 * 缓存的种类, 见 AppFilePaths.getCacheDirByType
 */
public enum APPCacheType {
    SPLASH, IMAGES, SEARCH, PLAY_HISTORY, CGI
}
