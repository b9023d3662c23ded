package host;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.attrs.AppHostImpl;
import atws.shared.app.BaseClient;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.SharedPersistentStorage;

/**
 * The start command (README): runs the program under Robolectric as Android starts it (the
 * Application, then the MAIN/LAUNCHER activity) and follows the steps of the file named by
 * -Dscript, one a line:
 *   tap NAME|TEXT        tap the view with id NAME (NAME#N the N-th shown view with that id), or else the shown view
 *                        with that text (or content description), scrolling the shown lists to it
 *   press NAME|TEXT      long-press it
 *   drag FROM TO         press FROM (a row's handle) and move it onto TO's place, then let go
 *   type NAME|HINT TEXT  type TEXT into the field with id NAME (or that hint text, "quoted" when of several
 *                        words; #N the N-th shown field)
 *   action [NAME|HINT]   press the keyboard's action key on that field, else the focused one
 *   back                 press the back key
 *   wait MILLIS          let time pass, frames drawing
 *   restart [LINK]       the process ends; the program starts again (from the link), with what it saved
 * After the start and after each step it prints the foreground activity, its title and the shown
 * texts with their view ids, and writes target/start/NN.png (or into -Dout). Its name keeps it
 * out of the normal test run. Options: -Dflavour=impact|partner, -Dssl, -Dlink=URI (oauth:USER:PASSWORD
 * the OAuth/DH link of that user's sign-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowManagedDialogs.class)
public class StartCommand {

    @Test
    public void run() throws Exception {
        List<String> steps = new ArrayList<>();
        String script = System.getProperty("script");
        if (script != null && !script.isEmpty()) {
            steps.addAll(Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8));
        }
        File out = new File(System.getProperty("out", "target/start"));
        String flavour = System.getProperty("flavour");
        // the flavours' logins turn SSL on
        Object server = startStandIn(System.getProperty("ssl") != null || flavour != null);
        if (flavour != null) {
            // as the build simulation settings choose it, read when the app type is set up at the start
            PersistentSettings.instance.setImpactBuildSimulation("impact".equals(flavour));
            PersistentSettings.instance.setPartnerBuildSimulation("partner".equals(flavour));
            AppHostImpl.initAppType();
        }
        if (Boolean.getBoolean("debug")) {
            // a debug build: the app's debuggable flag (AppSession.isDebugBuild)
            RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
        try {
            run(steps, out);
        } finally {
            if (server != null) {
                server.getClass().getMethod("stop").invoke(server);
            }
        }
    }

    /**
     * Starts the stand-in server (stubs/) on 127.0.0.1 when the build has it, and points the
     * program's host setting (FARM, the login options' server) at it, with SSL (USE_SSL, the
     * login options' switch) when the stand-in speaks TLS with its certificate. The orders of
     * stubs/data/orders.txt are placed, as when the stand-in runs alone.
     */
    private static Object startStandIn(boolean ssl) throws Exception {
        Class<?> standIn;
        try {
            standIn = Class.forName("standin.StandInServer");
        } catch (ClassNotFoundException e) {
            System.out.println("(no stand-in server in this build)");
            return null;
        }
        Object server = standIn.getMethod("start", Path.class, boolean.class).invoke(null, standIn.getMethod("defaultDataFile").invoke(null), ssl);
        Object desk = standIn.getField("desk").get(server);
        desk.getClass().getMethod("load", Path.class, long.class).invoke(desk, desk.getClass().getMethod("defaultDataFile").invoke(null), System.currentTimeMillis());
        String hostSetting = (String) standIn.getMethod("hostSetting").invoke(server);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putString("FARM", hostSetting).putBoolean("USE_SSL", ssl).commit();
        http.HttpExecutor.hostOverride = (String) standIn.getMethod("restBaseUrl").invoke(server);
        System.out.println("stand-in server: " + hostSetting);
        return server;
    }

    private static void run(List<String> steps, File out) throws Exception {
        String link = System.getProperty("link");
        Host host = start(link);
        int n = 0;
        report(host, n++, link == null ? "start" : "start " + link, out);
        for (String line : steps) {
            String step = line.trim();
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            String[] words = step.split("\\s+", 3);
            if (step.matches("type\\s+\".*")) {
                // a hint of several words, quoted
                String[] quoted = step.split("\"", 3);
                words = new String[] {"type", quoted[1], quoted[2].trim()};
            }
            switch (words[0]) {
                case "tap":
                    if (host.find(step.substring(4).trim()) == null) {
                        // a row below the list's end shows once the list is scrolled to it
                        host.scrollTo(step.substring(4).trim());
                    }
                    host.tap(step.substring(4).trim());
                    break;
                case "press":
                    host.press(step.substring(6).trim());
                    break;
                case "drag":
                    host.drag(words[1], words[2]);
                    break;
                case "type":
                    host.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "action":
                    host.action(words.length > 1 ? step.substring(7).trim() : null);
                    break;
                case "back":
                    host.back();
                    break;
                case "wait":
                    host.waitMillis(Long.parseLong(words[1]));
                    break;
                case "restart":
                    host = restart(words.length > 1 ? words[1] : null);
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            if (ShadowProcess.wasKilled(Process.myPid())) {
                // the program restarted itself (AppRestarter): the launcher starts in the new process
                host = restart(null);
            }
            report(host, n++, step, out);
        }
    }

    /** Starts the program from the launcher, or from the link (oauth:USER:PASSWORD: that user's OAuth/DH sign-in's). */
    private static Host start(String link) throws Exception {
        Host host = new Host().drawFrames(true);
        if (link == null) {
            return host.startLauncher();
        }
        String[] oauth = link.split(":", 3);
        return host.startLink("oauth".equals(oauth[0]) ? OAuthLoginTest.authorize(http.HttpExecutor.hostOverride, oauth[1], oauth[2]) : link).waitMillis(5000);
    }

    /** The process ends (StandInTest.endProcess), keeping what the program saved; a new one starts the program. */
    private static Host restart(String link) throws Exception {
        StandInTest.endProcess();
        ShadowProcess.clearKilledProcesses();
        // the windows and what the process held end with it
        ShadowDialog.reset();
        BaseClient.getInstance().getSessionTokens().clear();
        SharedPersistentStorage.setInstance(null);
        return start(link);
    }

    private static void report(Host host, int n, String step, File out) {
        System.out.println("== " + n + ": " + step);
        for (String line : host.describe()) {
            System.out.println(line);
        }
        File png = new File(out, String.format("%02d.png", n));
        String failure = host.screenshot(png);
        System.out.println(failure == null ? "png: " + png.getPath() : "png: none (" + failure + ")");
    }
}
