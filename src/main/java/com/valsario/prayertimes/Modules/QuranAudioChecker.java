/*
 * Finds the audio file for one Quran chapter and verse under the app's audios folder, and fetches
 * and verifies the file when it is missing. checkSectionAudio starts a chain of asynchronous
 * DownloadTask callbacks: fetch or refresh index_ver.txt, fetch index.txt when needed, look up the
 * audio URL and signature in that JSON index, download the audio, check its RSA signature and move
 * it into place. completionHandler receives the file's absolute path, either at once when the file
 * exists or at the end of a successful chain. The chapter, verse, target file and signature are
 * kept in fields between steps, so a new request started mid-chain changes what the pending steps
 * use.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class QuranAudioChecker {
    /**
     * Must be set before checkSectionAudio to learn the result. It is called with a one-element
     * array holding the absolute path, and is not called when there is no network, a move fails,
     * the index lookup throws or the signature check fails.
     */
    public CompletionHandler completionHandler;

    private Context context;
    private File audioFolder;
    private int chapterNumber;
    private int sectionNumber;
    private File versionFile;
    private File indexFile;
    private File selectedAudioFile;

    private DownloadTask downloadVersionTask;
    private DownloadTask downloadIndexTask;
    private DownloadTask downloadAudioTask;

    /**
     * The Base64 signature from the index entry, set by downloadAudio and read later by
     * verifyAudio.
     */
    private String downloadSignString;

    public QuranAudioChecker(Context c) {
        super();
        context = c;

        // Folder creation runs first, so audioFolder is assigned before checkSectionAudio tests
        // it.
        checkAudioFolderExistence();

        versionFile = new File(context.getFilesDir() + "/audios/" + "index_ver.txt");
        indexFile = new File(context.getFilesDir() + "/audios/" + "index.txt");
    }

    // chapter: 1~114, section: 1~verses
    public void checkSectionAudio(int chapterNumber, int sectionNumber) {
        // The constructor assigns audioFolder even when mkdir fails, so this branch runs for any
        // constructed instance.
        if (audioFolder != null) {
            this.chapterNumber = chapterNumber;
            this.sectionNumber = sectionNumber;

            // check whether selected section audio exists

            String audioFolderPath = audioFolder.getAbsolutePath();
            // The file name is the chapter and the verse, each padded to three digits; for
            // example, chapter 2, verse 255 gives 002255.mp3.
            selectedAudioFile = new File(audioFolderPath + "/" + String.format("%03d", chapterNumber) + String.format("%03d", sectionNumber) + ".mp3");
            if (selectedAudioFile.exists()) {
                Log.v("check audio", "audio file exists: " + selectedAudioFile.getAbsolutePath());
                if (this.completionHandler != null) {
                    // A file already on disk is reported synchronously, before this method
                    // returns.
                    this.completionHandler.taskComplete(new Object[]{selectedAudioFile.getAbsolutePath()});
                }
            } else {
                if (isNetworkAvailable()) {
                    Log.v("check audio", "network is available");

                    checkAudioVersionExistence();
                } else {
                    // Without a network nothing further happens and the handler is not called.
                    Log.v("check audio", "network is not available");
                }
            }
        }
    }

    // checks and create folder if not exist
    private void checkAudioFolderExistence() {
        audioFolder = new File(context.getFilesDir() + "/audios");
        if (!audioFolder.exists()) {
            // Only the single audios level is created, and a failure is just logged while
            // construction continues.
            if (!audioFolder.mkdir()) {
                Log.v("check audio", "mark audios dir error");
            } else {
                Log.v("check audio", "mark audios dir ok");
            }
        } else {
            Log.v("check audio", "audios folder already exists");
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports connected only when an active network exists and is connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void checkAudioVersionExistence() {
        Log.v("check audio", "checkAudioVersionExistence");
        if (versionFile.exists()) {
            Log.v("check audio", "index_ver.txt is exists");

            // With a local version file, the remote one is fetched for comparison; without one,
            // the remote copy becomes the local file and the index is always fetched again.
            checkAudioVersionUpdated();
        } else {
            DownloadTask dt = new DownloadTask(context);
            dt.completionListener = new DownloadListener() {
                @Override
                public void downloadFinished(String filePath) {
                    Log.v("check audio", "index_ver.txt is downloaded");
                    if (FileUtils.moveCacheFile(context, filePath, versionFile.getAbsolutePath())) {
                        Log.v("check audio", "index_ver.txt file moved to internal storage");

                        downloadIndex();
                    } else {
                        Log.v("move file fail", "index_ver.txt");
                    }
                }
            };

            dt.execute("http://files.example/sync/index_ver.txt");
        }
    }

    private void checkAudioVersionUpdated() {
        Log.v("check audio", "checkAudioVersionUpdated");

        downloadVersionTask = new DownloadTask(context);
        downloadVersionTask.completionListener = new DownloadListener() {
            @Override
            public void downloadFinished(String filePath) {
                try {
                    FileInputStream fis = new FileInputStream(filePath);
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    fis.close();
                    // Only the first 32 characters of each version file are compared: cStr comes
                    // from the fresh download and nCStr from the stored file.
                    String cStr = new String(buffer, "UTF-8").substring(0, 32);

                    FileInputStream nFis = new FileInputStream(versionFile.getAbsolutePath());
                    byte[] nBuffer = new byte[nFis.available()];
                    nFis.read(nBuffer);
                    nFis.close();
                    String nCStr = new String(nBuffer, "UTF-8").substring(0, 32);
                    Log.v("check audio", "cStr: " + cStr + "  nCStr: " + nCStr);

                    // compare the first 32 characters of both version files
                    if (cStr.equals(nCStr)) {
                        Log.v("check audio", "index_ver.txt files are the same");

                        // Matching versions keep the stored index and download it only if it is
                        // missing.
                        checkIndexDownload();
                    } else {
                        Log.v("check audio", "index_ver.txt files are not the same");
                        // A changed version replaces the stored file and is followed by a fresh
                        // index download.
                        if (FileUtils.moveCacheFile(context, filePath, versionFile.getAbsolutePath())) {
                            Log.v("check audio", "updated index_ver.txt file is moved to internal storage");

                            downloadIndex();
                        } else {
                            Log.v("move file fail", "index_ver.txt");
                        }
                    }
                } catch (FileNotFoundException e) {
                    // Read failures are only printed, so the chain stops and the handler is not
                    // called.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        downloadVersionTask.execute("http://files.example/sync/index_ver.txt");
    }

    private void checkIndexDownload() {
        Log.v("check audio", "checkIndexDownload");

        if (indexFile.exists()) {
            Log.v("check audio", "index.txt is exists");
            downloadAudio();
        } else {
            Log.v("check audio", "index.txt is not exists");

            downloadIndex();
        }
    }

    private void downloadIndex() {
        Log.v("check audio", "downloadIndex");

        downloadIndexTask = new DownloadTask(context);
        downloadIndexTask.completionListener = new DownloadListener() {
            @Override
            public void downloadFinished(String filePath) {
                Log.v("check audio", "index.txt is downloaded");
                // The download lands in a cache path and is moved to indexFile before
                // downloadAudio reads it.
                if (FileUtils.moveCacheFile(context, filePath, indexFile.getAbsolutePath())) {
                    Log.v("check audio", "index.txt is moved to internal storage");

                    downloadAudio();
                } else {
                    Log.v("move file fail", "index.txt");
                }
            }
        };
        downloadIndexTask.execute("http://files.example/sync/index.txt");
    }

    private void downloadAudio() {
        Log.v("check audio", "downloadAudio");

        // get url of the audio according to current selection and index.txt
        try {
            FileInputStream fis = new FileInputStream(indexFile.getAbsolutePath());
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            String cStr = new String(buffer, "UTF-8");

            JSONObject idxObj = new JSONObject(cStr);
            // Index keys are unpadded, unlike the file name; for example, chapter 2, verse 255
            // looks up "2-255".
            String key = chapterNumber + "-" + sectionNumber;
            JSONObject aInfo = idxObj.getJSONObject(key);

            String downloadURL = aInfo.getString("audioUrl");
            // The signature is kept in a field because verifyAudio runs later, in the download
            // callback.
            downloadSignString = aInfo.getString("sign");

            downloadAudioTask = new DownloadTask(context);
            downloadAudioTask.completionListener = new DownloadListener() {
                @Override
                public void downloadFinished(String filePath) {
                    // signed audio file is downloaded, now need to verify it
                    Log.v("check audio", "audio file is downloaded: " + filePath);
                    verifyAudio(filePath);
                }
            };
            downloadAudioTask.execute(downloadURL);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A missing key or field raises JSONException above, which ends the chain without a
            // callback.
            e.printStackTrace();
        }
    }

    private void verifyAudio(String filePath) {
        Log.v("check audio", "verifyAudio");
        try {
            FileInputStream fis = new FileInputStream(filePath);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();

            // The whole downloaded file is checked against the index's signature using RSAHelper's
            // public key.
            PublicKey pk = RSAHelper.getPublicKey();

            // check sign and verify audio
            Boolean verifyOK = RSAHelper.verify(pk, buffer, Base64.decode(downloadSignString.getBytes("UTF-8"), Base64.DEFAULT));
            if (verifyOK) {
                Log.v("verify result", "ok");

                // Only a verified file is moved to the padded chapter-verse path, so later
                // checkSectionAudio calls find it locally.
                if (FileUtils.moveCacheFile(context, filePath, selectedAudioFile.getAbsolutePath())) {
                    Log.v("check audio", "audio file is move to internal storage: " + selectedAudioFile.getAbsolutePath());

                    if (completionHandler != null) {
                        completionHandler.taskComplete(new Object[]{selectedAudioFile.getAbsolutePath()});
                    }
                } else {
                    Log.v("move file fail", String.format("%03d", chapterNumber) + String.format("%03d", sectionNumber) + ".mp3");
                }
            } else {
                // A failed signature check leaves the file at its cache path and does not call the
                // handler.
                Log.v("verify result", "not ok");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
