/*
 * Groups integer codes into nested interfaces: error categories, HTTP and CGI failure codes,
 * client platform ids, video content types and picture layouts, plus one app id string. Interface
 * fields are implicitly public, static and final, so each value is a compile-time constant that
 * can serve as a switch label.
 */
package com.tencent.ktsdk.common.log;

public interface AppConstants {
    public static final String OPEN_APP_ID = "YOUR_OPEN_APP_ID";
    /**
     * The CGI and HTTPDNS codes sit in the 1000s, while the broader categories are distinct
     * multiples of 10000, so no two values in this group coincide.
     */
    public interface ErrorType{
        // cgi返回错误
        int ERRORTYPE_CGI_NETWORK = 1001;
        int ERRORTYPE_CGI_BUSSINESS = 1002;
        int ERRORTYPE_HTTPDNS = 1008;

        // 数据错误
        int ERRORTYPE_DATA = 10000;
        // 申请错误
        int ERRORTYPE_APPLY = 20000;
        // 无权限
        int ERRORTYPE_NORIGHT = 30000;
        // 支付错误
        int ERRORTYPE_PAY = 40000;
        // 认证错误
        int ERRORTYPE_AUTH = 50000;
    }

    /**
     * HTTP errorcode
     */
    interface HttpErrorCode {
        // 未知错误
        public static final int HTTP_UNKNOWN = 1;
        // 超时
        public static final int HTTP_TIMEOUT = 2;
        // 找不到网络
        public static final int HTTP_NOCONNECT = 3;
        // 无效的url地址
        public static final int HTTP_INVALID_URL = 4;
        // 无法解析url域名
        public static final int HTTP_HOST_UNKNOWN = 5;
    }

    /**
     * CGI errorcode
     */
    interface CGIErrorCode {
        // json数据解析有误
        public static final int RETURNCODE_DECODE_FAILED = 0x00010001;
        // 解析时发生OutOfMemory
        public static final int RETURNCODE_DECODE_OOM = 0x00010002;
    }
    /**
     * Ids start at 5, so 0 through 4 match no platform here.
     */
    interface PLATFORM{
        int IPAD = 5; // IPAD
        int ANDROID_PAD = 6; // ANDROID PAD
        int IPHONE = 7; // IPHONE
        int ANDROID_PHONE = 8; // ANDROID Phone
        int WINDOWS_PHONE = 9; // Windows Phone
        int TV = 10; // TV
    }

    /**
     * Values run without gaps from 0 to 7.
     */
    interface VideoCType{
        int VIDEO_CTYPE_ALBUM = 0; // 专辑
        int VIDEO_CTYPE_VIDEO = 1; // 视频
        int VIDEO_CTYPE_TOPIC = 2; // topic
        int VIDEO_CTYPE_LIVE = 3; // 直播
        int VIDEO_CTYPE_VARITYE = 4; // 综艺
        int VIDEO_CTYPE_ALBUM_DETAIL = 5; // 电视剧专辑详情页
        int VIDEO_CTYPE_VARIETY_DETAIL = 6; // 综艺专辑详情页
        int VIDEO_CTYPE_VIDEO_VIDEO = 7; // 专辑视频列表页-全部视频页
    }

    /**
     * Values run from 1 to 4, so 0 matches no picture type.
     */
    interface PicType{
      int PIC_TYPE_HORIZONTAL = 1;
      int PIC_TYPE_VERTICAL = 2;
      int PIC_TYPE_HALF_HORIZONTAL = 3;
      int PIC_TYPE_LIST = 4;
    }

}
