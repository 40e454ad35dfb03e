/*
 * Copies three bundled asset files from the "files" asset folder into "audios" and "notes" under
 * the app's internal files directory. copyFiles makes both folders first, since FileOutputStream
 * cannot create a missing parent folder. checkMoveFile copies when the destination is absent, or
 * overwrites it when the installed versionCode exceeds the value
 * UserSettingsManager.getUpdatedVersionCode returns.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

	public static void copyFiles(Context c){
		checkRootFolderExistence(c, "audios");
		checkRootFolderExistence(c, "notes");
		checkMoveFile(c, "files", "index", "audios", "index.txt");
		checkMoveFile(c, "files", "index_ver", "audios", "index_ver.txt");
		checkMoveFile(c, "files", "md5_cn", "notes", "md5_cn.txt");
	}
	
	public static void checkRootFolderExistence(Context c, String folderName){
		// mkdir makes one level only; a failure is just logged, and a later copy into the folder
		// then ends in a caught IOException.
		File folder = new File(c.getFilesDir(), "/" + folderName);	
		if (!folder.exists () && !folder.mkdir()){
			Log.v("create folder", "error at checkRootFolderExistence");
		}
	}
	
	public static void checkMoveFile(Context c, String inputFolderName, String inputFileName, String outputRootFolderName, String outputFileName){
		File tempFile = new File(c.getFilesDir() + "/" + outputRootFolderName + "/" + outputFileName);
		if (tempFile.exists()){
			try {
				PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			    int versionCode = pInfo.versionCode;
			    int uVerCode = UserSettingsManager.getUpdatedVersionCode(c);
			    if (versionCode > uVerCode){
			    	moveFile(c, inputFolderName, inputFileName, outputRootFolderName, outputFileName);
			    }
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		else{
			moveFile(c, inputFolderName, inputFileName, outputRootFolderName, outputFileName);
		}
	}
	
	/**
	 * Streams the asset in 1024-byte chunks until read returns no bytes, leaving the asset in
	 * place. The finally block also closes streams when an IOException stops the copy midway, and
	 * closeQuietly ignores nulls and close errors.
	 */
	public static void moveFile(Context c, String inputFolderName, String inputFileName, String outputRootFolderName, String outputFileName){
    	InputStream ips = null;
    	OutputStream ops = null;
    	try {
			ips = c.getAssets().open(inputFolderName + "/" + inputFileName);
			ops = new FileOutputStream(c.getFilesDir() +  "/" + outputRootFolderName + "/" + outputFileName);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = ips.read(buffer))>0) {
				ops.write(buffer, 0, read);
			}
	    	ops.flush();
	    	ops.close();
	    	ips.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(ops);
			IOUtils.closeQuietly(ips);
		}
	}
	
}
