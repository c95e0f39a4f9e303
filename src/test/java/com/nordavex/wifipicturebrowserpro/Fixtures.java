package com.nordavex.wifipicturebrowserpro;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.nordavex.wifipicturebrowserpro.factory.IntentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Test helpers: picture folders of a test's own under /sdcard/Pictures/, the server started as the
 * host starts it, and plain HTTP/1.0 requests over a real socket.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /** A new, empty folder under /sdcard/Pictures/ that no other test uses. */
    public static File folder(String name) {
        File dir = new File("/sdcard/Pictures/" + name + System.nanoTime());
        dir.mkdirs();
        return dir;
    }

    /** Writes a width x height JPEG whose modification time is minutesAgo minutes back. */
    public static File jpeg(File dir, String name, int width, int height, int minutesAgo) throws IOException {
        File file = new File(dir, name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, x * y + minutesAgo);
        ImageIO.write(image, "jpg", file);
        file.setLastModified(System.currentTimeMillis() / 1000 * 1000 - minutesAgo * 60000L);
        return file;
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    /** Sets a preference that the server reads. */
    public static void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, value).commit();
    }

    /** The folder where the server keeps its thumbnails. */
    public static File thumbnails() {
        return new File(Environment.getExternalStorageDirectory(), "WifiPictureBrowser");
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts IntentServer from the intent, as Android does; destroy() stops it. */
    public static ServiceController<IntentServer> startServer(Intent intent) {
        return Robolectric.buildService(IntentServer.class, intent).create().startCommand(0, 1);
    }

    public static ServiceController<IntentServer> startServer() {
        return startServer(IntentServer.newIntent(RuntimeEnvironment.getApplication()));
    }

    /** A response split into its head and body. */
    public static final class Reply {
        public final String head;
        public final byte[] body;

        Reply(byte[] all) {
            int end = 0;
            while (end + 1 < all.length && !(all[end] == '\n' && all[end + 1] == '\n'))
                end++;
            head = new String(all, 0, end, StandardCharsets.UTF_8);
            body = Arrays.copyOfRange(all, Math.min(end + 2, all.length), all.length);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Sends the request text and reads the reply until the server closes the connection. */
    public static Reply send(int port, String request) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("localhost", port)) {
                socket.setSoTimeout(30000);
                OutputStream out = socket.getOutputStream();
                out.write(request.getBytes(StandardCharsets.UTF_8));
                out.flush();
                socket.shutdownOutput();
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                in.transferTo(all);
                return new Reply(all.toByteArray());
            } catch (ConnectException e) {
                // the server socket is not bound yet
                if (System.currentTimeMillis() > deadline)
                    throw e;
                Thread.sleep(50);
            }
        }
    }

    public static Reply get(int port, String path) throws Exception {
        return send(port, "GET " + path + " HTTP/1.0\r\n\r\n");
    }
}
