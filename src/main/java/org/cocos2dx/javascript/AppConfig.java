/*
 * Package-private statics. AppActivity passes channel to Umeng's init.
 */
package org.cocos2dx.javascript;

/**
 * The build's channel (Tea reports run on a "jrtt" channel) and its Pangle app id.
 */
class AppConfig {
    static String channel = "official";
    static String adAppId = "YOUR_PANGLE_APP_ID";
}
