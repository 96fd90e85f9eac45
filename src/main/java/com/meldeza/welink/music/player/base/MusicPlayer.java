package com.meldeza.welink.music.player.base;

/**
 * Marks a player of the music library.
 */
public interface MusicPlayer {
}
