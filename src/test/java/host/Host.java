package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The Android host's part under Robolectric: Robolectric has created the Application from the
 * manifest; this starts the MAIN/LAUNCHER activity, starts each activity that the program starts
 * (keeping the back stack, the CLEAR_TOP/CLEAR_TASK flags and activity results), finishes and
 * resumes them as Android does, runs the main looper's time forward, and lets a user tap, type, drag
 * and go back. It reports the foreground window: activity, title, visible texts with view ids, PNG.
 * It also stands in for the device's camera application: a capture (ACTION_IMAGE_CAPTURE) started
 * for a result gets a plain photo back, its small "data" bitmap. And for the device's browser: a
 * VIEW of an http or https address resolves to it, and the start is reported as left to it.
 */
public class Host {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed = true;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private static final Map<String, ServiceController<? extends Service>> s_services = new HashMap<>();
    private static int s_startId;
    private static final List<Host> s_hosts = new ArrayList<>();

    private final List<Entry> m_stack = new ArrayList<>();
    private final Application m_app = RuntimeEnvironment.getApplication();
    private String m_lastToast;
    private Activity m_first;
    private boolean m_frames;

    public Host() {
        s_hosts.add(this);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (m_app.getPackageManager().resolveActivity(capture, 0) == null) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "camera.standin";
            camera.activityInfo.name = "camera.standin.Capture";
            shadowOf(m_app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        }
        if (m_app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https:")), 0) == null) {
            ComponentName browser = new ComponentName("browser.standin", "browser.standin.View");
            IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
            web.addCategory(Intent.CATEGORY_DEFAULT);
            web.addCategory(Intent.CATEGORY_BROWSABLE);
            web.addDataScheme("http");
            web.addDataScheme("https");
            shadowOf(m_app.getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(m_app.getPackageManager()).addIntentFilterForActivity(browser, web);
        }
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, as the home screen does. */
    public Host startLauncher() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(m_app.getPackageName()));
    }

