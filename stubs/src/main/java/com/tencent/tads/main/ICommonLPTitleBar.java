package com.tencent.tads.main;

/**
 * Stand-in for the ad SDK (outside code, an ad service): a landing page's title bar.
 */
public interface ICommonLPTitleBar {
}
