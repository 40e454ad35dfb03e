/*
 * Callbacks from TMAudioPlayer: track start, periodic progress, track end, list finished, and
 * acknowledgements of user requests.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

public interface TMAudioPlayerDelegate {

    // play

    void tmAudioPlayerStartToPlay(String audioName,String audioPath,int audioIndex);

    /**
     * Sent every 50 ms while unpaused. Progress is position divided by total.
     */
    void tmAudioPlayerIsPlaying(String audioName,String audioPath,int audioIndex,int milliseconds,double progress,int totlaMilliseconds);

    void tmAudioPlayerEndPlay(String audioName,String audioPath,int audioIndex);

    void tmAudioPlayerAllAudioHadBeenPlayed();


    // click

    void tmAudioPlayerDidInvokePlay();

    void tmAudioPlayerDidInvokePause();

    void tmAudioPlayerDidInvokePrevious();

    void tmAudioPlayerDidInvokeNext();

    void tmAudioPlayerDidInvokeSetProgress();
}
