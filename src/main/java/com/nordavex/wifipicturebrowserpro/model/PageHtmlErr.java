/*
 * Writes a centered heading holding the localized error label and the error code given to the
 * constructor, which stays zero with the no-argument constructor.
 */
package com.nordavex.wifipicturebrowserpro.model;

import android.content.res.Resources;

import com.nordavex.wifipicturebrowserpro.R;

public class PageHtmlErr extends PageHtml {
	
	private int error;
	
	public PageHtmlErr() {
		
	}
	
	public PageHtmlErr(int error) {
		this.error = error;
	}
	
	public void sendHtmlContent() {
		
		Resources res = context.getResources();
		
		outPrintWriter.println("<h4><center>" + res.getString(R.string.errhttp) + "&nbsp" +error+"</center></h4>");
	}
}
