package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Reads files bundled in the assets.
 */
public class BundleAccessFileHelper {

    /**
     * The asset folder/name as a readable file (extracted into the cache). A missing asset gives
     * a file that does not exist.
     */
    public static File getFileInAccessFolder(Context context, String folder, String name) {
        File file = new File(context.getCacheDir(), "bundle/" + folder + "/" + name);
        if (file.exists()) {
            return file;
        }
        file.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(folder + "/" + name);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
        return file;
    }

    /** The UTF-8 text of an asset, or null if it cannot be read. */
    public static String loadStringFromAsset(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            String text = UpgradeService.getStringFromInputStream(in);
            in.close();
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
