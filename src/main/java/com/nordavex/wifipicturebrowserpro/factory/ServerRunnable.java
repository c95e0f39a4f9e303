/*
 * Serves one HTTP connection. run reads request lines until it finds the GET line, then routes by
 * path to an HTML page, the stylesheet, a JPEG from the current folder or a ZIP of one page of
 * pictures, and closes the socket in every case. Page bodies come from the PageHtml and PageCss
 * objects, each driven on the socket's stream through an open, header, content, footer, flush
 * sequence. Folder and page numbers come from the query string. The folder of the latest page
 * request is kept in the static curDir, so later image requests, which carry no folder number,
 * resolve against it.
 */
package com.nordavex.wifipicturebrowserpro.factory;

import android.content.Context;

import com.nordavex.wifipicturebrowserpro.model.PageCss;
import com.nordavex.wifipicturebrowserpro.model.PageHtmlDir;
import com.nordavex.wifipicturebrowserpro.model.PageHtmlErr;
import com.nordavex.wifipicturebrowserpro.model.PageHtmlPic;
import com.nordavex.wifipicturebrowserpro.model.PageHtmlWall;
import com.nordavex.wifipicturebrowserpro.model.PicDir;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServerRunnable implements Runnable {

    private Socket clientSocket = null;
    private final PicDir pictureDir;
    private final int buffer;
    private final Context context;
    /**
     * Static, so one value is shared by every connection and thread; an image request uses
     * whichever folder any client asked for last.
     */
    private static int curDir;

    public ServerRunnable(Socket pClientSocket, PicDir pPictureDir, int pBuffer, Context pContext) {
        this.clientSocket = pClientSocket;
        this.pictureDir = pPictureDir;
        this.buffer = pBuffer;
        this.context = pContext;
    }

    /**
     * Flattens the query into alternating keys and values: "page=2&dir=1" gives [page, 2, dir, 1],
     * and an empty query gives [""], which matches no key. Callers take the element after a
     * matching key, so a key without a value shifts the pairs and the number parse that follows
     * throws.
     */
    private static String[] getUrlParam(String url) {
        String[] params = url.split("&");
        ArrayList<String> pair = new ArrayList<String>();
        for (int i = 0; i < params.length; i++) {
            String[] temp = params[i].split("=");
            for (int j = 0; j < temp.length; j++) {
                pair.add(temp[j]);
            }
        }
        return pair.toArray(new String[pair.size()]);
    }

    public void run() {
        try {
            BufferedReader filein = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

            // Starts non-empty so the loop runs at least once; it stops at a blank line, at end of
            // stream or at the request line.
            String line = ".";
            while (!line.equals("")) {

                line = filein.readLine();
                if (line == null)
                    break;
                if (line.contains("GET /"))
                    break;
            }
            // Here the stream closed before any GET line. If the headers instead ended with a
            // blank line, line is "" and bloc[0] is not GET, so nothing is written before the
            // socket closes.
            if (line == null) {
                sendError(500);
            } else {
                // A request line such as "GET /index.html?page=2 HTTP/1.1" splits into method,
                // target and protocol.
                String[] bloc = line.split(" ");

                if (bloc[0].equals("GET")) {
                    URI url = new URI(bloc[1]);
                    String page = url.getPath();
                    // Defaults to "" so getUrlParam never receives null; keys are compared
                    // case-insensitively below.
                    String param = url.getQuery() != null ? url.getQuery() : "";

                    switch (page) {
                        case "/":
                            sendDirectory(1, 0);
                            break;
                        case "/index.html":
                            if (param != null) {
                                String val[] = getUrlParam(param);
                                // The defaults, page 1 and folder 0, stand when a key is absent; a
                                // non-numeric value throws NumberFormatException, which run
                                // catches.
                                int numPage = 1;
                                int numDir = 0;
                                for (int j = 0; j < val.length; j++) {
                                    if (val[j].toUpperCase().compareTo("PAGE") == 0)
                                        numPage = Integer.parseInt(val[j + 1]);
                                    if (val[j].toUpperCase().compareTo("DIR") == 0)
                                        numDir = Integer.parseInt(val[j + 1]);
                                }

                                // Remembered so that later image requests without a folder number
                                // use this folder.
                                curDir = numDir;

                                sendDirectory(numPage, numDir);
                            }
                            break;
                        case "/wall.html":
                            if (param != null) {
                                String val[] = getUrlParam(param);
                                int numPage = 1;
                                int numDir = 0;
                                for (int j = 0; j < val.length; j++) {
                                    if (val[j].toUpperCase().compareTo("PAGE") == 0)
                                        numPage = Integer.parseInt(val[j + 1]);
                                    if (val[j].toUpperCase().compareTo("DIR") == 0)
                                        numDir = Integer.parseInt(val[j + 1]);
                                }

                                curDir = numDir;

                                sendWall(numPage, numDir);
                            }
                            break;
                        case "/picture.html":
                            if (param != null) {
                                String val[] = getUrlParam(param);
                                int numPic = 1;
                                int numDir = 0;
                                for (int j = 0; j < val.length; j++) {
                                    if (val[j].toUpperCase().compareTo("PIC") == 0)
                                        numPic = Integer.parseInt(val[j + 1]);
                                    if (val[j].toUpperCase().compareTo("DIR") == 0)
                                        numDir = Integer.parseInt(val[j + 1]);
                                }

                                curDir = numDir;

                                sendPicture(numPic, numDir);
                            }
                            break;
                        case "/page.css":
                            sendCss();
                            break;
                        default:
                            // Matches against the whole raw target, query included, so .jpg
                            // anywhere in it selects this branch.
                            if (bloc[1].toUpperCase().contains(".JPG") || bloc[1].toUpperCase().contains(".JPEG")) {
                                String base;
                                String name;
                                String type;
                                // DOWNLOAD_ is tested first, so a download name that also contains
                                // SMALL is still read from the full-size folder.
                                if (bloc[1].toUpperCase().contains("DOWNLOAD_")) {
                                    base = pictureDir.dirList.get(curDir).dirPath;
                                    // Drops the 10 characters of "/download_":
                                    // "/download_IMG1.jpg" gives "IMG1.jpg".
                                    name = page.substring(10);
                                    type = "application/force-download";
                                } else if (bloc[1].toUpperCase().contains("SMALL")) {
                                    base = pictureDir.dirList.get(curDir).smallPath;
                                    name = page.substring(1);
                                    type = "image/jpeg";
                                } else {
                                    base = pictureDir.dirList.get(curDir).dirPath;
                                    name = page.substring(1);
                                    type = "image/jpeg";
                                }
                                // Each of the three branches passes the decoded path through
                                // resolveInside, which turns any name leading outside the folder
                                // into a 404.
                                String target = resolveInside(base, name);
                                if (target != null)
                                    sendFile(target, type);
                                else
                                    sendError(404);

                            } else if (bloc[1].toUpperCase().contains(".ZIP")) {
                                int mode = 0;
                                int numPage = 1;
                                int numDir = 0;
                                String val[] = getUrlParam(param);
                                for (int j = 0; j < val.length; j++) {
                                    if (val[j].toUpperCase().compareTo("PAGE") == 0)
                                        numPage = Integer.parseInt(val[j + 1]);
                                    if (val[j].toUpperCase().compareTo("DIR") == 0)
                                        numDir = Integer.parseInt(val[j + 1]);
                                    // Unlike the other keys, MODE is matched by contains, so any
                                    // key containing it sets the mode.
                                    if (val[j].toUpperCase().contains("MODE"))
                                        mode = Integer.parseInt(val[j + 1]);
                                }
                                sendZip(mode, numDir, numPage);
                            } else
                                sendError(404);
                            break;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Canonicalizes the folder and the joined path, which resolves .. segments and symbolic links,
     * then accepts the target only if it starts with the folder path plus a separator. With base
     * /sdcard/A, "../B/x.jpg" becomes /sdcard/B/x.jpg, so the method returns null. The added
     * separator keeps /sdcard/AB from passing as inside /sdcard/A.
     */
    private static String resolveInside(String base, String name) throws IOException {
        File baseDir = new File(base).getCanonicalFile();
        File target = new File(baseDir, name).getCanonicalFile();
        String basePath = baseDir.getPath();
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        if (!target.getPath().startsWith(basePath))
            return null;
        return target.getPath();
    }

    private void sendZip(int mode, int numDir, int numPage) {
        final int BUFFER = 2048;
        byte data[] = new byte[BUFFER];
        int ndeb = 0;
        int nfin = 0;

        // Mode 0 uses the index-page size and any other mode the wall-page size. The range [ndeb,
        // nfin) is clamped to maxFiles: with 20 per page, page 3 and 45 files, pictures 40 to 44
        // are zipped.
        if (mode == 0) {
            ndeb = (numPage - 1) * pictureDir.dirList.get(numDir).itemPerPage;
            nfin = (numPage) * pictureDir.dirList.get(numDir).itemPerPage;
            if (nfin > pictureDir.dirList.get(numDir).maxFiles)
                nfin = pictureDir.dirList.get(numDir).maxFiles;
        } else {
            ndeb = (numPage - 1) * pictureDir.dirList.get(numDir).itemPerWallPage;
            nfin = (numPage) * pictureDir.dirList.get(numDir).itemPerWallPage;
            if (nfin > pictureDir.dirList.get(numDir).maxFiles)
                nfin = pictureDir.dirList.get(numDir).maxFiles;
        }

        File zipfile = null;
        ZipOutputStream out = null;
        BufferedInputStream origin = null;
        try {
            // Built as a temporary file in the folder's small path so sendFile can send it with a
            // known Content-Length; the finally block deletes it after sending or on failure.
            zipfile = File.createTempFile("archive", ".zip", new File(pictureDir.dirList.get(numDir).smallPath));
            FileOutputStream dest = new FileOutputStream(zipfile);
            BufferedOutputStream buff = new BufferedOutputStream(dest);
            out = new ZipOutputStream(buff);
            out.setMethod(ZipOutputStream.DEFLATED);
            out.setLevel(Deflater.BEST_COMPRESSION);
            for (int n = ndeb; n < nfin; n++) {
                FileInputStream fi = new FileInputStream(pictureDir.dirList.get(numDir).fichList.get(n).fichFile);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(pictureDir.dirList.get(numDir).fichList.get(n).getFichName());
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                out.closeEntry();
                origin.close();
            }
            // Closing writes the ZIP central directory, so the file is complete before sendFile
            // reads its length.
            out.close();
            sendFile(zipfile.getPath(), "application/force-download");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Covers an exception in the middle of an entry, when the current input is still
                // open.
                if (origin != null)
                    origin.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (zipfile != null)
                zipfile.delete();
        }
    }

    /**
     * Writes the header and body straight to the socket; a missing file becomes a 404 page on the
     * same stream.
     */
    private void sendFile(String file2send, String type) throws Exception {
        OutputStream output = clientSocket.getOutputStream();

        File fileittosend = new File(file2send);
        if (fileittosend.exists()) {
            // Header lines end with a bare newline and the blank line closes them; Content-Length
            // is the file's size on disk.
            String textHeader = "HTTP/1.1 200 OK\n"
                    + "Accept-Ranges: bytes\n"
                    + "Content-Length: " + fileittosend.length() + "\n"
                    + "Connection: Close\n"
                    + "Content-Type: " + type + "\n\n";
            output.write(textHeader.getBytes());
            FileInputStream fl = null;
            try {
                fl = new FileInputStream(fileittosend);
                byte[] buf2send = new byte[this.buffer];
                int r = this.buffer;
                // Keeps reading while each read fills the whole buffer: with 10240 bytes, a
                // 25000-byte file goes out as 10240, 10240 and 4520 bytes, and the short last read
                // stops the loop.
                while (r == this.buffer) {
                    r = fl.read(buf2send);
                    // end of file reached exactly on a buffer boundary
                    if (r != -1)
                        output.write(buf2send, 0, r);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fl != null)
                    fl.close();
            }
        } else {
            sendError(404);
        }
        output.flush();
    }

    private void sendDirectory(int numero, int dir) throws Exception {
        // Clamps the page into [1, maxPages], lower bound first, so a folder with maxPages 0
        // yields page 0; page 7 of 5 becomes 5. An out-of-range dir makes get throw, which run
        // catches.
        if (numero < 1) numero = 1;
        if (numero > pictureDir.dirList.get(dir).maxPages) numero = pictureDir.dirList.get(dir).maxPages;

        PageHtmlDir phd = new PageHtmlDir(pictureDir, dir, numero);
        phd.setContext(context);
        // The page writes to the socket stream: open must come before the header, content and
        // footer, and flush pushes the output out.
        phd.openHtml(clientSocket.getOutputStream());
        phd.sendHttpHeader(200);
        phd.sendHtmlHeader();
        phd.sendHtmlContent();
        phd.sendHtmlFooter();
        phd.flushHtml();
    }

    private void sendWall(int numero, int dir) throws Exception {
        if (numero < 1) numero = 1;
        // Same clamp as sendDirectory, using the wall page count.
        if (numero > pictureDir.dirList.get(dir).maxWallPages)
            numero = pictureDir.dirList.get(dir).maxWallPages;


        PageHtmlWall phw = new PageHtmlWall(pictureDir, dir, numero);
        phw.setContext(context);
        phw.openHtml(clientSocket.getOutputStream());
        phw.sendHttpHeader(200);
        phw.sendHtmlHeader();
        phw.sendHtmlContent();
        phw.sendHtmlFooter();
        phw.flushHtml();
    }

    private void sendPicture(int numero, int dir) throws Exception {
        if (numero < 1) numero = 1;
        // Picture numbers start at 1 and are clamped to maxFiles.
        if (numero > pictureDir.dirList.get(dir).maxFiles)
            numero = pictureDir.dirList.get(dir).maxFiles;

        PageHtmlPic php = new PageHtmlPic(pictureDir, dir, numero);
        php.setContext(context);
        php.openHtml(clientSocket.getOutputStream());
        php.sendHttpHeader(200);
        php.sendHtmlHeader();
        php.sendHtmlContent();
        php.sendHtmlFooter();
        php.flushHtml();
    }

    /**
     * The code sets both the page and the HTTP status line; error pages skip the HTML header step.
     */
    private void sendError(int erreur) throws Exception {

        PageHtmlErr phe = new PageHtmlErr(erreur);
        phe.setContext(context);
        phe.openHtml(clientSocket.getOutputStream());
        phe.sendHttpHeader(erreur);
        phe.sendHtmlContent();
        phe.sendHtmlFooter();
        phe.flushHtml();
    }

    private void sendCss() throws Exception {
        // The stylesheet has its own open, header, content, flush sequence and needs no Context.
        PageCss pcss = new PageCss();
        pcss.openCss(clientSocket.getOutputStream());
        pcss.sendHttpHeader();
        pcss.sendCssContent();
        pcss.flushCss();
    }
}
