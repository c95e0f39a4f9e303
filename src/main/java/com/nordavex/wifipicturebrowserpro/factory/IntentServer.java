/*
 * Runs the picture web server as an IntentService. onHandleIntent builds a fresh PicDir, opens a
 * ServerSocket on the port from preferences, then scans the picture folders and writes thumbnails
 * before accepting connections. Each accepted socket goes to a new thread running ServerRunnable,
 * which shares the same PicDir, read-buffer size and this service as Context. Progress is reported
 * through local broadcasts carrying a string id under MESSAGE_ID: one before and one after each
 * phase, then one when serving starts or the socket is missing. The accept loop ends only when an
 * exception leaves it, for instance after onDestroy closes the socket.
 */
package com.nordavex.wifipicturebrowserpro.factory;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.nordavex.wifipicturebrowserpro.model.Directory;
import com.nordavex.wifipicturebrowserpro.model.Fichier;
import com.nordavex.wifipicturebrowserpro.model.PicDir;
import com.nordavex.wifipicturebrowserpro.view.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class IntentServer extends IntentService {

    /**
     * Action string for every progress broadcast; receivers register a filter on it and read the
     * id from the MESSAGE_ID extra.
     */
    public static final String MESSAGE_ID_BROADCAST =
            IntentServer.class.getName() + "MessageId";

    public static final String MESSAGE_ID = "message_id";

    private static final String LOG_TAG = "IntentServer";
    private MainActivity activity;
    private ServerSocket serverSocket;
    /**
     * Size in bytes of the chunks ServerRunnable reads when streaming a file, taken from
     * pref_buffer.
     */
    private int buffer;
    /**
     * Folder model rebuilt on each intent and shared by reference with every worker thread.
     */
    private PicDir pictureDir;
    private static final String SERVICE_NAME = "IntentServer";

    public IntentServer() {
        super(SERVICE_NAME);
    }

    public static Intent newIntent(Context context){
        return new Intent(context, IntentServer.class);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try {
            // Closing the socket makes a blocked accept in runServer throw, which ends its loop;
            // when initServer failed the socket is null and the resulting exception is caught
            // here.
            serverSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOG_TAG, "onHandleIntent");
        pictureDir = new PicDir();
        // The socket is opened before the folder scan, so the port is held while thumbnails are
        // built; runServer reports a null socket only after the scan.
        initServer();
        runServer();
    }

    private void initServer() {
        Log.d(LOG_TAG, "initServer");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Preferences store these numbers as strings, so both are parsed; the defaults give port
        // 1234 and a 10240-byte buffer.
        String port = prefs.getString("pref_port", "1234");
        String buf = prefs.getString("pref_buffer", "10240");
        int serverport = Integer.parseInt(port);
        buffer = Integer.parseInt(buf);

        try {
            // A failure here leaves serverSocket null, which runServer checks before serving.
            serverSocket = new ServerSocket(serverport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doDirsStuff() {
        try {
            Log.d(LOG_TAG, "doDirsStuff");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // pref_number goes to updateDirectory and pref_zoom scales both thumbnail sides.
            String numberPref = prefs.getString("pref_number", "5");
            String zoomPref = prefs.getString("pref_zoom", "0.05");
            double zoom = Double.parseDouble(zoomPref);

            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "WifiPictureBrowser");
            Log.d(LOG_TAG, "createDir");

            // Creates the app folder on first run; its path is passed to every updateDirectory
            // call.
            if (!dir.exists()) {
                dir.mkdir();
            }

            if (pictureDir.dirList != null)
                pictureDir.dirList.clear();

            sendBroadcastMessage("102");

            pictureDir.list();

            sendBroadcastMessage("103");

            sendBroadcastMessage("202");

            // Needs list() to have filled dirList; if it is left null this loop throws, and the
            // outer catch skips the remaining phases and their closing broadcasts.
            for (Directory directory : pictureDir.dirList) {
                Log.d(LOG_TAG, "read dir:" + directory.dirPath);
                directory.updateDirectory(dir.getPath(), Integer.parseInt(numberPref));
                directory.indexDirectory();

            }

            sendBroadcastMessage("203");

            sendBroadcastMessage("302");
            for (Directory directory : pictureDir.dirList) {
                Log.d(LOG_TAG, "Resizing");
                for (Fichier fich : directory.fichList) {
                    // An existing thumbnail is kept, so only new pictures are decoded on later
                    // runs.
                    File thumbnail = new File(directory.smallPath + File.separator + fich.getFichNameSmall());
                    if (!thumbnail.exists()) {
                        Log.d(LOG_TAG, "bitmap creation");
                        Bitmap bm, new_bm;
                        int h, w, new_h, new_w;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bm = BitmapFactory.decodeFile(directory.dirPath + File.separator + fich.getFichName(), options);
                        if (bm != null) {
                            // Only pictures larger than 200 pixels on both sides get a thumbnail;
                            // smaller ones, and files that fail to decode, get none.
                            if (bm.getHeight() > 200 && bm.getWidth() > 200) {
                                h = bm.getHeight();
                                w = bm.getWidth();

                                // With the default zoom 0.05, a 4000x3000 picture becomes 200x150;
                                // the cast truncates, so 4010x3010 also gives 200x150.
                                new_h = (int) (h * zoom);
                                new_w = (int) (w * zoom);
                                new_bm = Bitmap.createScaledBitmap(bm, new_w, new_h, true);
                                try {
                                    FileOutputStream ostream = new FileOutputStream(thumbnail);
                                    // The thumbnail is written as PNG, whatever name
                                    // getFichNameSmall gives it.
                                    new_bm.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                    ostream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            sendBroadcastMessage("303");

        } catch (Exception e) {
            // Any failure ends the preparation at that point, but runServer still goes on to
            // serve.
            e.printStackTrace();
        }
    }

    private void runServer() {
        Log.d(LOG_TAG, "runServer");
        try {
            doDirsStuff();
            sendBroadcastMessage("402");
            Thread.sleep(10);
            // Checked only after the scan, so 404 is broadcast once preparation is done.
            if (serverSocket == null) {
                sendBroadcastMessage("404");
                return;
            }
            sendBroadcastMessage("403");

            // Each client is served on its own new thread, so requests run concurrently against
            // the shared PicDir.
            while (true) {
                Socket clientSocket = serverSocket.accept();
                Thread workerThread = new Thread(new ServerRunnable(clientSocket, pictureDir, buffer, this));
                workerThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null id is ignored; LocalBroadcastManager delivers only within this app's process.
     */
    private void sendBroadcastMessage(String messageId) {
        if (messageId != null) {
            Intent intent = new Intent(MESSAGE_ID_BROADCAST);
            intent.putExtra(MESSAGE_ID, messageId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
