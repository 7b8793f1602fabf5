/*
 * Names what a coin claim is for; AdReporter sends the constant's name to the server.
 */
package app.ad.report;

/**
 * What a coin claim is for.
 */
public enum AdAction {
    APP_DOWNLOAD,
    APP_OPEN,
    APP_TRY_PLAY,
    VIDEO_INSTALL
}
