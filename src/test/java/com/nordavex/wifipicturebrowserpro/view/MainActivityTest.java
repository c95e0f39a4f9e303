/*
 * Drives MainActivity through Robolectric with a picture folder of its own. Under Robolectric,
 * startService only records the intent. Each test that needs the server takes that intent with
 * getNextStartedService and starts IntentServer from it through Fixtures. awaitStatus idles the
 * main looper so the server's broadcasts reach the status text, and tearDown destroys the activity
 * and then the service the test started.
 */
package com.nordavex.wifipicturebrowserpro.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.EditTextPreference;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File pictures;
    private ServiceController<IntentServer> server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        pictures = Fixtures.folder("main");
        // A 400 by 300 picture, large enough for the thumbnail the delete test expects.
        Fixtures.jpeg(pictures, "photo.jpg", 400, 300, 1);
        // Launched from the package's launcher intent; setup runs onCreate, which asks for the
        // service.
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        if (server != null)
            server.destroy();
        Fixtures.delete(pictures);
    }

    @Test
    public void launchStartsServerAndShowsReady() throws Exception {
        int port = Fixtures.freePort();
        Fixtures.setPref("pref_port", String.valueOf(port));
        Intent asked = shadowOf(app).getNextStartedService();
        assertEquals(IntentServer.class.getName(), asked.getComponent().getClassName());
        server = Fixtures.startServer(asked);
        String ready = app.getString(R.string.status_ready, String.valueOf(port));
        // Compared with the full formatted string, so the ready text must show the port just
        // saved.
        assertEquals(ready, awaitStatus(ready));
    }

    @Test
    public void portInUseIsShownInsteadOfReady() throws Exception {
        // The socket stays open through the test, so the port is taken when the server tries it.
        try (ServerSocket busy = new ServerSocket(0)) {
            String port = String.valueOf(busy.getLocalPort());
            Fixtures.setPref("pref_port", port);
            server = Fixtures.startServer(shadowOf(app).getNextStartedService());
            String failed = app.getString(R.string.status_port_failed, port);
            assertEquals(failed, awaitStatus(failed));
        }
    }

    /** The screen's status once it reads expected, or after 30 s. */
    private String awaitStatus(String expected) throws InterruptedException {
        TextView status = main.findViewById(R.id.status);
        long deadline = System.currentTimeMillis() + 30000;
        // Idling the main looper delivers broadcasts queued there; the actual text is returned so
        // a mismatch shows what the screen read.
        while (!expected.contentEquals(status.getText()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return status.getText().toString();
    }

    @Test
    public void deleteButtonDeletesThumbnailsNotFolders() throws Exception {
        int port = Fixtures.freePort();
        Fixtures.setPref("pref_port", String.valueOf(port));
        server = Fixtures.startServer(shadowOf(app).getNextStartedService());
        Fixtures.get(port, "/page.css"); // answered once the thumbnails are made
        File thumbnails = Fixtures.thumbnails();
        // A folder inside the thumbnails folder must survive the delete.
        new File(thumbnails, "folder").mkdir();
        assertTrue(new File(thumbnails, "smallphoto.jpg").exists());

        main.findViewById(R.id.delete).performClick();
        CountDownLatch taskDone = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time on the serial executor, so this countdown
        // runs only after the delete task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(taskDone::countDown);
        assertTrue(taskDone.await(30, TimeUnit.SECONDS));

        // Only the folder remains: smallphoto.jpg and every other file there is gone.
        assertArrayEquals(new String[] {"folder"}, thumbnails.list());
    }

    @Test
    public void portEnteredInSettingsIsTheServersPort() throws Exception {
        main.findViewById(R.id.settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditTextPreference portPref = (EditTextPreference) settings.findPreference("pref_port");
        String port = String.valueOf(Fixtures.freePort());
        // Position 0 opens the first preference's dialog, which the test relies on being
        // pref_port.
        settings.getListView().performItemClick(null, 0, 0);
        portPref.getEditText().setText(port);
        ((AlertDialog) portPref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the dialog's positive click finishes and the new port is saved before the
        // server starts.
        shadowOf(Looper.getMainLooper()).idle();

        server = Fixtures.startServer(shadowOf(app).getNextStartedService());
        // The home page on the entered port lists this test's folder.
        assertTrue(Fixtures.get(Integer.parseInt(port), "/").text().contains(pictures.getName()));
    }
}
