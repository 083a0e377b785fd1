package com.ixleria.scorecard;

import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.database.helper.DatabaseHelper;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's tests. Robolectric gives each test a new application but keeps the classes,
 * so the app's singletons (preferences, database, servers, the event bus) are dropped after each
 * test, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void dropSingletons() throws Exception {
        DatabaseHelper.getInstance(TallyApplication.getInstance()).close();
        for (Class<?> type : new Class<?>[]{PrefsStore.class, DatabaseHelper.class, ActiveServer.class,
                BluetoothClient.class, BluetoothServer.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        TallyApplication.setPremium(false);
    }
}
