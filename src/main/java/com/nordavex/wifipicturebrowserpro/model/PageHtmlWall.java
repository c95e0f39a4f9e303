/*
 * Builds the HTML body of the wall view, a grid of thumbnails for one page of one picture
 * directory. The constructor picks the directory by index from a PicDir and stores the page
 * number. sendHtmlContent then writes, in order, a tab row for every directory, a navigation bar,
 * the thumbnail grid, a second identical navigation bar and a footer, using the context and writer
 * that PageHtml supplies. Every link carries the directory index as dir, and thumbnail links carry
 * a 1-based picture number as pic. A directory with no files gets the tabs, two empty bars and an
 * empty message instead.
 */
package com.nordavex.wifipicturebrowserpro.model;

import android.content.res.Resources;
import android.net.Uri;

import com.nordavex.wifipicturebrowserpro.R;

/*
 * servir la page wall.html
 * */
public class PageHtmlWall extends PageHtml {

    /**
     * Directory shown on this page, taken from pictureDir.dirList at index curDir.
     */
    private Directory dir;
    /**
     * 1-based wall page number; it decides which slice of fichList the grid shows.
     */
    private int page;
    /**
     * Index of dir in pictureDir.dirList; it is echoed in every link and marks which tab is
     * highlighted.
     */
    private int curDir;
    private PicDir pictureDir;

    /**
     * Leaves every field unset, and sendHtmlContent reads dir before its try block, so rendering
     * needs the three-argument constructor.
     */
    public PageHtmlWall() {
        super();
    }

    /**
     * The dir index must be valid for pd.dirList, otherwise the get call throws here rather than
     * during rendering.
     */
    public PageHtmlWall(PicDir pd, int dir, int page) {
        this.dir = pd.dirList.get(dir);
        this.page = page;
        this.curDir = dir;
        this.pictureDir = pd;
    }


