package harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts one activity the way a user would and reports what is on screen.
 *   mvn -q test -Dtest=LaunchApp [-Dactivity=.Main|a.b.Main] [-Dwait=ms] [-Dshot=out.png]
 * Default activity: the manifest's MAIN/LAUNCHER one. Default shot: target/screenshots/Name.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("wait", 0)));
            View root = c.get().getWindow().getDecorView();
            System.out.println("== " + cls.getName() + " " + root.getWidth() + "x" + root.getHeight());
            printTexts(root);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) { System.out.println("== dialog"); printTexts(d.getWindow().getDecorView()); }
            }
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            if (next != null) System.out.println("== started: " + next);

            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            for (Dialog d : ShadowDialog.getShownDialogs()) {  // dim, then the dialog centred, as on a phone
                if (!d.isShowing()) continue;
                View dv = d.getWindow().getDecorView();
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
                dv.draw(canvas);
                canvas.restore();
            }
            File png = new File(System.getProperty("shot", "target/screenshots/" + cls.getSimpleName() + ".png"));
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot " + png.getAbsolutePath());
        }
    }

    /** Texts of views that are shown and at least partly inside the window. */
    static void printTexts(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
