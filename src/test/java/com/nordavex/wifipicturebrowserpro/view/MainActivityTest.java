package com.nordavex.wifipicturebrowserpro.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.nordavex.wifipicturebrowserpro.Fixtures;
import com.nordavex.wifipicturebrowserpro.R;
import com.nordavex.wifipicturebrowserpro.factory.IntentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File pictures;
    private ServiceController<IntentServer> server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        pictures = Fixtures.folder("main");
        Fixtures.jpeg(pictures, "photo.jpg", 400, 300, 1);
        main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.destroy();
        Fixtures.delete(pictures);
    }

    @Test
    public void launchStartsServerAndShowsReady() throws Exception {
        int port = Fixtures.freePort();
        server = Fixtures.startServer(shadowOf(app).getNextStartedService());
        TextView status = main.findViewById(R.id.status);
        String ready = app.getString(R.string.status_ready, String.valueOf(port));
        long deadline = System.currentTimeMillis() + 30000;
        while (!ready.contentEquals(status.getText()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(ready, status.getText().toString());
    }
}
