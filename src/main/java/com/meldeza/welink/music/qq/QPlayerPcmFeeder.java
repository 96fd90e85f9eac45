/*
 * Runs a worker loop that turns queued song ids into PCM playback on the player's AudioTrack. Each
 * pass drains the shared song queue, keeps only its newest id, asks the JNI side for that song's
 * media info and waits for it, then builds a track and feeds it PCM chunks until the song ends,
 * playback stops or another id is queued. Handler messages report play-state changes, chunk
 * progress and the end of each song. The transport listener gets an empty chunk as an end package
 * on pause, interruption or completion.
 */
package com.meldeza.welink.music.qq;

import android.media.AudioTrack;

import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.meldeza.welink.music.MusicConfigs;

class QPlayerPcmFeeder implements Runnable {

    /**
     * Holds the chunk polled last; a zero-length chunk marks the end of the song.
     */
    byte[] pcmChunk;
    final QPlayer player;

    QPlayerPcmFeeder(QPlayer player) {
        this.player = player;
        pcmChunk = null;
    }

    @Override
    public void run() {
        // The exit flag is checked only here, so a song's inner loop keeps running until it is
        // stopped, a new id is queued, the song ends or the thread is interrupted.
        while (!player.playExitFlag) {
            if (QPlayer.songQueue.size() < 1) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // Snapshot then clear: every id but the last is dropped, so rapid requests collapse to
            // the newest song.
            final String[] batchQueue = new String[QPlayer.songQueue.size()];
            QPlayer.songQueue.toArray(batchQueue);
            QPlayer.songQueue.clear();

            final int length = batchQueue.length;
            if (length < 1)
                continue;

            player.releaseTrack();

            player.lastSongId = batchQueue[batchQueue.length - 1];
            player.stopped = false;
            QPlayAutoJNI.InitPCMData(player.lastSongId);
            QPlayAutoJNI.RequestMediaInfo(player.lastSongId);

            // Returns on a notify on musicInfoHandler or after 8 seconds; an interrupt here ends
            // the whole worker, not just this song.
            try {
                synchronized (player.musicInfoHandler) {
                    player.musicInfoHandler.wait(8000);
                }
            } catch (InterruptedException e) {
                break;
            }

            // If no usable info arrived in time, the song is skipped and the worker goes back to
            // waiting on the queue.
            if (player.mediaInfos == null || player.mediaInfos.SongID == null)
                continue;

            QPlayer.createAudioTrack(player, player.mediaInfos);

            player.lastPlayIndex = -1;
            int lastState = -1;
            boolean endSent = false;

            // A newly queued id ends this loop so the outer loop can switch songs.
            while (!player.stopped && QPlayer.songQueue.size() <= 0) {
                // Asks for the package after PCMPackageIndex whenever isQueueReady allows, so
                // fetching runs ahead of playback.
                if (QPlayer.isQueueReady(player, QPlayAutoJNI.PcmQueue)) {
                    QPlayAutoJNI.RequestPCMData(player.lastSongId, QPlayAutoJNI.PCMPackageIndex + 1);
                }

                int state = player.audioTrack.getPlayState();

                if (state != lastState) {
                    if (player.handler != null) {
                        player.handler.obtainMessage(13, state, 0).sendToTarget();

                        player.handler.obtainMessage(15).sendToTarget();
                    }
                    lastState = state;
                }

                // While the track is not playing, endSent lets the empty end package go out once
                // per pause, and the state is rechecked every 500 ms.
                if (state != AudioTrack.PLAYSTATE_PLAYING) {
                    try {
                        if (!endSent) {
                            player.lastPlayIndex = -1;

                            if (player.pcmTransportListener != null) {
                                MusicConfigs.writeLog("qqpcm", "pause,send end package");
                                player.pcmTransportListener.onTransport(new byte[0], false, player.lastSongId);
                            }
                        }
                        endSent = true;
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        player.notifyStop(1, 1, player.lastSongId);
                        if (player.pcmTransportListener != null) {
                            MusicConfigs.writeLog("qqpcm", "Exception,send end package,222");
                            player.pcmTransportListener.onTransport(new byte[0], false, player.lastSongId);
                        }
                        break;
                    }
                } else {
                    // a later pause sends the end package again
                    endSent = false;

                    // Null from both sources means no data yet, not the end of the song.
                    pcmChunk = QPlayAutoJNI.PcmQueue.poll();
                    if (pcmChunk == null)
                        pcmChunk = player.pollPcmData();

                    if (pcmChunk == null) {
                        if (player.handler != null) {
                            player.handler.obtainMessage(12, 0, 0, player.lastSongId).sendToTarget();
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            player.notifyStop(1, 1, player.lastSongId);

                            if (player.pcmTransportListener != null) {
                                MusicConfigs.writeLog("qqpcm", "Exception,send end package,333");
                                player.pcmTransportListener.onTransport(new byte[0], false, player.lastSongId);
                            }
                            break;
                        }
                    } else if (pcmChunk.length != 0) {
                        // While retryCount is above zero, one chunk per pass is dropped without
                        // being played.
                        if (player.retryCount > 0) {
                            player.retryCount--;
                        } else {
                            boolean pre = true;
                            // pre is true only for the first chunk after lastPlayIndex was reset
                            // to -1 (new song or a pause): -1 + 2 = 1, so the next chunk gets pre
                            // false.
                            if (player.lastPlayIndex <= -1) {
                                player.lastPlayIndex += 2;
                            } else {
                                pre = false;
                            }
                            player.playAudioTrack(pcmChunk, 0, pcmChunk.length, player.lastSongId, pre);

                            if (player.handler != null) {
                                player.handler.obtainMessage(5, 2, QPlayAutoJNI.PcmQueue.size(), player.lastSongId).sendToTarget();
                            }
                        }
                    } else {
                        // Completion reports notifyStop(1, 0, ...), whereas the interrupt paths
                        // report (1, 1, ...).
                        if (player.pcmTransportListener != null) {
                            MusicConfigs.writeLog("qqpcm", "complete,send end package");
                            player.pcmTransportListener.onTransport(pcmChunk, false, player.lastSongId);
                        }

                        player.notifyStop(1, 0, player.lastSongId);
                        break;
                    }
                }
            }

            // Sent whichever way the inner loop ended, including when a new song id was queued.
            if (player.handler != null) {
                player.handler.obtainMessage(11, 0, 2, player.lastSongId).sendToTarget();
            }
        }
    }

}
