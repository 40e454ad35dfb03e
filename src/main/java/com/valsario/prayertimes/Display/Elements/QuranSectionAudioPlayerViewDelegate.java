/*
 * Callbacks reporting a track's start, its finish and its playback progress, each identified by
 * the track's index.
 */
package com.valsario.prayertimes.Display.Elements;

public interface QuranSectionAudioPlayerViewDelegate {
    void quranAudioPlayerStartPlayingOneTrack(int index);
    void quranAudioPlayerDidFinishOneTrack(int index);
    void quranAudioPlayerIsPlayingOneTrack(int index, int totalDuration, int currentPosition);
}
