package app.config;

/**
 * Told when the stats config changes.
 */
public interface ConfigObserver {

    void onConfigChanged(ConfigData config);
}
