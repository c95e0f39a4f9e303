/*
 * Exercises the model classes directly, without the server, on folders under a fresh root. indexed
 * builds a Directory the way these tests need it, calling updateDirectory with 2 before
 * indexDirectory, and names reads its indexed file names in order. The last test compares a PicDir
 * before and after a Parcel round trip, using describe.
 */
package com.nordavex.wifipicturebrowserpro.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.nordavex.wifipicturebrowserpro.Fixtures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules of Directory, Fichier and PicDir that the server rests on. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private File root;

    @Before
    public void setUp() {
        root = Fixtures.folder("model");
    }

    @After
    public void tearDown() {
        Fixtures.delete(root);
    }

    private File folder(String path) {
        File dir = new File(root, path);
        dir.mkdirs();
        return dir;
    }

    private static Directory indexed(File folder) {
        Directory dir = new Directory(folder.getPath());
        // The 2 becomes itemPerPage, as the parcel test's expected text shows.
        dir.updateDirectory(folder.getPath(), 2);
        dir.indexDirectory();
        return dir;
    }

    private static List<String> names(Directory dir) {
        List<String> names = new ArrayList<>();
        for (Fichier f : dir.fichList)
            names.add(f.getFichName());
        return names;
    }

    @Test
    public void directoryIndexKeepsJpegsNewestFirstAndSkipsThumbnailsAndFolders() throws Exception {
        Fixtures.jpeg(root, "a.jpg", 8, 8, 3);
        Fixtures.jpeg(root, "B.JPEG", 8, 8, 1);
        Fixtures.jpeg(root, "c.Jpg", 8, 8, 2);
        Fixtures.jpeg(root, "d.png", 8, 8, 4);
        Fixtures.jpeg(root, "smalla.jpg", 8, 8, 5);
        Fixtures.jpeg(root, "._a.jpg", 8, 8, 6);
        folder("sub.jpg");
        // Newest first: B.JPEG is 1 minute old, c.Jpg 2 and a.jpg 3; extension case does not
        // matter, while d.png, the small and ._ prefixed names and the folder named sub.jpg are
        // all left out.
        assertEquals(List.of("B.JPEG", "c.Jpg", "a.jpg"), names(indexed(root)));
    }

    private String size(long bytes) throws Exception {
        File file = new File(root, "size" + bytes);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength gives a file of exactly that many bytes without writing them.
            raf.setLength(bytes);
        }
        return new Fichier(file).getFichSize();
    }

    @Test
    public void fichierSizeInBytesKbAndMbWithTwoDecimalsAtMost() throws Exception {
        assertEquals("0 bytes", size(0));
        assertEquals("1023 bytes", size(1023));
        assertEquals("1.0 Kb", size(1024));
        assertEquals("1.5 Kb", size(1536));
        // 1234567 / 1048576 is about 1.177, shown as 1.18 Mb; 1536 / 1024 is exactly 1.5, shown
        // without a trailing zero.
        assertEquals("1.18 Mb", size(1234567));
    }

    @Test
    public void picDirListAddsJpegFoldersOnceAndSkipsThumbnailFolders() throws Exception {
        File jpegs = folder("jpegs");
        for (int n = 1; n <= 3; n++)
            Fixtures.jpeg(jpegs, n + ".jpg", 8, 8, n);
        File inner = folder("nojpeg/inner");
        Fixtures.jpeg(inner, "1.jpg", 8, 8, 1);
        Fixtures.jpeg(folder(".thumbnails"), "1.jpg", 8, 8, 1);

        PicDir picDir = new PicDir();
        // list scans more than root, so only folders under root are compared, sorted for a fixed
        // order.
        picDir.list();
        List<String> found = new ArrayList<>();
        for (Directory dir : picDir.dirList)
            if (dir.dirPath.startsWith(root.getPath()))
                found.add(dir.dirPath);
        Collections.sort(found);
        // nojpeg holds no picture of its own and is absent, inner is present, .thumbnails is
        // skipped, and each appears once.
        assertEquals(List.of(jpegs.getPath(), inner.getPath()), found);
    }

    private static String describe(PicDir picDir) {
        StringBuilder text = new StringBuilder();
        for (Directory d : picDir.dirList)
            text.append(d.dirPath).append(' ').append(d.smallPath).append(' ').append(names(d))
                    .append(' ').append(d.maxFiles).append(' ').append(d.itemPerPage).append(' ')
                    .append(d.itemPerWallPage).append(' ').append(d.maxPages).append(' ').append(d.maxWallPages);
        return text.toString();
    }

    @Test
    public void picDirReadsBackFromAParcel() throws Exception {
        for (int n = 1; n <= 3; n++)
            Fixtures.jpeg(root, n + ".jpg", 8, 8, n);
        PicDir picDir = new PicDir();
        picDir.dirList.add(indexed(root));
        Parcel parcel = Parcel.obtain();
        picDir.writeToParcel(parcel, 0);
        // Reading must start from the beginning of what was written.
        parcel.setDataPosition(0);

        // dirPath and smallPath are both root here; 3 files at 2 a page give 2 list pages, and at
        // 4 a wall page they give 1 wall page.
        String expected = root.getPath() + " " + root.getPath() + " [1.jpg, 2.jpg, 3.jpg] 3 2 4 2 1";
        assertEquals(expected, describe(picDir));
        assertEquals(expected, describe(PicDir.CREATOR.createFromParcel(parcel)));
    }
}
