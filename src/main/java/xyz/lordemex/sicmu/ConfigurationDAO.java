/*
 * Declares reads and writes of the single configuration row, which Room implements in
 * ConfigurationDAO_Impl.
 */
package xyz.lordemex.sicmu;

public interface ConfigurationDAO {

    /** The configuration row, or null when there is none. */
    ConfigurationORM get();

    void insert(ConfigurationORM orm);

    void update(ConfigurationORM orm);

}
