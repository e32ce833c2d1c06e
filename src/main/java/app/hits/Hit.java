/*
 * Immutable holder for the two values of one row, matching the gtm_hits columns hit_id and
 * hit_first_send_time.
 */
package app.hits;

/**
 * A hit waiting in the HitStore: its row id and the time its sending first failed, 0 while it has
 * not failed yet.
 */
public final class Hit {
    public final long hitId;
    public final long firstSendTime;

    public Hit(long hitId, long firstSendTime) {
        this.hitId = hitId;
        this.firstSendTime = firstSendTime;
    }
}
