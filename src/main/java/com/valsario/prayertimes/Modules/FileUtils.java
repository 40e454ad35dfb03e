package com.valsario.prayertimes.Modules;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Writes the whole cache file to internalStorageName, taken as a full path, replacing what was
	 * there, then deletes the cache file. Returns false if any step throws.
	 */
	public static boolean moveCacheFile(Context context,
			File cacheFile, String internalStorageName) {
		boolean ret = false;
	    FileInputStream fis = null;
	    FileOutputStream fos = null;
	    try {
	        // create our input stream
	        fis = new FileInputStream(cacheFile);
	        // The file is read fully into memory before the target opens, so a read failure leaves
	        // the target untouched.
	        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
	        // set our read temp object variable to 0 (zero)
	        int read = 0;
	        // declare an array of byte's with a 1024 bytes size
	        byte[] buffer = new byte[1024];
	        // loop and read bytes from one stream to another until InputStream returns -1
	        while((read = fis.read(buffer)) != -1) baos.write(buffer, 0, read);
	        // close output stream
	        baos.close();
	        // close input stream
	        fis.close();
	        // specify the internal storage output stream with the location and name of the file
	        // the second parameter (false) replaces the file if it already exists; it is created if it doesn't
	        fos = new FileOutputStream(new File(internalStorageName), false);
	        // print byte array stream data to the file output stream
	        baos.writeTo(fos);
	        // close file output stream
	        fos.close();
	        
	        // delete the cache file
	        cacheFile.delete();
	        
	        ret = true;
	        
	    } catch(Exception ex) {
	        ex.printStackTrace();
	    } finally {
	    	// On success the streams are already closed, and closing them again is harmless. These
	    	// calls cover the exception path.
	    	if (fis != null){
	    		try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	if (fos != null){
	    		try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	
	    }
		return ret;
	}
	
	public static boolean moveCacheFile(Context context,
			String cacheFilePath, String internalStorageName) {
		File cacheFile = new File(cacheFilePath);
		return moveCacheFile(context,cacheFile, internalStorageName);
	}

}
