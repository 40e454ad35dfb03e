/*
 * Extracts a zip archive into a folder and reports the outcome through a Handler callback. The
 * password is set only when one is given and the archive is encrypted. Extraction runs on zip4j's
 * own thread, while this method polls the progress monitor until it leaves the busy state, so the
 * call still blocks its caller. The callback receives a Message whose obj is the monitor's result
 * code, or the error code if opening or starting extraction throws.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.os.Handler;
import android.os.Message;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public class UnzipHelper {

    /**
     * This method is used to unzip a file.
     *
     * @param zipSource     The zip file
     * @param outputFolder the folder after unzip file
     * @param password the password of the zip file
     */
    public static void unzipFile(File zipSource, File outputFolder, String password, Handler.Callback handlerCallback) {
        // A missing source or destination returns at once without invoking the callback, so a
        // caller waiting on it receives nothing.
        if(zipSource == null){
            System.out.println("unzip file has problem: no source file");
            return;
        }
        if(outputFolder == null){
            System.out.println("unzip file has problem: no destination file");
            return;
        }

        // Created before the try so the finally block can always deliver it. If an unchecked
        // exception escapes, obj is still null when it is sent.
        Message message = new Message();
        try {
            ZipFile zipFile = new ZipFile(zipSource);
            if (password != null && zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }

            // With threading on, extractAll returns immediately and the loop below does the
            // waiting.
            zipFile.setRunInThread(true);
            zipFile.extractAll(outputFolder.getAbsolutePath());

            ProgressMonitor progressMonitor = zipFile.getProgressMonitor();

            while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
                // The monitor's state is a plain field set by zip4j's thread: without a call out
                // of this loop the compiled loop may never read it again and spin for ever.
                Thread.yield();
                // The switch only logs the current operation, and an extract prints nothing; it
                // does not affect the result.
                switch (progressMonitor.getCurrentOperation()) {
                    case ProgressMonitor.OPERATION_NONE:
                        System.out.println("no operation being performed");
                        break;
                    case ProgressMonitor.OPERATION_ADD:
                        System.out.println("Add operation");
                        break;
                    case ProgressMonitor.OPERATION_EXTRACT:
                        break;
                    case ProgressMonitor.OPERATION_REMOVE:
                        System.out.println("Remove operation");
                        break;
                    case ProgressMonitor.OPERATION_CALC_CRC:
                        System.out.println("Calcualting CRC");
                        break;
                    case ProgressMonitor.OPERATION_MERGE:
                        System.out.println("Merge operation");
                        break;
                    default:
                        System.out.println("invalid operation");
                        break;
                }
            }

            System.out.println("Result: " +   progressMonitor.getResult());

            // Read after the loop, so it reflects the finished state rather than a busy one.
            int result = progressMonitor.getResult();

            message.obj = result;
            // An error is only logged here; the callback still receives the error code in obj.
            if(result == ProgressMonitor.RESULT_ERROR){
                if(progressMonitor.getException() != null) {
                    progressMonitor.getException().printStackTrace();
                } else {
                    System.err.println("An error occurred without any exception");
                }
            }

        } catch (ZipException e) {
            e.printStackTrace();
            message.obj = ProgressMonitor.RESULT_ERROR;
        }finally {
            if(handlerCallback != null)handlerCallback.handleMessage(message);
        }
    }
}
