package com.nordavex.wifipicturebrowserpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nordavex.wifipicturebrowserpro.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn -Pstart test): the host's part, with Robolectric as the phone. Opens the
 * main screen, starts the service it asks for, prints each status the screen shows, and serves
 * until it is killed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Fixtures.startServer(service);
        TextView status = main.findViewById(R.id.status);
        String shown = "";
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!shown.contentEquals(status.getText())) {
                shown = status.getText().toString();
                System.out.println(shown);
            }
            Thread.sleep(100);
        }
    }
}
