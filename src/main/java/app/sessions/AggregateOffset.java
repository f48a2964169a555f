package app.sessions;

/**
 * A pending offset entry of the stats; CoreUtils.applyAggregateOffset only checks that one is
 * stored under "__ag_of".
 */
public final class AggregateOffset {
}
