// Stand-in for the ijkplayer fork's IjkLibLoader (tv.danmaku.ijk.media.player.IjkLibLoader).
package tv.danmaku.ijk.media.player;

/**
 * Loads the player's native libraries by name.
 */
public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
