/*
 * Acts as a two-level lookup: getIfPresent follows mMetadataRepo from a key to a stored key, then
 * mSpanFactory from that key to the value, so several keys can share one stored value.
 */
package androidx.emoji2.text;

import com.google.common.cache.Cache;

/**
 * Holds three collaborators for its users. For AlbumArtLoader's cache, mMetadataRepo maps a song
 * id to the key of its stored bitmap and mSpanFactory maps that key to the stored bitmap.
 */
public final class EmojiProcessor {

    public Object mSpanFactory;
    public Object mMetadataRepo;
    public Object mGlyphChecker;

    /** The stored value for the song id key, or null when either map lacks its entry. */
    public Object getIfPresent(Object key) {
        // Both fields must hold Guava Cache instances when this runs, or the casts throw
        // ClassCastException.
        Object storedKey = ((Cache) mMetadataRepo).getIfPresent(key);
        return storedKey == null ? null : ((Cache) mSpanFactory).getIfPresent(storedKey);
    }

}
