/*
 * Pairs an ad with its host callback as a single entry; both fields are final, so changing the
 * callback takes a new registration.
 */
package app.ad.callback;

/**
 * An ad and the host's callback for it, as AdCallbackRegistry keeps them.
 */
public class AdRegistration<Ad, Callback> {
    public final Ad ad;
    public final Callback callback;

    public AdRegistration(Ad ad, Callback callback) {
        this.ad = ad;
        this.callback = callback;
    }
}