    @Override
    public void sendHtmlContent() {
        // minP and maxP bound the 0-based slice of fichList for this page: with itemPerWallPage 9
        // and page 2 the slice runs from 9 up to 18, and if maxFiles is 14 the clamp below cuts it
        // to 9 up to 14.
        int minP = (page - 1) * dir.itemPerWallPage;
        int maxP = page * dir.itemPerWallPage;

        if (maxP > dir.maxFiles)
            maxP = dir.maxFiles;

        Resources res = context.getResources();

        try {

            // A maxFiles of zero or less takes the else branch, which writes no grid and no
            // navigation buttons.
            if (dir.maxFiles > 0) {

                int i;
                // Header
                outPrintWriter.println("<div class=\"header\">");
                outPrintWriter.println("<table class=\"table\">");
                outPrintWriter.println("<tr class=\"tr\">");
                //Top
                i = 0;
                // One tab per directory, with i tracking the list position because the enhanced
                // for loop gives no index; the current directory gets class tdh, the others tdl,
                // and each tab links to page 1 of its directory.
                for (Directory d : this.pictureDir.dirList) {
                    if (i == this.curDir) { // Selected position.
                        outPrintWriter.println("<td class=\"tdh\">");
                        // The label is the last path segment; split drops trailing empty strings,
                        // so both /sdcard/DCIM and /sdcard/DCIM/ show DCIM.
                        outPrintWriter.println("<a href=\"wall.html?page=1&dir=" + i
                                + "\" class=\"nodeco\">" + d.dirPath.split("/")[d.dirPath.split("/").length - 1] + "</a>");
                        outPrintWriter.println("</td>");
                    } else {
                        outPrintWriter.println("<td class=\"tdl\">");
                        outPrintWriter.println("<a href=\"wall.html?page=1&dir=" + i
                                + "\" class=\"nodeco\">" + d.dirPath.split("/")[d.dirPath.split("/").length - 1] + "</a>");
                        outPrintWriter.println("</td>");
                    }
                    i++;
                }//for
                outPrintWriter.println("</tr>");
                outPrintWriter.println("</table> ");
                outPrintWriter.println("</div>");

                // Menu Plus bas
                outPrintWriter.println("<div class=\"nav2\">");
                outPrintWriter.println("<div class=\"aleft\">");
                // Turns this wall page's first item offset into an index.html page number by
                // integer division: with itemPerWallPage 9, itemPerPage 3 and page 2, (1*9)/3+1
                // gives 4.
                outPrintWriter.println("<a href=\"index.html?page="
                        + ((page - 1) * dir.itemPerWallPage / dir.itemPerPage + 1) + "&dir=" + this.curDir
                        + "\" class=\"button\">"
                        + res.getString(R.string.view_dir) + "</a>");

                // Both the zip file name and its query string encode curDir and page, with mode=1
                // added to the query.
                outPrintWriter.println("<a href=\"download_wall_dir" + this.curDir
                        + "_page" + page + ".zip?mode=1"
                        + "&page=" + page
                        + "&dir=" + this.curDir
                        + "\" class=\"button\">"
                        + res.getString(R.string.download_all) + "</a>");

                outPrintWriter.println("</div>");
                outPrintWriter.println("<div class=\"acenter\">");
                // navigation
                outPrintWriter.println("<a href=\"wall.html?page=1&dir=" + this.curDir + "\" class=\"button\">" + res.getString(R.string.first) + "</a>");
                outPrintWriter.println("&nbsp; &nbsp;");
                outPrintWriter.println("<a href=\"wall.html?page=" + (page - 1) + "&dir=" + this.curDir + "\" class=\"button\">" + res.getString(R.string.prev) + "</a>");
                outPrintWriter.println("&nbsp; &nbsp;");
                // The counter shows the current page against dir.maxWallPages, the same value the
                // Last link uses.
                outPrintWriter.println(res.getString(R.string.page) + ": " + page + "/" + dir.maxWallPages);
                outPrintWriter.println("&nbsp; &nbsp;");
                outPrintWriter.println("<a href=\"wall.html?page=" + (page + 1) + "&dir=" + this.curDir + "\" class=\"button\">" + res.getString(R.string.next) + "</a>");
                outPrintWriter.println("&nbsp; &nbsp;");
                outPrintWriter.println("<a href=\"wall.html?page=" + dir.maxWallPages + "&dir=" + this.curDir + "\" class=\"button\">" + res.getString(R.string.last) + "</a>");

                outPrintWriter.println("</div>");
                outPrintWriter.println("<div class=\"aright\">");

                // The right-hand group repeats the left-hand buttons in reverse order.
                outPrintWriter.println("<a  href=\"download_wall_dir" + this.curDir +
                        "_page" + page + ".zip?mode=1"
                        + "&page=" + page
                        + "&dir=" + this.curDir
                        + "\" class=\"button\">"
                        + res.getString(R.string.download_all) + "</a>");

                outPrintWriter.println("<a href=\"index.html?page="
                        + ((page - 1) * dir.itemPerWallPage / dir.itemPerPage + 1) + "&dir=" + this.curDir
                        + "\" class=\"button\">"
                        + res.getString(R.string.view_dir) + "</a>");
                outPrintWriter.println("</div>");
                outPrintWriter.println("</div>");


                // Contenu
                outPrintWriter.println("<div class=\"content\">");
                outPrintWriter.println("<table class=\"table\">");
                // The grid is itemPerPage rows by itemPerPage columns, while the slice holds up to
                // itemPerWallPage items; cells are filled in row order until minP reaches maxP,
                // and the rest are written as empty cells.
                for (int l = 1; l <= dir.itemPerPage; ++l) {
                    outPrintWriter.println("<tr class=\"tr\">");
                    for (int h = 1; h <= dir.itemPerPage; ++h) {
                        outPrintWriter.println("<td class=\"td\">");

                        // minP is pre-incremented inside the link, so it becomes the 1-based
                        // picture number and minP - 1 is the matching fichList index: with minP at
                        // 9 the cell links pic=10 and shows fichList item 9.
                        if (minP < maxP) {

                            /* Generation de la page HTML.
                             * */
                            // miniature
                            outPrintWriter.println("<a href=\"picture.html?pic=" + (++minP)
                                    + "&dir=" + this.curDir
                                    + "\" class=\"nodeco\">");
                            // The thumbnail file name is URI-encoded for the src attribute, while
                            // the alt text uses the full-size name as is.
                            outPrintWriter.println("<img src=\"" + Uri.encode(dir.fichList.get(minP - 1).getFichNameSmall()) + "\" "
                                    + " alt=\"" + dir.fichList.get(minP - 1).getFichName() + "\" />");
                            outPrintWriter.println("</a>");

                            // Download
                            outPrintWriter.println("<p>");
                            // The download link is the download_ prefix plus the encoded full-size
                            // name, with the HTML download attribute set.
                            outPrintWriter.println("<a href=\"download_"
                                    + Uri.encode(dir.fichList.get(minP - 1).getFichName()) + "\" download class=\"button\">"
                                    + res.getString(R.string.download) + "</a>");
                        }

                        outPrintWriter.println("</td>");
                    }
                    outPrintWriter.println("</tr>");
                }
                outPrintWriter.println("</table> ");
                outPrintWriter.println("</div>");

                // Menu  Plus bas
                outPrintWriter.println("<div class=\"nav2\">");
                outPrintWriter.println("<div class=\"aleft\">");
                outPrintWriter.println("<a href=\"index.html?page="
                        + ((page - 1) * dir.itemPerWallPage / dir.itemPerPage + 1) + "&dir=" + this.curDir
                        + "\" class=\"button\">"
                        + res.getString(R.string.view_dir) + "</a>");
                outPrintWriter.println("<a href=\"download_wall_dir" + this.curDir
                        + "_page" + page + ".zip?mode=1"
                        + "&page=" + page
                        + "&dir=" + this.curDir
                        + "\" class=\"button\">"
                        + res.getString(R.string.download_all) + "</a>");

                outPrintWriter.println("</div>");
                outPrintWriter.println("<div class=\"acenter\">");
                // navigation
                outPrintWriter.println("<a href=\"wall.html?page=1&dir=" + this.curDir + "\" class=\"button\">" + res.getString(R.string.first) + "</a>");
                outPrintWriter.println("&nbsp; &nbsp;");
                outPrintWriter.println("<a href=\"wall.html?page=" + (page - 1) + "&dir=" + this.curDir + "\" class=\"button\">" + res.getString(R.string.prev) + "</a>");
                outPrintWriter.println("&nbsp; &nbsp;");
                outPrintWriter.println(res.getString(R.string.page) + ": " + page + "/" + dir.maxWallPages);
                outPrintWriter.println("&nbsp; &nbsp;");
                outPrintWriter.println("<a href=\"wall.html?page=" + (page + 1) + "&dir=" + this.curDir + "\" class=\"button\">" + res.getString(R.string.next) + "</a>");
                outPrintWriter.println("&nbsp; &nbsp;");
                outPrintWriter.println("<a href=\"wall.html?page=" + dir.maxWallPages + "&dir=" + this.curDir + "\" class=\"button\">" + res.getString(R.string.last) + "</a>");

                outPrintWriter.println("</div>");
                outPrintWriter.println("<div class=\"aright\">");

                outPrintWriter.println("<a  href=\"download_wall_dir" + this.curDir
                        + "_page" + page + ".zip?mode=1"
                        + "&page=" + page
                        + "&dir=" + this.curDir
                        + "\" class=\"button\">"
                        + res.getString(R.string.download_all) + "</a>");

                outPrintWriter.println("<a href=\"index.html?page="
                        + ((page - 1) * dir.itemPerWallPage / dir.itemPerPage + 1) + "&dir=" + this.curDir
                        + "\" class=\"button\">"
                        + res.getString(R.string.view_dir) + "</a>");
                outPrintWriter.println("</div>");
                outPrintWriter.println("</div>");

                // pied de page
                outPrintWriter.println("<div class=\"footer2\">");
                outPrintWriter.println(res.getString(R.string.copyright));
                outPrintWriter.println("</div>");

            } else {

                int i;
                // Header
                outPrintWriter.println("<div class=\"header\">");
                outPrintWriter.println("<table class=\"table\">");
                outPrintWriter.println("<tr class=\"tr\">");
                // Selection repertoire
                //Top
                i = 0;
                for (Directory d : this.pictureDir.dirList) {
                    if (i == this.curDir) { // Selected position.
                        outPrintWriter.println("<td class=\"tdh\">");
                        outPrintWriter.println("<a href=\"wall.html?page=1&dir=" + i
                                + "\" class=\"nodeco\">" + d.dirPath.split("/")[d.dirPath.split("/").length - 1] + "</a>");
                        outPrintWriter.println("</td>");
                    } else {
                        outPrintWriter.println("<td class=\"tdl\">");
                        outPrintWriter.println("<a href=\"wall.html?page=1&dir=" + i
                                + "\" class=\"nodeco\">" + d.dirPath.split("/")[d.dirPath.split("/").length - 1] + "</a>");
                        outPrintWriter.println("</td>");
                    }
                    i++;
                }
                outPrintWriter.println("</tr>");
                outPrintWriter.println("</table> ");
                outPrintWriter.println("</div>");


                // Empty nav2 divs keep the same layout blocks as the populated page, without any
                // buttons.
                outPrintWriter.println("<div class=\"nav2\" ></div>");

                // Contenu
                outPrintWriter.println("<div class=\"content\">");
                // The content area holds only the localized empty text.
                outPrintWriter.println(res.getString(R.string.empty));
                outPrintWriter.println("</div>");

                outPrintWriter.println("<div class=\"nav2\" ></div>");

                // pied de page
                outPrintWriter.println("<div class=\"footer2\">");
                outPrintWriter.println(res.getString(R.string.copyright));
                outPrintWriter.println("</div>");
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so the client receives whatever HTML was
            // written before the failure.
            e.printStackTrace();
        }

    }
}//class
