package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the audio server for the folder URL of the single-word audio files (folder + sounds[i]) or
 * of the whole-verse audio (folder + reciter_NNN/page_NNN.zip, the same layout as the page
 * recitation of BookReciteAudioUrlGetter). The callback's msg.obj is the folder URL, or a text
 * containing "Server returned HTTP " when the request fails; it is never null.
 */
public class BookWordAudioUrlGetter {
    private static final String WORD_FOLDER_URL = "http://www.quran-app.example/quran_word_audio_download_folder_mp3/";
    private static final String WHOLE_SENTENCE_FOLDER_URL = "http://www.quran-app.example/quran_qudio_download_folder_mp3/";

    public void getWordAudioFolderURl(Handler.Callback callback) {
        new URLAsyncTask(callback).execute(WORD_FOLDER_URL);
    }

    public void getWholeSentenceAudioFolderURl(Handler.Callback callback) {
        new URLAsyncTask(callback).execute(WHOLE_SENTENCE_FOLDER_URL);
    }

    private static class URLAsyncTask extends AsyncTask<String, Integer, String> {
        private final Handler.Callback callback;

        URLAsyncTask(Handler.Callback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(params[0]).openConnection();
                conn.connect();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage();
                }
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString().trim();
            } catch (IOException e) {
                return "Server returned HTTP 0 " + e.getMessage();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            Message msg = new Message();
            msg.obj = s;
            callback.handleMessage(msg);
        }
    }
}
