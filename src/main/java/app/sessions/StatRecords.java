package app.sessions;

import java.util.List;

/**
 * The rows read back from the aggregated and system stats tables.
 */
public final class StatRecords {

    /**
     * One aggregated row.
     */
    public static final class AggregateRecord {

        public List<String> label;

        public long value;

        public long totalTimestamp;

        public int timeWindowNum;

        public int count;
    }

    /**
     * One system row.
     */
    public static final class SystemRecord {

        public long timeStamp;

        public int count;
    }
}
