/*
 * Declares no queries; SongDatabase exposes it through getSongDAO.
 */
package xyz.lordemex.sicmu;

public interface SongDAO {
}
