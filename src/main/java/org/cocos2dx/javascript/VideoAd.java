package org.cocos2dx.javascript;

/**
 * An ad slot that NativeBridge.initAdSdk creates; the game script uses none of its members.
 */
class VideoAd {
}
