package com.tencent.tads.main;

/**
 * Stand-in for the ad SDK (outside code, an ad service): a listener the handler is given.
 */
public interface AdServiceListener {
}
