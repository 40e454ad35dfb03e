/*
 * Saves a bitmap as a JPEG in the app's private file storage under one fixed name, and reads a
 * bitmap back from that same file. A save must happen before a read, and each save overwrites the
 * previous image.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PassImageHelper
{
    // screenshot
    public static String saveInstantScreenshot(Context context, Bitmap bm)
    {
        String filename = "instant_screenshot";

        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, and the whole encoded image is held in
            // memory before the file is opened.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            FileOutputStream fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try
            {
                fileOutputStream.write(bytes.toByteArray());
            }
            finally
            {
                fileOutputStream.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception, including a null bitmap, returns null instead of the file name, so
            // callers must check for null.
            filename = null;
        }

        return filename;
    }

    public static Bitmap getInstantScreenshot(Context context)
    {
        Bitmap bmp;

        try
        {
            // Uses the same fixed name the save method writes, so a missing file returns null.
            FileInputStream is = context.openFileInput("instant_screenshot");
            try
            {
                // decodeStream yields null when the file's bytes cannot be decoded.
                bmp = BitmapFactory.decodeStream(is);
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            bmp = null;
        }

        return bmp;
    }
}
