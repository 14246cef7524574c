package com.vivo.accessibility.lib.thread;

/**
 * Package-private contract that lets tasks be grouped by name, with an exact or prefix match.
 */
interface Aggregation {
    /**
     * Aggregate name
     *
     * @return aggregation
     */
    String aggregation();

    /**
     * same or start
     *
     * @param aggregation
     * @return true same or start
     */
    boolean checkAggregation(String aggregation);

    /**
     * Whether a rejected aggregation task is refused
     *
     * @return true refuse
     */
    boolean abortRejected();
}
