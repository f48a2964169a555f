/*
 * Observer that copies each notified configuration's maxAge into the owning AliveLogHandler.
 */
package app.executor;

import app.config.ConfigData;
import app.config.ConfigObserver;

public class ConfigListener implements ConfigObserver {

    public final AliveLogHandler owner;

    public ConfigListener(AliveLogHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onConfigChanged(ConfigData config) {
        owner.maxAge = config.maxAge;
    }
}
