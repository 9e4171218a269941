// Stand-in for the ijkplayer fork's obfuscated IjkLibLoader (tv.danmaku.ijk.media.player.c).
package tv.danmaku.ijk.media.player;

/**
 * Loads the player's native libraries by name.
 */
public interface c {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
