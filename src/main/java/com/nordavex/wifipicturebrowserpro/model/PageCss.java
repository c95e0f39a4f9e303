/*
 * Writes a complete HTTP/1.0 response carrying a fixed stylesheet to a given output stream. Calls
 * must come in the order openCss, sendHttpHeader, sendCssContent, flushCss. openCss creates the
 * shared PrintWriter that the others write to, and calling any other method first fails on the
 * null writer. Output may stay buffered until flushCss, and the stream is flushed but never
 * closed, so its caller stays responsible for it.
 */
package com.nordavex.wifipicturebrowserpro.model;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Classe PageCss : Utiliser pour génerer le page css.
 */

public class PageCss {

    private PrintWriter outPrintWriter;

    /**
     * A new writer replaces the previous one on each call, so one instance can serve several
     * responses in turn.
     */
    public void openCss(OutputStream os){
        outPrintWriter = new PrintWriter(os);
    }

    /**
     * Status is always 200 OK here, unlike PageHtml, which maps error codes to their own status
     * lines.
     */
    public void sendHttpHeader() {
        outPrintWriter.println("HTTP/1.0 200 OK");
        outPrintWriter.println("Content-Type: text/css");
        outPrintWriter.println("Server: mdewww");
        outPrintWriter.println(""); // this blank line signal the end of the headers
    }

    /**
     * The stylesheet PageHtml links as page.css; header, content and footer heights of 10%, 75%
     * and a fixed 2em share the full-height body.
     */
    public void sendCssContent() {

        outPrintWriter.println("@CHARSET \"UTF-8\";");
        outPrintWriter.println("html, body {height:100%; font-size:14px; font-family: \"Helvetica Neue\", Helvetica , Arial, sans-serif; }");
        outPrintWriter.println(".header {background-color:#ffffff; text-align:center; width:100%; height:10%; font-size:2rem; }");
        outPrintWriter.println(".nav2 { background-color:#66a3ff;  width:100%; height: 3em; line-height: 3em; white-space: nowrap; font-size:1rem; }");
        // A fixed height with overflow scrolling makes long content scroll inside this block
        // rather than moving the header and bar.
        outPrintWriter.println(".content {width:100%; height:75%; font-size:1rem; overflow:auto; -webkit-overflow-scrolling: touch; overflow-y: scroll; text-align:center; }");
        outPrintWriter.println(".content1 {width:100%; height:75%; font-size:1rem;}");
        outPrintWriter.println(".footer2 { background-color:#e6eeff; color: #000000; clear:both; text-align:center; width:100%; height: 2em; line-height: 2em; white-space: nowrap; font-size:1rem; border-radius: 0 0 10px 10px ; }");

        outPrintWriter.println(".table { width:100%; height:100%; text-align:center; border: 0; }");
        outPrintWriter.println(".tr { width:100%; border: 0;}");
        outPrintWriter.println(".th { width:20%; border: 0;}");
        outPrintWriter.println(".td { width:20%; border: 0;}");
        // .tdh and .tdl round only their top corners, while .footer2 rounds only its bottom ones,
        // so a header cell and a footer can frame a block between them.
        outPrintWriter.println(".tdh { background-color:#66a3ff; border: 0;  border-radius: 10px 10px 0 0;}");

        outPrintWriter.println(".tdl { background-color:#e6eeff; border: 0; border-radius: 10px 10px 0 0;}");
        // The three float widths sum to 100%, 25 + 50 + 25, keeping left, centre and right items
        // on one row.
        outPrintWriter.println(".aleft { text-align:left; float:left; width:25%}");
        outPrintWriter.println(".acenter { text-align:center; float:left; width:50%}");
        outPrintWriter.println(".aright { text-align:right; float:left; width:25%}");
        // .addleft, .addcontent and .addright likewise split the width 10 + 80 + 10.
        outPrintWriter.println(".addcontent {width:80%; height:100%; font-size:1rem; overflow:auto; -webkit-overflow-scrolling: touch; overflow-y: scroll; text-align:center; float:left;}");
        outPrintWriter.println(".addleft { text-align:center; float:left; width:10%}");
        outPrintWriter.println(".addright{ text-align:center; float:left; width:10%}");

        outPrintWriter.println(".pmcontent { text-align: center; float:left; }");
        outPrintWriter.println(".nodeco { color: #000000;  text-decoration: none;}");

        outPrintWriter.println(".button {");
        outPrintWriter.println("   border-top: 1px solid #96d1f8;");
        // The flat colour is a fallback; each later vendor-prefixed gradient overrides it in
        // browsers that understand that syntax, and the others are ignored.
        outPrintWriter.println("   background: #65a9d7;");
        outPrintWriter.println("   background: -webkit-gradient(linear, left top, left bottom, from(#99c2ff), to(#b3d1ff));");
        outPrintWriter.println("   background: -webkit-linear-gradient(top, #99c2ff, #b3d1ff);");
        outPrintWriter.println("   background: -moz-linear-gradient(top, #99c2ff, #b3d1ff);");
        outPrintWriter.println("   background: -ms-linear-gradient(top, #99c2ff, #b3d1ff);");
        outPrintWriter.println("   background: -o-linear-gradient(top, #99c2ff, #b3d1ff);");
        outPrintWriter.println("   padding: 5px 10px;");
        outPrintWriter.println("   -webkit-border-radius: 8px;");
        outPrintWriter.println("   -moz-border-radius: 8px;");
        outPrintWriter.println("   border-radius: 8px;");
        outPrintWriter.println("   -webkit-box-shadow: rgba(0,0,0,1) 0 1px 0;");
        outPrintWriter.println("   -moz-box-shadow: rgba(0,0,0,1) 0 1px 0;");
        outPrintWriter.println("   box-shadow: rgba(0,0,0,1) 0 1px 0;");
        outPrintWriter.println("   text-shadow: rgba(0,0,0,.4) 0 1px 0;");
        outPrintWriter.println("   color: #000000;");
        outPrintWriter.println("   font-size: 14px;");
        outPrintWriter.println("   font-family: Helvetica, Arial, Sans-Serif;");
        outPrintWriter.println("   text-decoration: none;");
        outPrintWriter.println("   vertical-align: middle;");
        outPrintWriter.println("}");
        outPrintWriter.println(".button:hover {");
        outPrintWriter.println("   border-top-color: #cce0ff;");
        outPrintWriter.println("   background: #cce0ff;");
        outPrintWriter.println("   color: #000000;");
        outPrintWriter.println("}");
        outPrintWriter.println(".button:active {");
        outPrintWriter.println("   border-top-color: #80b3ff;");
        outPrintWriter.println("   background: #80b3ff;");
        outPrintWriter.println("}");

    }

    public void flushCss() {
        outPrintWriter.flush();
    }



}
