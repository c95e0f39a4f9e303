/*
 * Runs IntentServer through Fixtures.startServer on a free port with pref_number 2 and checks its
 * answers to real HTTP/1.0 requests: page numbering and clamping, thumbnails, file serving, zip
 * downloads, error codes and release of the port. setUp builds fresh folders and pictures before
 * starting the server, so its start-up work sees them. tearDown destroys the server before
 * deleting them. Folder indexes are not fixed, so tests read them from the home page's folder tabs
 * with dir before asking for a folder's pages.
 */
package com.nordavex.wifipicturebrowserpro.factory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.nordavex.wifipicturebrowserpro.Fixtures;
import com.nordavex.wifipicturebrowserpro.Fixtures.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * The server as the app starts it, over a real socket. Folder "pics" holds p1.jpg (newest) to
 * p4.jpg, all but p3 large enough for a thumbnail; folder "full" holds q1.jpg and q2.jpg. With two
 * pictures a page, "pics" has 2 list pages and 1 wall page, and "full" 1 list page.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private File pics;
    private File full;
    private int port;
    /**
     * Null once a test has destroyed the server itself, so tearDown does not destroy it twice.
     */
    private ServiceController<IntentServer> server;

    @Before
    public void setUp() throws Exception {
        pics = Fixtures.folder("pics");
        // minutesAgo is n, so p1 is the newest; p3 is 100 wide instead of 400, the one picture too
        // small for a thumbnail.
        for (int n = 1; n <= 4; n++)
            Fixtures.jpeg(pics, "p" + n + ".jpg", n == 3 ? 100 : 400, 300, n);
        full = Fixtures.folder("full");
        Fixtures.jpeg(full, "q1.jpg", 50, 50, 1);
        Fixtures.jpeg(full, "q2.jpg", 50, 50, 2);
        port = Fixtures.freePort();
        // Both preferences are written before startServer, so the server started next uses this
        // port and two pictures a page.
        Fixtures.setPref("pref_port", String.valueOf(port));
        Fixtures.setPref("pref_number", "2");
        server = Fixtures.startServer();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.destroy();
        Fixtures.delete(pics);
        Fixtures.delete(full);
    }

    /** The folder's index in dirList, read from the folder tabs of the home page. */
    private int dir(File folder) throws Exception {
        // Folder names end in nanoTime digits, so the name matches only this test's tab and holds
        // no regex metacharacters.
        Matcher m = Pattern.compile("dir=(\\d+)\" class=\"nodeco\">" + folder.getName() + "<")
                .matcher(Fixtures.get(port, "/").text());
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    private String page(String path) throws Exception {
        Reply reply = Fixtures.get(port, path);
        // The head is the failure message, so a failed check shows the status line that came back.
        assertTrue(reply.head, reply.head.startsWith("HTTP/1.0 200 OK"));
        return reply.text();
    }

    private static List<String> zipEntries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                names.add(e.getName());
        }
        return names;
    }

    private static String zipLink(String page) {
        // Takes the first download link that contains .zip, together with anything after it up to
        // the closing quote, and makes it an absolute path.
        Matcher m = Pattern.compile("href=\"(download_[^\"]*\\.zip[^\"]*)\"").matcher(page);
        assertTrue(m.find());
        return "/" + m.group(1);
    }

    @Test
    public void startUpIndexesNewestFirstAndMakesThumbnailsOfLargePictures() throws Exception {
        // At two a page, page 1 holds the two newest, p1 then p2, so p3 is absent.
        String list = page("/index.html?page=1&dir=" + dir(pics));
        assertTrue(list.indexOf("p1.jpg") < list.indexOf("p2.jpg"));
        assertFalse(list.contains("p3.jpg"));

        File thumbnails = Fixtures.thumbnails();
        BufferedImage small = ImageIO.read(new File(thumbnails, "smallp1.jpg"));
        assertEquals(20, small.getWidth()); // 400 x 300 at pref_zoom 0.05
        assertEquals(15, small.getHeight());
        // The thumbnail starts with the PNG signature although its name ends in .jpg.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'},
                Arrays.copyOf(Files.readAllBytes(new File(thumbnails, "smallp1.jpg").toPath()), 4));
        assertFalse(new File(thumbnails, "smallp3.jpg").exists());
    }

    @Test
    public void homeAndListPagesShowTheirPage() throws Exception {
        String home = page("/");
        assertTrue(home.contains("<td class=\"tdh\">\n<a href=\"index.html?page=1&dir=0\""));
        assertTrue(home.contains("Page: 1/"));

        // p1 to p4 at two a page give two pages; page 2 holds p3 and p4, so p2 is absent.
        String list = page("/index.html?page=2&dir=" + dir(pics));
        assertTrue(list.contains("Page: 2/2"));
        assertTrue(list.contains("<th class=\"th\">Name</th>"));
        assertTrue(list.contains("<img src=\"smallp3.jpg\"  alt=\"p3.jpg\" />"));
        assertTrue(list.contains("<a href=\"download_p4.jpg\" download class=\"button\">Download</a>"));
        assertFalse(list.contains("p2.jpg"));
        File p3 = new File(pics, "p3.jpg");
        // The date is formatted with the test JVM's default locale and time zone, and the page
        // must show it in exactly that form.
        assertTrue(list.contains(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z").format(p3.lastModified())));
        // A size in Kb with an optional fraction, on a line of its own.
        assertTrue(Pattern.compile("\n\\d+(\\.\\d+)? Kb\n").matcher(list).find());
    }

    @Test
    public void folderOfExactlyOnePageHasOnePage() throws Exception {
        // Two pictures at two a page must give one page, not a second, empty one.
        String list = page("/index.html?page=1&dir=" + dir(full));
        assertTrue(list.contains("Page: 1/1"));
        assertTrue(list.contains("<a href=\"download_q2.jpg\""));
        assertTrue(list.contains("footer2"));
    }

    @Test
    public void wallPageShowsItsThumbnails() throws Exception {
        // All four pictures, p3 included, fit on one wall page.
        String wall = page("/wall.html?page=1&dir=" + dir(pics));
        assertTrue(wall.contains("Page: 1/1"));
        for (int n = 1; n <= 4; n++)
            assertTrue(wall.contains("<img src=\"smallp" + n + ".jpg\"  alt=\"p" + n + ".jpg\" />"));
    }

    @Test
    public void picturePageShowsThePictureAndLinksItsNeighbours() throws Exception {
        int d = dir(pics);
        String picture = page("/picture.html?pic=2&dir=" + d);
        // pic counts from 1 over the four pictures, newest first, so pic 2 is p2; links to 1, 3
        // and 4 must all appear.
        assertTrue(picture.contains("Picture: 2/4"));
        assertTrue(picture.contains("<img src=\"p2.jpg\""));
        for (int n : new int[] {1, 3, 4})
            assertTrue(picture.contains("picture.html?pic=" + n + "&dir=" + d + "\""));
    }

    @Test
    public void numbersOutOfRangeAreClamped() throws Exception {
        int d = dir(pics);
        // With two list pages, page 0 shows as 1 and page 9 as 2; wall page 9 shows as 1, and pic
        // 0 and pic 9 give the first and last pictures.
        assertTrue(page("/index.html?page=0&dir=" + d).contains("Page: 1/2"));
        assertTrue(page("/index.html?page=9&dir=" + d).contains("Page: 2/2"));
        assertTrue(page("/wall.html?page=9&dir=" + d).contains("Page: 1/1"));
        assertTrue(page("/picture.html?pic=0&dir=" + d).contains("<img src=\"p1.jpg\""));
        assertTrue(page("/picture.html?pic=9&dir=" + d).contains("<img src=\"p4.jpg\""));
    }

    @Test
    public void stylesheetIsCss() throws Exception {
        Reply css = Fixtures.get(port, "/page.css");
        assertTrue(css.head.contains("Content-Type: text/css"));
        assertTrue(css.text().contains(".button {"));
    }

    @Test
    public void picturesThumbnailsAndDownloadsAreServedFromTheFolderOnly() throws Exception {
        page("/index.html?page=1&dir=" + dir(pics)); // files come from the folder last shown
        File thumbnails = Fixtures.thumbnails();
        Reply picture = Fixtures.get(port, "/p1.jpg");
        assertTrue(picture.head.contains("Content-Type: image/jpeg"));
        assertArrayEquals(Files.readAllBytes(new File(pics, "p1.jpg").toPath()), picture.body);
        // Thumbnails are read from the thumbnails folder, not from the picture folder.
        assertArrayEquals(Files.readAllBytes(new File(thumbnails, "smallp1.jpg").toPath()),
                Fixtures.get(port, "/smallp1.jpg").body);
        Reply download = Fixtures.get(port, "/download_p2.jpg");
        assertTrue(download.head.contains("Content-Type: application/force-download"));
        assertArrayEquals(Files.readAllBytes(new File(pics, "p2.jpg").toPath()), download.body);

        // A name not in the folder and a path climbing into the sibling folder both get 404.
        assertTrue(Fixtures.get(port, "/missing.jpg").head.startsWith("HTTP/1.0 404"));
        assertTrue(Fixtures.get(port, "/../" + full.getName() + "/q1.jpg").head.startsWith("HTTP/1.0 404"));
    }

    @Test
    public void zipLinksHoldTheirPagesPictures() throws Exception {
        int d = dir(pics);
        String list = page("/index.html?page=2&dir=" + d);
        // The zip on list page 2 holds only that page's pictures; the wall zip holds all four,
        // newest first.
        assertEquals(List.of("p3.jpg", "p4.jpg"), zipEntries(Fixtures.get(port, zipLink(list)).body));
        String wall = page("/wall.html?page=1&dir=" + d);
        assertEquals(List.of("p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg"),
                zipEntries(Fixtures.get(port, zipLink(wall)).body));
    }

    @Test
    public void unknownPathIs404AndNoRequestLineIs500() throws Exception {
        Reply unknown = Fixtures.get(port, "/unknown.txt");
        assertTrue(unknown.head.startsWith("HTTP/1.0 404 NOT FOUND"));
        assertTrue(unknown.text().contains("Error&nbsp404"));
        // An empty request sends nothing before shutdownOutput, so the server reads no request
        // line.
        Reply none = Fixtures.send(port, "");
        assertTrue(none.head.startsWith("HTTP/1.0 500 INTERNAL SERVER ERROR"));
        assertTrue(none.text().contains("Error&nbsp500"));
    }

    @Test
    public void destroyedServiceFreesThePort() throws Exception {
        Fixtures.get(port, "/page.css"); // the server answers
        server.destroy();
        server = null;
        // The socket's descriptor is released once the accepting thread wakes from accept.
        long deadline = System.currentTimeMillis() + 10000;
        // Polls until a connect is refused, failing after 10 seconds if the port still accepts.
        while (true) {
            try {
                new Socket("localhost", port).close();
            } catch (ConnectException expected) {
                return;
            }
            assertTrue("port still open", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }
}
