/*
 * Checks whether the stored notes for one chapter are current and refreshes them from the server
 * when they are not. checkNotes records the chapter and section, then downloads the remote md5
 * list. Its listener compares this chapter's stored md5 with the remote one. On a mismatch, or
 * when no stored list can be found, downloadNodeFiles fetches the chapter's note file, moves it
 * into the notes folder, saves its JSON rows through SQLiteHelper and rewrites the md5 list.
 * chapterNumber, sectionNumber, noteFile and md5Info are instance state read later by both
 * download listeners, so a second checkNotes call before the first finishes overwrites them.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuranNotesChecker {
    private Context context;
    private Integer chapterNumber;
    private Integer sectionNumber;
    private File notesFolder;
    private File md5File;
    private File noteFile;
    /**
     * Set by the caller before checkNotes; when null, no path reports completion. It receives a
     * two-element array holding the chapter and section numbers as Integers, on the offline path,
     * the matching-md5 path and after a successful save.
     */
    public CompletionHandler completionHandler;
    private DownloadTask downloadMD5Task;
    private DownloadTask downloadChapterNoteTask;
    // the stored md5 entries, this chapter's from the server; written once its note file is saved
    private HashMap<String, String> md5Info;
    /**
     * Opened and closed around each save in saveToDatabase rather than held open.
     */
    private SQLiteHelper sHelper;

    // INIT METHOD
    public QuranNotesChecker(Context appContext) {
        context = appContext;
        // Both paths sit under the app's internal files directory, so notes and the md5 list need
        // no storage permission.
        notesFolder = new File(context.getFilesDir() + "/notes");
        md5File = new File(context.getFilesDir() + "/notes/md5_cn.txt");
        sHelper = new SQLiteHelper(context);
        // Creating the folder here gives later md5 writes and note-file moves a directory to land
        // in; mkdir creates one level, which is enough because getFilesDir already exists.
        checkNotesFolderExistence();
    }

    // Class Public method
    public void checkNotes(int chapterNum, int sectionNum) {
        // Without an active or connecting network the check ends at once, the handler gets the
        // arguments unchanged and the stored notes stay as they are.
        if (isNetworkAvailable()) {
            // These fields are set only on the network path, because the asynchronous listeners
            // read them after this method has returned.
            chapterNumber = chapterNum;
            sectionNumber = sectionNum;
            // For example, chapter 3 maps to notes/note_3_cn.txt; downloadNodeFiles moves the
            // download to this path and reads it back from there.
            noteFile = new File(context.getFilesDir() + "/notes/note_" + chapterNumber + "_cn.txt");
            downloadMD5File();
        } else {
            // reach the end of checking
            if (completionHandler != null) {
                Object[] info = { chapterNum, sectionNum };
                completionHandler.taskComplete(info);
            }
        }
    }

    // Class Private method
    private void checkNotesFolderExistence() {
        if (notesFolder.exists() == false) {
            if (notesFolder.mkdir() == false) {
                Log.v("create folder", "error at checkNotesFolderExistence");
            }
        }
    }

    private void downloadMD5File() {
        downloadMD5Task = new DownloadTask(context);
        downloadMD5Task.completionListener = new DownloadListener() {
            @Override
            public void downloadFinished(String filePath) {
                // filePath is where DownloadTask left the fresh list; a comparison is only
                // possible when a stored list already exists.
                if (md5File.exists()) {
                    String oStr = null;
                    String nStr = null;
                    try {
                        FileInputStream oFis = new FileInputStream(md5File.getAbsolutePath());
                        // Each file is read whole in one call, with available() taken as its
                        // length.
                        byte[] oBuffer = new byte[oFis.available()];
                        oFis.read (oBuffer);   //读入缓存
                        oFis.close();
                        oStr = new String(oBuffer, "UTF-8");
                        FileInputStream nFis = new FileInputStream(filePath);
                        byte[] nBuffer = new byte[nFis.available()];
                        nFis.read (nBuffer);   //读入缓存
                        nFis.close();
                        nStr = new String(nBuffer, "UTF-8");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // entries look like "<chapter>_<md5>", separated by "|"
                    String[] oArr = oStr.split("\\|");
                    // Splitting "3_aa|4_bb" gives keys "3" and "4"; if a chapter appears twice,
                    // the later entry wins.
                    HashMap<String,String> oInfo = new HashMap<>();
                    for (String s : oArr) {
                        String[] items = s.split("_");
                        oInfo.put(items[0], items[1]);
                    }

                    String[] nArr = nStr.split("\\|");
                    HashMap<String,String> nInfo = new HashMap<>();
                    for (String s : nArr) {
                        String[] items = s.split("_");
                        nInfo.put(items[0], items[1]);
                    }
                    // Keys are the decimal text of the chapter, so chapter 3 looks up "3".
                    String oMD5 = oInfo.get(String.valueOf(chapterNumber));
                    String nMD5 = nInfo.get(String.valueOf(chapterNumber));
                    Log.v("check result", "o: " + oMD5 + "   n: " + nMD5);

                    // A chapter absent from the remote list gives a null nMD5, which also counts
                    // as different and triggers a download.
                    if (!oMD5.equals(nMD5)) {
                        Log.v("check_md5", "not the same");
                        // only this chapter's entry takes the server's md5; other chapters are still checked
                        oInfo.put(String.valueOf(chapterNumber), nMD5);
                        // md5Info is only written to disk after the note has been saved, so a
                        // failed note download leaves the old md5 in place and the next check
                        // tries again.
                        md5Info = oInfo;

                        downloadNodeFiles();
                    } else {
                        Log.v("check_md5", "same");
                        // reach the end of checkings
                        if (completionHandler != null) {
                            Object[] info = { chapterNumber, sectionNumber };
                            completionHandler.taskComplete(info);
                        }
                    }
                } else {
                    // no stored list yet: compare with the bundled one, as the launch screen copies it
                    FileCopier.moveFile(context, "files", "md5_cn", "notes", "md5_cn.txt");
                    if (md5File.exists()) {
                        // Runs this listener again on the same downloaded file, now that a stored
                        // list exists, so the normal comparison takes place.
                        downloadFinished(filePath);
                    } else {
                        // With no stored list at all, the note is fetched unconditionally; md5Info
                        // is not set on this path, so no md5 list is written afterwards.
                        downloadNodeFiles();
                    }
                }
            }
        };
        // The listener above runs when DownloadTask finishes and receives the path of the
        // downloaded file.
        downloadMD5Task.execute("http://api.prayer-sync.example/sync/note/md5_cn.txt");
    }

    private void downloadNodeFiles() {
        downloadChapterNoteTask = new DownloadTask(context);
        downloadChapterNoteTask.completionListener = new DownloadListener() {
            @Override
            public void downloadFinished(String filePath) {
                // move it to the default folder
                if (FileUtils.moveCacheFile(context, filePath, noteFile.getAbsolutePath())) {
                    // save the information to the database
                    try {
                        // The note is read back from its final location, so the database save uses
                        // exactly what was moved there.
                        FileInputStream fis = new FileInputStream(noteFile.getAbsolutePath());
                        byte[] buffer = new byte[fis.available()];
                        fis.read (buffer);   //读入缓存
                        fis.close();
                        String cStr = new String(buffer, "UTF-8");
                        // The note file must hold a JSON array; anything else raises
                        // JSONException, which skips the save, the md5 write and the handler.
                        JSONArray noteObj = new JSONArray(cStr);
                        // Start save to database
                        saveToDatabase(noteObj);
                        // The md5 list is written after the database save, so an earlier failure
                        // leaves the old md5 on disk and forces a fresh download on the next
                        // check.
                        if (md5Info != null) {
                            ArrayList<String> entries = new ArrayList<>();
                            // HashMap order is unspecified, so the rewritten list may order its
                            // entries differently; the parser does not depend on order.
                            for (String key : md5Info.keySet()) {
                                entries.add(key + "_" + md5Info.get(key));
                            }
                            FileOutputStream fos = new FileOutputStream(md5File);
                            // Joining with "|" and "_" reproduces the format that downloadMD5File
                            // splits.
                            fos.write(TextUtils.join("|", entries).getBytes("UTF-8"));
                            fos.close();
                        }
                        // The handler is reached only after a full success; each catch below only
                        // prints the stack trace, and the caller gets no completion call.
                        if (completionHandler != null) {
                            Object[] info = { chapterNumber, sectionNumber };
                            completionHandler.taskComplete(info);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A failed move also ends without notifying completionHandler.
                    Log.v("move file fail", "note_" + String.valueOf(chapterNumber) + "_cn.txt");
                }
            }
        };
        downloadChapterNoteTask.execute("http://api.prayer-sync.example/sync/note/note_" + chapterNumber + "_cn.txt");
    }

    private void saveToDatabase(JSONArray fileObject) {
        ArrayList<HashMap<String, String>> arr = convertNoteJSONToArray(fileObject);
        // When no element converts, the database is not opened at all.
        if (arr.size() > 0) {
            sHelper.openDB();
            sHelper.saveQuranSectionNote(arr);
            sHelper.closeDB();
        }
    }

    /**
     * Converts each array element into a map of string fields for SQLiteHelper. An element that
     * lacks a required key or has the wrong type throws inside the per-element try, so only that
     * element is dropped.
     */
    private ArrayList<HashMap<String, String>> convertNoteJSONToArray(JSONArray fileObject) {
        ArrayList<HashMap<String, String>> arr = new ArrayList<>();
        for (int i = 0; i < fileObject.length(); i++) {
            try {
                JSONObject sInfo = fileObject.getJSONObject(i);
                String _id = sInfo.getString("_id");
                // The timestamps are always stored as empty strings; they are never read from the
                // JSON.
                String createdAt = "";
                String updatedAt = "";
                // Integer fields are stored as their decimal text, so 12 becomes "12".
                String section_number = String.valueOf(sInfo.getInt("section_number"));
                String section_id = String.valueOf(sInfo.getInt("section_id"));
                String chapter_id = String.valueOf(sInfo.getInt("chapter_id"));

                String author = sInfo.getString("author");
                String lan = sInfo.getString("lan");
                String summary = "";
                // isNull is true for both an absent key and a JSON null, so either case leaves
                // summary as "".
                if (!sInfo.isNull("summary")) {
                    summary = sInfo.getString("summary");
                }
                String honorific = "";
                if (!sInfo.isNull("honorific")) {
                    honorific = sInfo.getString("honorific");
                }
                String title = sInfo.getString("title");
                // content must be a JSON array; it is stored as that array's JSON text rather than
                // split apart.
                String content = sInfo.getJSONArray("content").toString();
                HashMap<String,String> tempInfo = new HashMap<>();
                tempInfo.put("_id", _id);
                tempInfo.put("createdAt", createdAt);
                tempInfo.put("updatedAt", updatedAt);
                tempInfo.put("section_number", section_number);
                tempInfo.put("section_id", section_id);
                tempInfo.put("chapter_id", chapter_id);
                tempInfo.put("author", author);
                tempInfo.put("lan", lan);
                tempInfo.put("summary", summary);
                tempInfo.put("honorific", honorific);
                tempInfo.put("title", title);
                tempInfo.put("content", content);

                arr.add(tempInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arr;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A connection that is still coming up counts as available, so the download may start
        // before the link is usable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
