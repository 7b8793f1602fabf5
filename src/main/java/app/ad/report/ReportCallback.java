/*
 * Lets the sender of a report act on the server's reply text or on a description of the failure.
 */
package app.ad.report;

/**
 * The server's reply to a report, or why it failed; called on the main thread.
 */
public interface ReportCallback {

    void onSuccess(String reply);

    void onFailure(String reason);
}
