package app.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The config the stats server answers with: the install id, the upload interval maxAge (seconds)
 * and the stats switch. toString gives the JSON that parse reads back.
 */
public class ConfigData {

    public String installId;

    public Long maxAge;

    public Boolean statsSwitch;

    public final List<ConfigObserver> listeners = new CopyOnWriteArrayList<ConfigObserver>();

    /** Reads the server's JSON; text that is not a JSON object gives an empty config. */
    public static ConfigData parse(String json) {
        ConfigData config = new ConfigData();
        try {
            JSONObject object = new JSONObject(json);
            config.installId = object.has("installId") ? object.getString("installId") : null;
            config.maxAge = object.has("maxAge") ? object.getLong("maxAge") : null;
            config.statsSwitch = object.has("statsSwitch") ? object.getBoolean("statsSwitch") : null;
        } catch (JSONException | RuntimeException e) {
        }
        return config;
    }

    /** Takes over the values the other config has. */
    public void merge(ConfigData other) {
        if (other.installId != null) {
            installId = other.installId;
        }
        if (other.maxAge != null) {
            maxAge = other.maxAge;
        }
        if (other.statsSwitch != null) {
            statsSwitch = other.statsSwitch;
        }
    }

    /** A switch is on unless the server turned it off. */
    public boolean isEnabled(Boolean value) {
        return value == null || value;
    }

    public void notifyListeners() {
        for (ConfigObserver listener : listeners) {
            listener.onConfigChanged(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConfigData)) {
            return false;
        }
        ConfigData other = (ConfigData) o;
        return Objects.equals(installId, other.installId) && Objects.equals(maxAge, other.maxAge)
                && Objects.equals(statsSwitch, other.statsSwitch);
    }

    @Override
    public int hashCode() {
        return Objects.hash(installId, maxAge, statsSwitch);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("installId", installId);
            object.putOpt("maxAge", maxAge);
            object.putOpt("statsSwitch", statsSwitch);
        } catch (JSONException e) {
        }
        return object.toString();
    }
}
