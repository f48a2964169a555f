package app.sessions;

/**
 * The advertising id and the limit-ad-tracking flag that CoreUtils.fetchAdvertisingId reads.
 */
public final class AdvertisingIdInfo {

    public final String id;

    public final boolean limitAdTrackingEnabled;

    public AdvertisingIdInfo(String id, boolean limitAdTrackingEnabled) {
        this.id = id;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }
}
