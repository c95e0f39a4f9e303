/*
 * Renders the single-picture view of one directory as an HTML fragment on the inherited
 * outPrintWriter. The constructor resolves the Directory at curDir once. sendHtmlContent converts
 * the 1-based pic into a list index, then emits a directory tab row, a navigation bar, the full
 * image, the same bar again and a footer. Navigation links step between pictures by number and map
 * the picture back to the list page and wall page that contain it. A directory with no files gets
 * the tab row, empty bars and an empty notice.
 */
package com.nordavex.wifipicturebrowserpro.model;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.nordavex.wifipicturebrowserpro.R;

public class PageHtmlPic extends PageHtml {

	/**
	 * Directory list used for the tab row; dir is read from it at curDir.
	 */
	private PicDir pictureDir;
	/**
	 * 1-based position of the shown picture within dir.fichList.
	 */
	private int pic;
	/**
	 * Index of the shown directory in pictureDir.dirList, passed as dir in the view links.
	 */
	private int curDir;
	
	/**
	 * The dirList entry at curDir, read by every link and by the image tag.
	 */
	private Directory dir;
	
	/**
	 * Leaves dir null, so sendHtmlContent fails on its first read of dir inside the try block and
	 * writes only a printed stack trace.
	 */
	public PageHtmlPic() {
		
	}
	
	/**
	 * curDir must index pictureDir.dirList, or the get call throws; pic is only checked when
	 * fichList is read during rendering.
	 */
	public PageHtmlPic(PicDir pictureDir, int curDir, int pic) {
		dir = pictureDir.dirList.get(curDir);
		this.pic = pic;
		this.curDir = curDir;
		this.pictureDir = pictureDir;
	}

