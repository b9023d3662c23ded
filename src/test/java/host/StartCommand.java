package host;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the program under Robolectric as Android starts it (the
 * Application, then the MAIN/LAUNCHER activity) and follows the steps of the file named by
 * -Dscript, one a line:
 *   tap NAME|TEXT        tap the view with id NAME, or else the shown view with that text
 *   press NAME|TEXT      long-press it
 *   type NAME|HINT TEXT  type TEXT into the field with id NAME (or that hint text)
 *   back                 press back
 *   wait MILLIS          let time pass
 * After the start and after each step it prints the foreground activity, its title and the shown
 * texts with their view ids, and writes target/start/NN.png (or into -Dout). Its name keeps it
 * out of the normal test run.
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
        Object server = startStandIn();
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
     * program's host setting (FARM, the login options' server) at it, without SSL (USE_SSL, the
     * login options' switch): the stand-in starts without its certificate here. The orders of
     * stubs/data/orders.txt are placed, as when the stand-in runs alone.
     */
    private static Object startStandIn() throws Exception {
        Class<?> standIn;
        try {
            standIn = Class.forName("standin.StandInServer");
        } catch (ClassNotFoundException e) {
            System.out.println("(no stand-in server in this build)");
            return null;
        }
        Object server = standIn.getMethod("start", Path.class).invoke(null, standIn.getMethod("defaultDataFile").invoke(null));
        Object desk = standIn.getField("desk").get(server);
        desk.getClass().getMethod("load", Path.class, long.class).invoke(desk, desk.getClass().getMethod("defaultDataFile").invoke(null), System.currentTimeMillis());
        String hostSetting = (String) standIn.getMethod("hostSetting").invoke(server);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putString("FARM", hostSetting).putBoolean("USE_SSL", false).commit();
        http.HttpExecutor.hostOverride = (String) standIn.getMethod("restBaseUrl").invoke(server);
        System.out.println("stand-in server: " + hostSetting);
        return server;
    }

    private static void run(List<String> steps, File out) {
        Host host = new Host();
        int n = 0;
        host.startLauncher();
        report(host, n++, "start", out);
        for (String line : steps) {
            String step = line.trim();
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            String[] words = step.split("\\s+", 3);
            switch (words[0]) {
                case "tap":
                    host.tap(step.substring(4).trim());
                    break;
                case "press":
                    host.press(step.substring(6).trim());
                    break;
                case "type":
                    host.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "back":
                    host.back();
                    break;
                case "wait":
                    host.waitMillis(Long.parseLong(words[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            report(host, n++, step, out);
        }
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