    /** Opens a link (another app or the browser hands it on): the activity whose intent filter takes it starts. */
    public Host startLink(String uri) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    private Host start(Intent intent) {
        List<ResolveInfo> found = m_app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no activity in the manifest takes " + intent);
        }
        ActivityInfo info = found.get(0).activityInfo;
        intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(intent, -1);
        settle();
        return this;
    }

    public Activity foreground() {
        for (int i = m_stack.size() - 1; i >= 0; i--) {
            Activity a = m_stack.get(i).activity();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /** Runs what is due on the main looper and the activity changes that it causes. */
    public Host settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!startNext() && !finishDone() && !runService()) {
                break;
            }
        }
        return this;
    }

    /** Whether time passes in frames that draw the foreground window, as a device draws (what slides, like the drawer, moves only then). */
    public Host drawFrames(boolean frames) {
        m_frames = frames;
        return this;
    }

    /** Lets time pass: background threads run in real time while the main looper's clock moves on. */
    public Host waitMillis(long millis) {
        for (long passed = 0; passed < millis; passed += 100) {
            sleep(20);
            long step = Math.min(100, millis - passed);
            if (m_frames) {
                for (long frame = 0; frame < step; frame += 16) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, step - frame)));
                    drawFrame();
                }
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            }
            settle();
        }
        return this;
    }

    /** Draws the foreground window once, as a frame (the screen's surface is not drawn under Robolectric). */
    private void drawFrame() {
        View root = window();
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            try {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            } catch (RuntimeException ignored) {
                // a view that can't draw here draws nothing, as the frame goes on
            }
        }
    }

    /** The foreground window: the top dialog's, else the foreground activity's. */
    private View window() {
        Dialog dialog = topDialog();
        Window w = dialog != null ? dialog.getWindow() : foreground() != null ? foreground().getWindow() : null;
        return w == null ? null : w.getDecorView();
    }

    /** Lets time pass until the target shows, for at most ten seconds. */
    public Host waitFor(String target) {
        return waitUntil(() -> findNow(target) != null);
    }

    /**
     * Lets time pass until the condition holds, for at most ten seconds of the main looper's clock and
     * as many of the real one: the server's answers come on other threads, in real time.
     */
    public Host waitUntil(BooleanSupplier condition) {
        for (int tries = 0; tries < 100 && !condition.getAsBoolean(); tries++) {
            sleep(80);
            waitMillis(100);
        }
        return this;
    }

    /**
     * Lets time pass until no dialog shows (a screen's progress has ended), for at most ten seconds; first
     * a second for a progress that a state queued for the screen to show.
     */
    public Host waitForNoDialog() {
        return waitMillis(1000).waitUntil(() -> topDialog() == null);
    }

    /** Presses the back key: its key events go to the top dialog, else to the activity, as a device sends them. */
    public Host back() {
        Dialog dialog = topDialog();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0);
            if (dialog != null) {
                dialog.dispatchKeyEvent(key);
            } else if (foreground() != null) {
                foreground().dispatchKeyEvent(key);
            }
        }
        // Android decides in the system whether back finishes the activity and answers later
        return waitMillis(100);
    }

    /** The home key: the foreground activity goes to the background (paused, stopped, its state saved), as the user leaves the app. */
    public Host home() {
        Entry e = m_stack.get(m_stack.size() - 1);
        stop(e);
        e.controller.saveInstanceState(new Bundle());
        return settle();
    }

    /** The app chosen again after home(): the activity it left restarts and resumes. */
    public Host reopen() {
        Entry e = m_stack.get(m_stack.size() - 1);
        if (e.stopped) {
            e.controller.restart();
            e.stopped = false;
        }
        e.controller.resume().visible();
        e.resumed = true;
        return settle();
    }

    /**
     * Taps the view with that id name (as in R.id), or else the first shown view with that text; in a
     * list (a popup's, a dialog's) it chooses the item that holds the view.
     */
    public Host tap(String target) {
        View view = shown(target);
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            if (clickable.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) clickable.getParent();
                int position = list.getPositionForView(clickable);
                list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
                return settle();
            }
            clickable = (View) clickable.getParent();
        }
        (clickable.isClickable() ? clickable : view).performClick();
        return settle();
    }

    /** Long-presses the view with that id name, or else the first shown view with that text. */
    public Host press(String target) {
        View view = shown(target);
        View pressable = view;
        while (!pressable.isLongClickable() && pressable.getParent() instanceof View) {
            pressable = (View) pressable.getParent();
        }
        (pressable.isLongClickable() ? pressable : view).performLongClick();
        // a popup that it opens lays out its items at a later frame
        return waitMillis(500);
    }

    private View shown(String target) {
        View view = find(target);
        if (view == null) {
            throw new IllegalArgumentException("no view '" + target + "' on " + describeTop());
        }
        return view;
    }

    /**
     * Drags the view from (a list row's handle) onto the place of the view to: presses from, moves the finger
     * in small steps a little past to's middle, as the row then takes its place, and lets go.
     */
    public Host drag(String from, String to) {
        View start = shown(from);
        View end = shown(to);
        int[] a = new int[2];
        int[] b = new int[2];
        start.getLocationInWindow(a);
        end.getLocationInWindow(b);
        float x = a[0] + start.getWidth() / 2f;
        float y0 = a[1] + start.getHeight() / 2f;
        float y1 = b[1] + end.getHeight() / 2f + Math.signum(b[1] - a[1]) * end.getHeight() / 4f;
        View root = start.getRootView();
        long down = SystemClock.uptimeMillis();
        int steps = Math.max(1, (int) Math.abs(y1 - y0) / 8);
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y0 + (y1 - y0) * Math.min(i, steps) / steps, 0));
            waitMillis(16);
        }
        // the row settles in its place
        return waitMillis(500);
    }

    /** Types into the field with that id name or hint, or the N-th shown field for "#N". */
    public Host type(String target, String text) {
        View view = target.matches("#[0-9]+") ? nth(v -> v instanceof EditText, Integer.parseInt(target.substring(1))) : find(target);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field '" + target + "' on " + describeTop());
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        return settle();
    }

    /** Presses the keyboard's action key (its Done, Search, Next ...) on the field with that id name or hint, else the focused one. */
    public Host action(String target) {
        View view = target != null ? find(target) : window() != null ? window().findFocus() : null;
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field '" + (target != null ? target : "(focused)") + "' on " + describeTop());
        }
        EditText field = (EditText) view;
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        if (action == EditorInfo.IME_ACTION_UNSPECIFIED) {
            // as the field tells the keyboard: Next while a field follows, else Done
            action = field.focusSearch(View.FOCUS_DOWN) != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE;
        }
        field.onEditorAction(action);
        return settle();
    }

    /** The N-th shown view (from 1) of the top windows that is wanted, or null. */
    private View nth(Predicate<View> wanted, int n) {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collectShown(root, wanted, views);
        }
        return n >= 1 && n <= views.size() ? views.get(n - 1) : null;
    }

    /** The shown views of v's tree that are wanted, in the tree's order. */
    private static void collectShown(View v, Predicate<View> wanted, List<View> out) {
        if (!v.isShown()) {
            return;
        }
        if (wanted.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectShown(((ViewGroup) v).getChildAt(i), wanted, out);
            }
        }
    }

    /** The shown view whose id name or text is target (NAME#N: the N-th shown view with that id): in a shown popup, the top dialog, then the activity. */
    public View find(String target) {
        // a view that comes with a server's answer can come later on a slower machine: wait up to 3 s for it
        for (int tries = 0; tries < 30; tries++) {
            View view = findNow(target);
            if (view != null) {
                return view;
            }
            sleep(80);
            waitMillis(100);
        }
        return findNow(target);
    }

    private View findNow(String target) {
        if (target.matches("[A-Za-z_][A-Za-z0-9_]*#[0-9]+")) {
            // NAME#N: the N-th shown view with that id
            int[] ids = idsOf(target.substring(0, target.indexOf('#')));
            return nth(v -> v.getId() != 0 && (v.getId() == ids[0] || v.getId() == ids[1]), Integer.parseInt(target.substring(target.indexOf('#') + 1)));
        }
        for (View root : roots()) {
            for (int id : idsOf(target)) {
                View v = id != 0 ? root.findViewById(id) : null;
                if (v != null && v.isShown()) {
                    return v;
                }
            }
            View v = findByText(root, target);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Scrolls the shown lists down a page at a time until the view with that id name or text shows, as a user scrolls to it. */
    public Host scrollTo(String target) {
        List<View> lists = new ArrayList<>();
        for (View root : roots()) {
            collectShown(root, v -> v.canScrollVertically(1), lists);
        }
        for (View list : lists) {
            for (int pages = 0; findNow(target) == null && list.canScrollVertically(1) && pages < 50; pages++) {
                if (list instanceof AbsListView) {
                    ((AbsListView) list).scrollListBy(list.getHeight());
                } else {
                    list.scrollBy(0, list.getHeight());
                }
                settle();
            }
        }
        return this;
    }

    /** What the user sees now, as lines: activity, title, then each shown text with its view id. */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        Activity a = foreground();
        out.add("activity: " + (a == null ? "(none)" : a.getClass().getName()
                + (shadowOf(a).isTaskMovedToBack() ? " (moved to the background)" : "")));
        if (a != null) {
            out.add("title: " + a.getTitle());
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            out.add("dialog: " + dialog.getClass().getName());
        }
        for (View root : roots()) {
            collectTexts(root, out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(m_lastToast)) {
            out.add("toast: " + toast);
            m_lastToast = toast;
        }
        return out;
    }

    /** Writes the foreground window (the top dialog's, else the activity's) as a PNG; returns why not when the graphics can't draw it. */
    public String screenshot(File file) {
        View root = window();
        if (root == null) {
            return "no window";
        }
        try {
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                return "window not laid out";
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return null;
        } catch (Throwable e) {
            return e.toString();
        }
    }

    public Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // popup windows (a long press menu, a drop-down) are sub-windows of the screen, newest first
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            int type = w.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) w.getLayoutParams()).type : 0;
            if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW && w.isShown()) {
                roots.add(w);
            }
        }
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        Activity a = foreground();
        if (a != null && a.getWindow() != null) {
            roots.add(a.getWindow().getDecorView());
        }
        return roots;
    }

    /** What shows, for a step's error: the foreground activity, its dialog and its texts. */
    private String describeTop() {
        return String.join("\n", describe());
    }

    private int[] idsOf(String name) {
        String n = name.startsWith("@id/") ? name.substring(4) : name;
        if (!n.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return new int[0];
        }
        return new int[] {m_app.getResources().getIdentifier(n, "id", m_app.getPackageName()),
                m_app.getResources().getIdentifier(n, "id", "android")};
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "-";
        }
        // an id the code gives a view itself (a table's cells: 0x6f...) is no resource and has no name
        if (v.getId() >>> 24 != 0x7f && v.getId() >>> 24 != 0x01) {
            return "0x" + Integer.toHexString(v.getId());
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }

    private View findByText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (text.equalsIgnoreCase(String.valueOf(t.getText()).trim())
                    || v instanceof EditText && t.getHint() != null && text.equalsIgnoreCase(t.getHint().toString().trim())) {
                return v;
            }
        }
        // a button that shows only an icon is named by its content description
        if (v.getContentDescription() != null && text.equalsIgnoreCase(v.getContentDescription().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void collectTexts(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = String.valueOf(t.getText());
            String state = v instanceof Checkable ? (((Checkable) v).isChecked() ? " [x]" : " [ ]") : "";
            if (v instanceof EditText) {
                out.add("  [" + idName(v) + "] field: '" + text + "'" + (t.getHint() != null ? " hint: " + t.getHint() : ""));
            } else if (!text.trim().isEmpty() || !state.isEmpty()) {
                out.add("  [" + idName(v) + "] " + text.replace('\n', ' ') + state);
            }
        }
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            // the sign-on token cut short
            out.add("  [" + idName(v) + "] web: " + shadowOf((WebView) v).getLastLoadedUrl().replaceAll("([Tt]oken=[0-9A-Za-z]{8})[0-9A-Za-z]+", "$1..."));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Hands the next service start that the program asked for to its service (created on its first
     * start, destroyed once it stops itself, as Android does); false when there is none.
     */
    private boolean runService() {
        Intent intent = shadowOf(m_app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = s_services.get(name);
        if (service == null) {
            service = Robolectric.buildService(serviceClass(name), intent).create();
            s_services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++s_startId);
        if (shadowOf(service.get()).isStoppedBySelf()) {
            s_services.remove(name).destroy();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The process ends: its running services end with it. */
    public static void endServices() {
        for (ServiceController<? extends Service> service : s_services.values()) {
            service.destroy();
        }
        s_services.clear();
    }

    /**
     * The test ends: the activities that it left are destroyed, top first, so that nothing that they
     * registered with the program's singletons (which the one JVM keeps) goes on working for the next tests.
     */
    public static void endActivities() {
        for (Host host : s_hosts) {
            for (int i = host.m_stack.size() - 1; i >= 0; i--) {
                Entry e = host.m_stack.get(i);
                try {
                    // finishing, as the user leaves it: what the activity started ends with it
                    e.activity().finish();
                    stop(e);
                    e.controller.destroy();
                } catch (RuntimeException ignored) {
                    // what an activity does as it goes is not what the test checked
                }
            }
            host.m_stack.clear();
        }
        s_hosts.clear();
    }

    /** Starts the next activity that the program asked for; false when there is none. */
    private boolean startNext() {
        // Robolectric keeps each start in two lists, read through any activity's shadow: take it
        // from both
        ShadowActivity.IntentForResult next = m_first == null ? null : shadowOf(m_first).getNextStartedActivityForResult();
        if (next == null) {
            return false;
        }
        shadowOf(m_first).getNextStartedActivity();
        Intent intent = next.intent;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            // the camera (the stand-in) hands its caller a photo of a plain grey
            Bitmap photo = Bitmap.createBitmap(160, 72, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.GRAY);
            shadowOf(foreground()).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
            return true;
        }
        if (intent.getComponent() == null) {
            ResolveInfo info = m_app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !m_app.getPackageName().equals(info.activityInfo.packageName)) {
                // Intent.toString cuts an address to its host: the whole address follows
                System.out.println("(left to another application: " + intent + (intent.getData() == null ? "" : " " + intent.getDataString()) + ")");
                return true;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : m_stack) {
                e.activity().finish();
            }
            finishDone();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            String name = intent.getComponent().getClassName();
            int at = -1;
            for (int i = 0; i < m_stack.size(); i++) {
                if (m_stack.get(i).activity().getClass().getName().equals(name) && !m_stack.get(i).activity().isFinishing()) {
                    at = i;
                }
            }
            if (at >= 0) {
                boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                for (int i = m_stack.size() - 1; i >= (singleTop ? at + 1 : at); i--) {
                    m_stack.get(i).activity().finish();
                }
                finishDone();
                if (singleTop) {
                    m_stack.get(at).controller.newIntent(intent);
                    return true;
                }
            }
        }
        launch(intent, next.requestCode);
        return true;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("activity class not in the build: " + intent.getComponent().getClassName(), e);
        }
        Entry below = m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1);
        if (below != null) {
            pause(below);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (below != null && requestCode >= 0) {
            // started for a result: the activity knows its caller
            shadowOf(controller.get()).setCallingActivity(below.activity().getComponentName());
        }
        m_stack.add(new Entry(controller, requestCode));
        if (m_first == null) {
            m_first = controller.get();
        }
        shadowOf(controller.get()).setIsTaskRoot(m_stack.size() == 1);
        controller.setup();
        if (below != null) {
            stop(below);
        }
    }

    private static void pause(Entry e) {
        if (e.resumed) {
            e.resumed = false;
            e.controller.pause();
        }
    }

    private static void stop(Entry e) {
        pause(e);
        if (!e.stopped) {
            e.stopped = true;
            e.controller.stop();
        }
    }

    /** Destroys finished activities and resumes the one below, handing it the result. */
    private boolean finishDone() {
        boolean changed = false;
        for (int i = m_stack.size() - 1; i >= 0; i--) {
            Entry e = m_stack.get(i);
            if (!e.activity().isFinishing()) {
                continue;
            }
            boolean wasTop = i == m_stack.size() - 1;
            m_stack.remove(i);
            if (i == 0 && !m_stack.isEmpty()) {
                shadowOf(m_stack.get(0).activity()).setIsTaskRoot(true);
            }
            ShadowActivity finished = shadowOf(e.activity());
            stop(e);
            e.controller.destroy();
            changed = true;
            if (wasTop && i > 0) {
                Entry caller = m_stack.get(i - 1);
                if (e.requestCode >= 0) {
                    shadowOf(caller.activity()).receiveResult(e.activity().getIntent(), finished.getResultCode(), finished.getResultIntent());
                }
                if (!caller.activity().isFinishing() && !caller.resumed) {
                    if (caller.stopped) {
                        caller.controller.restart();
                    }
                    caller.controller.resume().visible();
                    caller.resumed = true;
                    caller.stopped = false;
                }
            }
        }
        return changed;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