	public void sendHtmlContent()  {
		
		int pic_index;
		int num_dir;
		
		// pic counts from 1, as in the list view's picture links, so pic 1 is index 0. A pic of 0,
		// or one above the list size, makes the first fichList.get throw after the tab row and
		// part of the bar are written.
		pic_index = pic - 1 ;
		
		Resources res = context.getResources();

		try {
	
				// A file count of zero or less selects the empty-notice branch.
				if(dir.maxFiles > 0) {
					
					outPrintWriter.println("<div class=\"header\">");
					outPrintWriter.println("<table class=\"table\">");
					outPrintWriter.println("<tr class=\"tr\">");
					// Tabs here open picture 1 of each directory, not its first list page.
					// curDir's tab gets the tdh class and the rest get tdl; each label is the last
					// slash-separated segment of dirPath, HTML-encoded.
					num_dir=0;
					for(Directory d : pictureDir.dirList) {
						if(num_dir == this.curDir) {
							outPrintWriter.println("<td class=\"tdh\">");
							outPrintWriter.println("<a href=\"picture.html?pic=1&dir="+num_dir+"\" class=\"nodeco\">"
									+TextUtils.htmlEncode(d.dirPath.split("/")[d.dirPath.split("/").length-1])+"</a>");
							outPrintWriter.println("</td>");
						} else {
							outPrintWriter.println("<td class=\"tdl\">");
							outPrintWriter.println("<a href=\"picture.html?pic=1&dir="+num_dir+"\" class=\"nodeco\">"
									+TextUtils.htmlEncode(d.dirPath.split("/")[d.dirPath.split("/").length-1])+"</a>");
							outPrintWriter.println("</td>");
						}
						num_dir++;
					}
					outPrintWriter.println("</tr>");
					outPrintWriter.println("</table> ");
					outPrintWriter.println("</div>");

					
					/* first navigation bar top */
					
					
					outPrintWriter.println("<div class=\"nav2\">");
						
						// Integer division maps the picture to the pages holding it. With 20 items
						// per list page, 12 per wall page and pic 45, index 44 gives list page
						// 44/20 + 1 = 3 and wall page 44/12 + 1 = 4.
						outPrintWriter.println("<div class=\"aleft\">");
						
						// return to directory view
						outPrintWriter.println("<a href=\"index.html?page="+(pic_index/dir.itemPerPage+1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_dir)+"</a>");
						
						// return to directory view with thumbnail
						outPrintWriter.println("<a href=\"wall.html?page="+(pic_index/dir.itemPerWallPage+1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_wall)+"</a>");
						
						// download current image
						outPrintWriter.println("<a href=\"download_"+Uri.encode(dir.fichList.get(pic_index).getFichName())+
								"\" download class=\"button\">"+res.getString(R.string.download)+"</a>");

						outPrintWriter.println("</div>");
						
						outPrintWriter.println("<div class=\"acenter\">");
						outPrintWriter.println("<a href=\"picture.html?pic=1&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.first)+"</a>");
						// Prev and next are pic minus and plus one without clamping. The first
						// picture therefore links to pic 0, and the last links to maxFiles + 1,
						// while the last button targets maxFiles.
						outPrintWriter.println("<a href=\"picture.html?pic="+(pic-1)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.prev)+"</a>");
						// The counter shows the picture position over dir.maxFiles, where the list
						// view counts pages instead.
						outPrintWriter.println(res.getString(R.string.pic)+": "+pic+"/"+dir.maxFiles);
						outPrintWriter.println("<a href=\"picture.html?pic="+(pic+1)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.next)+"</a>");
						outPrintWriter.println("<a href=\"picture.html?pic="+(dir.maxFiles)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.last)+"</a>");
						outPrintWriter.println("</div>");
						
						// The right-hand group repeats the left-hand links in reverse order.
						outPrintWriter.println("<div class=\"aright\">");
						outPrintWriter.println("<a href=\"download_"+Uri.encode(dir.fichList.get(pic_index).getFichName())+
								"\" download class=\"button\"><bouton>"+res.getString(R.string.download)+"</a>");
						// return to directory view with thumbnail
						outPrintWriter.println("<a href=\"wall.html?page="+(pic_index/dir.itemPerWallPage+1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_wall)+"</a>");
						// return to directory view
						outPrintWriter.println("<a href=\"index.html?page="+(pic_index/dir.itemPerPage+1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_dir)+"</a>");
						outPrintWriter.println("</div>");
					
					outPrintWriter.println("</div>");

					/* first navigation bar bottom */

					/* detailed content top */
					outPrintWriter.println("<div class=\"content\">");
					// The image is requested by its full URL-encoded file name, unlike the list
					// view's small name, and scaled by inline style to fit. The alt text is the
					// HTML-encoded name padded with spaces.
					outPrintWriter.println("<img src=\""+Uri.encode(dir.fichList.get(pic_index).getFichName())+"\""+
								" style=\"max-width:100%; max-height:100%; height:auto\" " +
									"alt=\" "+TextUtils.htmlEncode(dir.fichList.get(pic_index).getFichName())+" \" />");
					outPrintWriter.println("</div>");
					/* detailed content bottom */

					/* second navigation bar top */

					outPrintWriter.println("<div class=\"nav2\">");

						// The second bar repeats the first, with the same computed links.
						outPrintWriter.println("<div class=\"aleft\">");
						// return to directory view
						outPrintWriter.println("<a href=\"index.html?page="+(pic_index/dir.itemPerPage+1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_dir)+"</a>");
						// return to directory view with thumbnail
						outPrintWriter.println("<a href=\"wall.html?page="+(pic_index/dir.itemPerWallPage+1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_wall)+"</a>");
						// download current image
						outPrintWriter.println("<a href=\"download_"+Uri.encode(dir.fichList.get(pic_index).getFichName())
									+"\" download class=\"button\">"+res.getString(R.string.download)+"</a>");
						outPrintWriter.println("</div>");

						
						outPrintWriter.println("<div class=\"acenter\">");
						outPrintWriter.println("<a href=\"picture.html?pic=1&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.first)+"</a>");
						outPrintWriter.println("<a href=\"picture.html?pic="+(pic-1)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.prev)+"</a>");
						
						outPrintWriter.println(res.getString(R.string.pic)+": "+pic+"/"+dir.maxFiles);
						
						outPrintWriter.println("<a href=\"picture.html?pic="+(pic+1)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.next)+"</a>");
						outPrintWriter.println("<a href=\"picture.html?pic="+(dir.maxFiles)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.last)+"</a>");
						outPrintWriter.println("</div>");
			
						
						outPrintWriter.println("<div class=\"aright\">");	
						outPrintWriter.println("<a href=\"download_"+Uri.encode(dir.fichList.get(pic_index).getFichName())+
								"\" download class=\"button\">"+res.getString(R.string.download)+"</a>");
						// return to directory view with thumbnail
						outPrintWriter.println("<a href=\"wall.html?page="+(pic_index/dir.itemPerWallPage+1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_wall)+"</a>");
						// return to directory view
						outPrintWriter.println("<a href=\"index.html?page="+(pic_index/dir.itemPerPage+1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_dir)+"</a>");
						outPrintWriter.println("</div>");


					outPrintWriter.println("</div>");

					/* second navigation bar bottom */
					outPrintWriter.println("<div class=\"footer2\">");
					outPrintWriter.println(res.getString(R.string.copyright));
					outPrintWriter.println("</div>");


				} else {

					// Empty directory: tab row with picture-view links, empty bar placeholders and
					// the localized empty notice.
					outPrintWriter.println("<div class=\"header\">");
					outPrintWriter.println("<table class=\"table\">");
					outPrintWriter.println("<tr class=\"tr\">");
					num_dir=0;
					for(Directory d : pictureDir.dirList) {
						if(num_dir == this.curDir) {
							outPrintWriter.println("<td class=\"tdh\">");
							outPrintWriter.println("<a href=\"picture.html?pic=1&dir="+num_dir+"\" class=\"nodeco\">"
									+TextUtils.htmlEncode(d.dirPath.split("/")[d.dirPath.split("/").length-1])+"</a>");
							outPrintWriter.println("</td>");
						} else {
							outPrintWriter.println("<td class=\"tdl\">");
							outPrintWriter.println("<a href=\"picture.html?pic=1&dir="+num_dir+"\" class=\"nodeco\">"
									+TextUtils.htmlEncode(d.dirPath.split("/")[d.dirPath.split("/").length-1])+"</a>");
							outPrintWriter.println("</td>");
						}
						num_dir++;
					}
					outPrintWriter.println("</tr>");
					outPrintWriter.println("</table> ");
					outPrintWriter.println("</div>");

					outPrintWriter.println("<div class=\"nav2\" ></div>");

					outPrintWriter.println("<div class=\"content\">");
					outPrintWriter.println(res.getString(R.string.empty));
					outPrintWriter.println("</div>");

					outPrintWriter.println("<div class=\"nav2\" ></div>");

					outPrintWriter.println("<div class=\"footer2\">");
					outPrintWriter.println(res.getString(R.string.copyright));
					outPrintWriter.println("</div>");
				}
		} catch(Exception e) {
				// Any exception during writing is printed and swallowed, so the client receives
				// the fragment only up to the failing line.
				e.printStackTrace();
		}
	}
}
