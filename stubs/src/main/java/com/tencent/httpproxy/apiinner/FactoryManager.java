package com.tencent.httpproxy.apiinner;

/**
 * Plain stand-in for the player's download proxy (outside player SDK): its play manager holds the
 * charge info of the video being played, which a login clears.
 */
public class FactoryManager {

    private static final PlayManager PLAY_MANAGER = new PlayManager();

    public static PlayManager getPlayManager() {
        return PLAY_MANAGER;
    }

    public static class PlayManager {
        private volatile String mChargeVideoInfo;

        public void setChargeVideoInfo(String chargeVideoInfo) {
            mChargeVideoInfo = chargeVideoInfo;
        }

        public String getChargeVideoInfo() {
            return mChargeVideoInfo;
        }

        public void clearChargeVideoInfo() {
            mChargeVideoInfo = null;
        }
    }
}
