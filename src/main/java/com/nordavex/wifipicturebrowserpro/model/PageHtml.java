/*
 * Base for the server's HTML responses: a subclass supplies the body in sendHtmlContent, while
 * this class writes the status line, headers, document head and closing tags through a shared
 * PrintWriter. Callers set the context and open the writer first. They then call sendHttpHeader,
 * sendHtmlHeader, sendHtmlContent, sendHtmlFooter and flushHtml in that order.
 */
package com.nordavex.wifipicturebrowserpro.model;

import android.content.Context;
import android.content.res.Resources;

import com.nordavex.wifipicturebrowserpro.R;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Classe PageHtml : Cette classe génère les pages HTTP du serveur.
 * Selon la page demandé le sendHtmlContent est abstract et est surchargé dans l'objet fils.
 */
public abstract class PageHtml {


    /**
     * Package-private, so only classes in this package, subclasses among them, reach the context
     * and writer directly.
     */
    Context context;
    PrintWriter outPrintWriter;


    public void setContext(Context context) {
        this.context = context;
    }

    public void openHtml(OutputStream os) {
        outPrintWriter = new PrintWriter(os);
    }

    /**
     * Needs setContext first for the server name. Only 404, 500 and 501 get their own status line;
     * any other value, 403 for instance, is sent as 200 OK.
     */
    public void sendHttpHeader(int httpCodeId) {

        Resources r = this.context.getResources();

        String httpCode;
        switch (httpCodeId) {
            case 404:
                httpCode = "404 NOT FOUND";
                break;
            case 500:
                httpCode = "500 INTERNAL SERVER ERROR";
                break;
            case 501:
                httpCode = "501 NOT IMPLEMENTED";
                break;
            default:
                httpCode = "200 OK";
                break;
        }
        outPrintWriter.println("HTTP/1.0 " + httpCode);
        outPrintWriter.println("Content-Type: text/html");
        outPrintWriter.println("Server: " + r.getString(R.string.srvname));
        outPrintWriter.println(""); // this blank line signal the end of the headers
    }

    public void sendHtmlHeader() {

        Resources r = this.context.getResources();

        outPrintWriter.println("<!DOCTYPE HTML> ");
        outPrintWriter.println("<html>");
        outPrintWriter.println("<head>");
        outPrintWriter.println("<meta charset=\"UTF-8\">");
        outPrintWriter.println("<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\">");
        // A relative link, so the browser asks the same server for page.css, the stylesheet
        // PageCss writes.
        outPrintWriter.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"page.css\">");
        outPrintWriter.println("<title>" + r.getString(R.string.app_name) + "</title>");
        outPrintWriter.println("</head>");
        outPrintWriter.println("<body> ");

    }

    public abstract void sendHtmlContent();

    public void sendHtmlFooter() {
        outPrintWriter.println("</body> ");
        outPrintWriter.println("</html>");
    }

    public void flushHtml() {
        outPrintWriter.flush();
    }

}
