/*
 * Shows the server's progress on the main screen. onCreate registers a local broadcast receiver
 * for IntentServer's message broadcasts and then starts the service. Each message id the receiver
 * recognises replaces the status text with a string resource. onDestroy unregisters the receiver
 * and stops the same service, and the two button handlers hand work to a new DeleteTask or open
 * SettingsActivity.
 */
package com.nordavex.wifipicturebrowserpro.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.nordavex.wifipicturebrowserpro.R;
import com.nordavex.wifipicturebrowserpro.factory.DeleteTask;
import com.nordavex.wifipicturebrowserpro.factory.IntentServer;

/**
 * Main screen: starts the server and shows the progress messages it broadcasts.
 */
public class MainActivity extends Activity {

    /**
     * Set in onCreate before the receiver is registered, so every broadcast the receiver handles
     * finds it assigned.
     */
    private TextView status;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ids not listed here leave the status text as it was.
            switch (intent.getStringExtra(IntentServer.MESSAGE_ID)) {
                case "102":
                    status.setText(R.string.status_listing);
                    break;
                case "103":
                    status.setText(R.string.status_listed);
                    break;
                case "202":
                    status.setText(R.string.status_indexing);
                    break;
                case "203":
                    status.setText(R.string.status_indexed);
                    break;
                case "302":
                    status.setText(R.string.status_thumbnails);
                    break;
                case "303":
                    status.setText(R.string.status_thumbnails_done);
                    break;
                case "402":
                    status.setText(R.string.status_starting);
                    break;
                case "403":
                    // The port is read from preferences when the message arrives and falls back to
                    // "1234" when pref_port was never saved; with pref_port "8080" the ready text
                    // is formatted with "8080".
                    String port = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("pref_port", "1234");
                    status.setText(getString(R.string.status_ready, port));
                    break;
                case "404":
                    status.setText(getString(R.string.status_port_failed,
                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("pref_port", "1234")));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        status = findViewById(R.id.status);
        // The receiver is registered before startService, so a message broadcast right after the
        // start already has a listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(IntentServer.MESSAGE_ID_BROADCAST));
        startService(IntentServer.newIntent(this));
    }

    @Override
    protected void onDestroy() {
        // Stopping the service here ties the server's lifetime to this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        stopService(IntentServer.newIntent(this));
        super.onDestroy();
    }

    /**
     * Each click builds a new task, since one AsyncTask can be executed only once; its
     * isThreadRunning flag is set before execute.
     */
    public void deleteThumbnails(View view) {
        DeleteTask task = new DeleteTask();
        task.isThreadRunning.set(true);
        task.execute();
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
