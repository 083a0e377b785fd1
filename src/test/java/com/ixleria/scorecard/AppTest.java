/*
 * Abstract JUnit base run under Robolectric that gives subclasses helpers to launch screens, save
 * screenshots and check for progress dialogs. dropSingletons runs after every test and clears the
 * static instance fields by reflection, so the next test builds fresh ones against its own
 * application.
 */
package com.ixleria.scorecard;

import com.google.android.gms.plus.Plus;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.database.helper.DatabaseHelper;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Robolectric gives each test a new application but keeps the classes,
 * so the app's singletons (preferences, database, servers, the event bus) are dropped after each
 * test, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Starts the app from the manifest's launcher entry; a screen that finishes at once hands on to the one it started. */
    public static Activity startFromLauncher() throws Exception {
        // Asks the package manager for this package's launch intent, as the home screen would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(launcher);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only one hand-off is followed: if the second screen also finishes, it is still returned.
        return activity.isFinishing() && next != null ? start(next) : activity;
    }

    /** Starts a screen as the system does: one that finishes in onCreate is not started. */
    public static Activity start(Intent intent) throws Exception {
        // The activity class is loaded by name from the intent's component, so the intent must be
        // explicit; create() runs onCreate before the finishing check.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // Runs the tasks posted to the main looper during startup, so the screen is settled before
        // it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Draws a window to target/shots/NAME.png (for a look; the test class needs GraphicsMode NATIVE). */
    public static void screenshot(View root, String name) throws Exception {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Whether a progress dialog (such as "Signing in...") is still on screen. */
    public static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    @After
    public void dropSingletons() throws Exception {
        // The database is closed before its instance is dropped, so no open helper outlives the
        // test.
        DatabaseHelper.getInstance(TallyApplication.getInstance()).close();
        for (Class<?> type : new Class<?>[]{PrefsStore.class, DatabaseHelper.class, ActiveServer.class,
                BluetoothClient.class, BluetoothServer.class}) {
            // Each listed class must declare a static field named instance; setting it to null
            // forgets the current object, and a missing field fails the test with
            // NoSuchFieldException.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // EventBus keeps its default bus in defaultInstance; clearing it drops every subscriber
        // this test left registered.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // premium is a plain static with no instance field, so it is reset through its setter.
        TallyApplication.setPremium(false);
        Plus.setAccountForTest(null, null, null);
    }
}
