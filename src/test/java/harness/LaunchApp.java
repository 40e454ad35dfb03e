/*
 * Opens one activity under Robolectric from command-line properties, replays a scripted list of
 * user steps, then prints what the last screen shows and saves a PNG of it. launch() builds the
 * intent, extras and location fix from system properties, starts the activity through start(), and
 * idles the main looper after each step. follow pushes the current controller and the intent it
 * started onto two parallel stacks; when the top activity finishes, its result goes back to the
 * one below, which is resumed. view(), withText() and find() locate views by depth-first search,
 * and report() prints texts, dialogs, playing sounds, toasts and any pending start.
 */
package harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_1.RecitationTest;

/**
 * Starts one activity the way a user would and reports what is on screen.
 *   mvn -q test -Dtest=LaunchApp [-Dactivity=.Main|a.b.Main] [-Dwait=ms] [-Dshot=out.png]
 *       [-Dextras="key=text;n=i:3;x=d:1.5;on=b:true"] [-Dlocation=lat,lng]
 *       [-Dsteps="click:id_name[#n],item:list_id#2,long:list_id#2,tap:text,touch:id_name@0.5:0.25,link:web_id=url,type:id_name=text,back,follow,wait:500,sleep:2000"]
 * Default activity: the manifest's MAIN/LAUNCHER one. Default shot: target/screenshots/Name.png
 * extras are given to the starting intent; location is the device's GPS and network fix; steps run
 * in order after the start (follow: go on in the activity that the last step started, until it
 * finishes and hands its result back, and the screen underneath is resumed; long: a long press on
 * a list row; tap: the row or view showing that text, in a dialog or else the screen; touch: a
 * finger down and up at fractions of the view's size; link: a tap on the web view's link to that
 * address; wait: move the main looper's clock; sleep: let background threads run for that many
 * real milliseconds).
 * The stand-in server (stubs/server) is started first, unless -Dserver=off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LaunchApp.Player.class)
public class LaunchApp {
    /** The media player, with playback parameters, that keeps the players started, for the report. */
    @Implements(MediaPlayer.class)
    public static class Player extends RecitationTest.Player {
        /**
         * Filled by start() and not cleared here, so report() lists only the players still in the
         * STARTED state.
         */
        static final List<Player> started = new ArrayList<>();

        @Implementation
        @Override
        protected void start() {
            super.start();
            started.add(this);
        }
    }

    @Test
    public void launch() throws Exception {
        // The server is started before any activity can reach it, unless -Dserver=off is given.
        if (!"off".equals(System.getProperty("server"))) server.StandIn.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        // every sound the app plays "lasts" three seconds (Robolectric plays no real media)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // and the decoder reads that duration off every file (the app hands it each file as a descriptor)
        DataSource.setFileDescriptorTransform((fd, offset) -> "audio file");
        // The transform above turns every file descriptor into the key "audio file", so this one
        // entry answers the duration query for each file.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("audio file"), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        String name = System.getProperty("activity", "");
        // Without -Dactivity the manifest's launch intent is used; a name starting with a dot gets
        // the package name in front, so .Main becomes the package name followed by .Main.
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        // Each semicolon-separated key=value may take a prefix i:, l:, d: or b: for its type,
        // otherwise it is a string: n=i:3 puts the int 3 under n. The key ends at the first '=',
        // so a value may itself contain '='.
        for (String extra : System.getProperty("extras", "").split(";")) {
            // An empty property splits into one empty string, which this skips.
            if (extra.isEmpty()) continue;
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (value.startsWith("i:")) intent.putExtra(key, Integer.parseInt(value.substring(2)));
            else if (value.startsWith("l:")) intent.putExtra(key, Long.parseLong(value.substring(2)));
            else if (value.startsWith("d:")) intent.putExtra(key, Double.parseDouble(value.substring(2)));
            else if (value.startsWith("b:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
            else intent.putExtra(key, value);
        }
        String location = System.getProperty("location", "");
        if (!location.isEmpty()) {
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // The same fix is given to both the GPS and the network provider, each enabled first,
            // so code asking either one finds it.
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix = new Location(provider);
                fix.setLatitude(Double.parseDouble(location.split(",")[0]));
                fix.setLongitude(Double.parseDouble(location.split(",")[1]));
                fix.setTime(System.currentTimeMillis());
                shadowOf(lm).setProviderEnabled(provider, true);
                shadowOf(lm).simulateLocation(fix);
            }
        }
        ActivityController<? extends Activity> c = start(intent);
        // the activities that follow left behind, and what they started; a finishing one goes back, with its result
        Deque<ActivityController<? extends Activity>> openers = new ArrayDeque<>();
        // Runs in parallel with openers: its top entry is the intent that the top opener started,
        // with the request code it used.
        Deque<ShadowActivity.IntentForResult> opened = new ArrayDeque<>();
        // Steps are split on commas, so no step argument can contain a comma.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            // Read again at every step, because follow and a finishing activity both replace c.
            Activity a = c.get();
            // The argument is everything after the first colon; back and follow take none.
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            System.out.println("== step " + step);
            // view() throws when the id is not on screen, so a wrong name stops the run at this
            // step.
            if (step.startsWith("click:")) {
                view(a, arg).performClick();
            } else if (step.startsWith("item:")) {
                AdapterView<?> list = (AdapterView<?>) view(a, arg.split("#")[0]);
                int pos = Integer.parseInt(arg.split("#")[1]);
                // getChildAt counts only laid-out rows, so the position is offset by the first
                // visible one. An off-screen row is built from the adapter instead: position 12
                // with rows 3 to 9 on screen asks getChildAt(9), gets null, and uses getView(12).
                View row = list.getChildAt(pos - list.getFirstVisiblePosition());
                if (row == null) row = list.getAdapter().getView(pos, null, list);
                list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
            } else if (step.startsWith("touch:")) {
                View v = view(a, arg.substring(0, arg.indexOf('@')));
                String[] at = arg.substring(arg.indexOf('@') + 1).split(":");
                // Fractions scale by the view's laid-out size: @0.5:0.25 on a 200×80 view lands at
                // (100, 20).
                float x = Float.parseFloat(at[0]) * v.getWidth(), y = Float.parseFloat(at[1]) * v.getHeight();
                // A down and an up at the same point form a single tap inside the view.
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
            } else if (step.startsWith("long:")) {
                AdapterView<?> list = (AdapterView<?>) view(a, arg.split("#")[0]);
                // Long-presses the laid-out row at that position minus the first visible position.
                list.getChildAt(Integer.parseInt(arg.split("#")[1]) - list.getFirstVisiblePosition()).performLongClick();
            } else if (step.startsWith("tap:")) {
                // The screen is searched first; a match in any dialog that is showing then takes
                // over, and with several dialogs the last matching one in the shown list wins.
                View v = withText(a.getWindow().getDecorView(), arg);
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    View inDialog = d.isShowing() ? withText(d.getWindow().getDecorView(), arg) : null;
                    if (inDialog != null) v = inDialog;
                }
                if (v == null) throw new AssertionError("no view shows " + arg);
                View row = v;
                while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    // getPositionForView turns the row back into its adapter position for the item
                    // click.
                    int pos = list.getPositionForView(row);
                    list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                } else {
                    v.performClick();
                }
            } else if (step.startsWith("link:")) {
                WebView web = (WebView) view(a, arg.substring(0, arg.indexOf('=')));
                // Hands the address after '=' to the page's WebViewClient, as a tap on that link
                // would.
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, arg.substring(arg.indexOf('=') + 1));
            } else if (step.startsWith("type:")) {
                ((TextView) view(a, arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
            } else if (step.equals("back")) {
                // Runs the activity's own back handling, which may finish it; the check after each
                // step then returns to the opener.
                a.onBackPressed();
            } else if (step.startsWith("sleep:")) {
                // Real time passes in 50 ms slices, with the main looper drained after each, so
                // results posted by background threads are handled as they arrive.
                for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; ) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } else if (step.startsWith("wait:")) {
                // Moves the main looper's clock forward and runs whatever falls due, with no real
                // waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
            } else if (step.equals("follow")) {
                // Takes the plain record of the start off its queue so report() will not show it
                // again; the for-result record read next carries the same intent and its request
                // code.
                shadowOf(a).getNextStartedActivity();
                ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
                if (next == null) throw new AssertionError("no activity was started");
                // The opener is paused before the new activity is set up and stopped after it,
                // following the order of a phone's screen change.
                openers.push(c.pause());
                opened.push(next);
                c = start(next.intent);
                openers.peek().stop();
            } else {
                // An unknown step stops the run instead of being skipped.
                throw new IllegalArgumentException("unknown step " + step);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after every step, follow included, and at most one level is unwound per
            // step.
            if (c.get().isFinishing() && !openers.isEmpty()) {
                ShadowActivity.IntentForResult started = opened.pop();
                c.pause();
                // A plain startActivity records request code -1, so only a start made for a result
                // hands a result back.
                if (started.requestCode >= 0) {
                    // The finished activity's result code and data reach the opener's
                    // onActivityResult through receiveResult, matched by the intent it started.
                    shadowOf(openers.peek().get()).receiveResult(started.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                openers.peek().restart().start().resume();  // the screen underneath comes back, as on a phone
                // The finished activity is stopped and destroyed only after the opener has
                // resumed, and the opener becomes current.
                c.stop().destroy();
                c = openers.pop();
                System.out.println("== back in " + c.get().getClass().getName());
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The report covers whichever activity is current after the last step.
        report(c);
    }

    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // Loads the class named by the intent's component and builds the activity with that same
        // intent, so getIntent() inside it returns it.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the screen is laid out
        // before any step.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // -Dwait, 0 ms by default, moves the looper clock forward after every start so delayed
        // work posted during startup can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("wait", 0)));
        return c;
    }

    /** idName[#n]: the view shown with that id, or the n-th (from 0) where list rows repeat it. */
    static View view(Activity a, String idName) {
        // getIdentifier returns 0 for an unknown name; no search is made then, and the error below
        // is thrown.
        int id = a.getResources().getIdentifier(idName.split("#")[0], "id", a.getPackageName());
        // A one-element array lets the lambda count matches down: with #2, the first two shown
        // matches pass by and the third is taken.
        int[] left = {idName.contains("#") ? Integer.parseInt(idName.split("#")[1]) : 0};
        View v = id == 0 ? null : find(a.getWindow().getDecorView(), w -> w.getId() == id && w.isShown() && left[0]-- == 0);
        // Without #n, a view that is not shown is still found by findViewById; with #n, only shown
        // views count.
        if (v == null && id != 0 && !idName.contains("#")) v = a.getWindow().getDecorView().findViewById(id);
        if (v == null) throw new AssertionError("no view with id " + idName + " on screen");
        return v;
    }

    static void report(ActivityController<? extends Activity> c) throws Exception {
        Class<? extends Activity> cls = c.get().getClass();
        {
            View root = c.get().getWindow().getDecorView();
            System.out.println("== " + cls.getName() + " " + root.getWidth() + "x" + root.getHeight());
            printTexts(root);
            // The shown-dialogs list can still hold dialogs that have since closed, hence the
            // isShowing check.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) { System.out.println("== dialog"); printTexts(d.getWindow().getDecorView()); }
            }
            for (Player p : Player.started) {
                // Raw position and duration come from the shadow; with the 3000 ms media info set
                // in launch(), the duration reads 3000.
                if (p.getState() == ShadowMediaPlayer.State.STARTED) System.out.println("== playing, at " + p.getCurrentPositionRaw() + " of " + p.getDurationRaw() + " ms");
            }
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            // Prints a start made by the last step that follow did not take off the queue.
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            if (next != null) System.out.println("== started: " + next);

            // Sized to the decor view's layout: if it fills the configured 360×640 dp screen at
            // xhdpi's 2× density, the PNG is 720×1280 pixels.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            for (Dialog d : ShadowDialog.getShownDialogs()) {  // dim, then the dialog centred, as on a phone
                if (!d.isShowing()) continue;
                View dv = d.getWindow().getDecorView();
                // 0x99000000 is black at alpha 0x99, 153 of 255 or about 60%, dimming everything
                // drawn so far, including any earlier dialog.
                canvas.drawColor(0x99000000);
                canvas.save();
                // Centres the dialog: on a 720-pixel-wide window, a 600-pixel-wide dialog starts
                // at (720 - 600) / 2 = 60.
                canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
                dv.draw(canvas);
                canvas.restore();
            }
            File png = new File(System.getProperty("shot", "target/screenshots/" + cls.getSimpleName() + ".png"));
            // getAbsoluteFile gives a bare name such as out.png the working directory as its
            // parent, so mkdirs has a folder to create.
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on it.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot " + png.getAbsolutePath());
        }
    }

    static View withText(View v, String text) {
        // Matches the whole text exactly, not part of it, and only on views that are shown.
        return find(v, w -> w.isShown() && w instanceof TextView && text.equals(((TextView) w).getText().toString()));
    }

    static View find(View v, java.util.function.Predicate<View> wanted) {
        // Depth-first, parent before its children, returning the first view that passes; the
        // predicate may count matches as it goes, as view() does.
        if (wanted.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** Texts of views that are shown and at least partly inside the window. */
    static void printTexts(View v) {
        // a page's text (Robolectric lays a WebView out at 0x0, so it is never inside the window)
        if (v instanceof WebView && v.isShown() && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            // Removes style and script blocks with their contents, then every other tag and
            // &nbsp;, and folds whitespace, so <p>a&nbsp;b</p> prints as " a b ".
            System.out.println("  " + shadowOf((WebView) v).getLastLoadDataWithBaseURL().data
                    .replaceAll("(?s)<(style|script).*?</\\1>|<[^>]*>|&nbsp;", " ").replaceAll("\\s+", " "));
        }
        // Returning here also skips every child, since a hidden or fully clipped parent hides them
        // as well.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ImageButton && ((ImageButton) v).getDrawable() != null) {  // a button's picture tells its state
            // A positive id means the drawable was loaded from a resource, and its entry name is
            // printed in brackets.
            int res = shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId();
            if (res > 0) System.out.println("  [" + v.getResources().getResourceEntryName(res) + "]");
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            // Prints the adapter's full row count, which can exceed the number of rows laid out on
            // screen.
            System.out.println("  (" + ((AdapterView<?>) v).getAdapter().getCount() + " rows)");
        }
        if (v instanceof ViewGroup) {
            // Children are visited in child order, so output follows the view tree, not
            // necessarily top to bottom on screen.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
