/*
 * Holds one configuration record: an id, a version code, timing counters.
 */
package xyz.lordemex.sicmu;

public final class ConfigurationORM {

    public long id;

    public long lastVersionCodeStarted;

    public long lastShowDonateMs;
    public long nbTimeAppStartedSinceShowDonate;
    public long lastSongsCleanupMs;

}
