package app.sessions;

import java.util.List;

/**
 * One aggregated_cache row: key and label are stored joined with '!'.
 */
public final class CacheEntry {

    public List<String> key;

    public List<String> label;

    public int count;

    public long value;

    public String timeWindowNum;

    public long totalTimestamp;
}
