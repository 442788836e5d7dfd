/*
 * Runs the app once through, as a user would, and saves a PNG of each screen it reaches. The test
 * server's host and port come from the app's own url resource, so the app's requests reach it.
 * start() drives the splash and the service it asks for, and then follow() builds each activity
 * the previous one started. tab() and click() each act on a screen and then wait a fixed three
 * seconds in settle(). Every controller goes into started, and closeAll() destroys them before the
 * second launch.
 */
package com.pelreno.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.pelreno.app.Services.MyService;
import com.pelreno.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Starts the app as a device would, under Robolectric, against the stand-in server: the splash
 * (and the service it starts), then each activity the app starts, the five tabs logged out, the
 * login of the sample user through the login tab, and a second start with the stored login. No
 * step gives the user a subscription: the tabs behind it show their buy box. Each screen reached is written to
 * target/screenshots/NN-name.png. Not a test (Surefire's *Test pattern leaves it out); run it with
 * mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchApp {
    /**
     * Typed into the login tab's fields before the login button is clicked.
     */
    private static final String USER = "09120000000";
    private static final String PASS = "123456";
    /**
     * Controllers created since the last closeAll(), in creation order, so closeAll() can pause,
     * stop and destroy each of them once.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Screenshot counter. shot() increments it before checking for the native runtime, so file
     * numbers stay the same whether or not drawing is possible.
     */
    private int shots;

    @Test
    public void launch() throws Exception {
        URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url));
        StubServer server = new StubServer(url.getHost(), url.getPort());
        server.start();
        // The server is stopped in finally so that a step that throws still frees its port.
        try {
            // A new device: no stored login.
            activity_main main = start();
            shot(main, "market-logged-out");
            tab(main, R.id.frag2, "services-logged-out");
            tab(main, R.id.frag3, "filter-logged-out");
            tab(main, R.id.frag4, "symbols-logged-out");
            tab(main, R.id.frag1, "login");
            click(main, R.id.TxtSignup_FrLoginFrg1, "signup");
            // A null name clicks without taking a screenshot.
            click(main, R.id.TxtContact_FrSignup, null);
            ((EditText) main.findViewById(R.id.EditTxtUser_FrLoginFrg1)).setText(USER);
            ((EditText) main.findViewById(R.id.EditTxtPass_FrLoginFrg1)).setText(PASS);
            // settle() gives the login reply three seconds, so the profile screenshot shows the
            // logged-in state.
            click(main, R.id.BtnLogin_FrLoginFrg1, null);
            shot(main, "profile");
            tab(main, R.id.frag2, "services-no-subscription");
            tab(main, R.id.frag5, "market-no-subscription");
            // Destroys every activity of the first run, so the next start() begins again at a
            // fresh splash.
            closeAll();

            // The same device later: the splash logs in with the stored login.
            main = start();
            shot(main, "market-stored-login");
            tab(main, R.id.frag1, "profile-stored-login");
            click(main, R.id.RelBuyAcc_FrProfileFrg1, null);
            // The buy tap made main start an activity, and follow builds that activity so its
            // screen can be drawn.
            shot(follow(main), "plans");
            click(main, R.id.TxtExit_FrProfile, "logged-out");
            // The forgotten-password link is looked up on the same main after the exit tap, so the
            // exit must leave main on its login screen.
            click(main, R.id.TxtForgetPass_FrLoginFrg1, "forgotten-password");
            closeAll();
        } finally {
            server.stop();
        }
    }

    /** Launches the splash, starts the service it asks for, and follows it to activity_main. */
    private activity_main start() throws Exception {
        // setup() takes the splash through create, start and resume, so it has already asked for
        // its service.
        ActivityController<activity_splash> splash = Robolectric.buildActivity(activity_splash.class).setup();
        started.add(splash);
        // Robolectric records started services instead of running them. The recorded intent is
        // taken and MyService is driven with it, using flags 0 and start id 1.
        Intent service = shadowOf(splash.get()).getNextStartedService();
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        shot(splash.get(), "splash");
        // peek leaves the started intent queued, so follow() can still take it.
        AppTest.idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return (activity_main) follow(splash.get());
    }

    /** Builds the activity that the given one started last. */
    private Activity follow(Activity from) throws InterruptedException {
        // This call removes the intent from the queue. It is null if nothing was started, so
        // follow must only be called after a start.
        Intent next = shadowOf(from).getNextStartedActivity();
        System.out.println("LaunchApp: " + from.getClass().getSimpleName() + " starts " + next.getComponent().getShortClassName());
        ActivityController<? extends Activity> controller;
        try {
            // The class is loaded from the intent's component name and built with that intent, so
            // the activity receives its extras.
            controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        started.add(controller);
        settle();
        return controller.get();
    }

    private void tab(activity_main main, int item, String name) throws Exception {
        // The tab is selected through activity_main's static bottomNavigation; main is used only
        // for the screenshot.
        activity_main.bottomNavigation.setSelectedItemId(item);
        settle();
        shot(main, name);
    }

    private void click(Activity activity, int id, String name) throws Exception {
        activity.findViewById(id).performClick();
        settle();
        if (name != null) shot(activity, name);
    }

    /** Lets the screen take the server's replies: three seconds, the main looper run meanwhile. */
    private static void settle() throws InterruptedException {
        // Waits a fixed wall-clock time rather than for a condition. Each round runs the main
        // looper for 100 ms and then sleeps 50 ms, about twenty rounds, and the real sleeps give
        // the server and network threads time to answer.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            AppTest.idle(100);
            Thread.sleep(50);
        }
    }

    /** Closes what was started, as leaving the app does. */
    private void closeAll() {
        for (ActivityController<?> controller : started) {
            // Takes each activity through the reverse lifecycle order. The list is then cleared so
            // the next closeAll() does not destroy these again.
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Draws the activity's window into target/screenshots/NN-name.png. */
    private void shot(Activity activity, String name) throws IOException {
        shots++;
        // For example, the second shot named market-logged-out becomes 02-market-logged-out.png.
        // Locale.ROOT keeps the digits ASCII.
        String file = String.format(Locale.ROOT, "%02d-%s.png", shots, name);
        if (!nativeRuntimeAvailable()) {
            System.out.println("LaunchApp: " + file + ": no native graphics runtime for this OS/arch, no screenshot");
            return;
        }
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The mdpi qualifier makes one dp one
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory and made absolute only for the printed
        // line.
        File out = new File("target/screenshots", file).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("LaunchApp: " + activity.getClass().getSimpleName() + " -> " + out);
    }

    /** Whether Robolectric's native runtime (needed to draw) exists for this OS and architecture. */
    private static boolean nativeRuntimeAvailable() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch").toLowerCase(Locale.ROOT);
        // Maps the JVM's architecture names to the folder names, for example amd64 to x86_64 and
        // arm64 to aarch64.
        arch = arch.equals("amd64") || arch.equals("x86_64") ? "x86_64" : arch.equals("arm64") ? "aarch64" : arch;
        // Any OS that is neither Linux nor Mac is looked up under the Windows folder. For example,
        // Windows on amd64 gives native/windows/x86_64/robolectric-nativeruntime.dll.
        String path = os.contains("linux") ? "native/linux/" + arch + "/librobolectric-nativeruntime.so"
                : os.contains("mac") ? "native/mac/" + arch + "/librobolectric-nativeruntime.dylib"
                : "native/windows/" + arch + "/robolectric-nativeruntime.dll";
        // The library is looked up as a resource on the test classpath and is not loaded here.
        return LaunchApp.class.getClassLoader().getResource(path) != null;
    }
}
