/*
 * Renders the paged file-list view of one picture directory as an HTML fragment. The fragment is
 * written to the inherited outPrintWriter, and its labels come from the inherited context's string
 * resources. The three-argument constructor resolves the selected Directory from the PicDir list
 * once. sendHtmlContent then reads that Directory's page size, file count, page count and file
 * list. It emits a directory tab row, two identical navigation bars around a table of this page's
 * files, and a footer. A directory with no files gets the tab row, empty navigation bars and an
 * empty notice instead.
 */
package com.nordavex.wifipicturebrowserpro.model;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.nordavex.wifipicturebrowserpro.R;

public class PageHtmlDir extends PageHtml {
	
	/**
	 * Source of the directory list for the tab row; dir is taken from it by index.
	 */
	private PicDir pictureDir;
	/**
	 * 1-based page number of this view; it drives the file range and the prev, next and wall
	 * links.
	 */
	private int page;
	/**
	 * Index of the shown directory in pictureDir.dirList; it marks the highlighted tab and is
	 * passed as dir in the view links.
	 */
	private int curDir;
	
	/**
	 * The pictureDir.dirList entry at curDir, resolved once so rendering reads paging data and
	 * files directly.
	 */
	private Directory dir;
	
	/**
	 * Leaves every field unset; sendHtmlContent reads dir before its try block, so an instance
	 * built this way throws a NullPointerException there.
	 */
	public PageHtmlDir() {
		
	}
	
	/**
	 * curDir must be a valid index into pictureDir.dirList, or the get call throws before any
	 * field is assigned; page is not checked here.
	 */
	public PageHtmlDir(PicDir pictureDir, int curDir, int page) {
		dir = pictureDir.dirList.get(curDir);
		this.page = page;
		this.curDir = curDir;
		this.pictureDir = pictureDir;
	}
	
	public void sendHtmlContent()  {
		
		int start;
		int end;
		int i;
		int num_dir;
		
		
		// Rows shown are the half-open range [start, end) of fichList, with end capped at maxFiles
		// for the last page. With 20 items per page, 45 files and page 3, start is 40 and end is
		// 60 capped to 45, so indices 40 to 44 are listed. A page of 0 or less makes start
		// negative, and the first get call throws.
		start = (page - 1) * dir.itemPerPage;
		end = start + dir.itemPerPage;
		if(end > dir.maxFiles) end = dir.maxFiles;
		
		// Fetched before the try block, so a failure here propagates to the caller instead of
		// being printed.
		Resources res = context.getResources();
		
		try {
				
				
				// A file count of zero or less falls to the empty-notice branch below.
				if(dir.maxFiles > 0) {
					outPrintWriter.println("<div class=\"header\">");
					outPrintWriter.println("<table class=\"table\">");
					outPrintWriter.println("<tr class=\"tr\">");
					// num_dir tracks d's position in dirList, so the tab matching curDir gets the
					// tdh class and every other tab gets tdl. Each tab links to page 1 of its
					// directory.
					num_dir=0;
					for(Directory d : pictureDir.dirList) {
					
						if(num_dir == this.curDir) {
							outPrintWriter.println("<td class=\"tdh\">");
							// The tab label is the last segment of dirPath split on slashes,
							// HTML-encoded; a path ending in /DCIM/Camera shows Camera. split
							// drops trailing empty strings, so a path ending in Camera/ shows the
							// same label.
							outPrintWriter.println("<a href=\"index.html?page=1&dir="+num_dir+"\" class=\"nodeco\">"
									+TextUtils.htmlEncode(d.dirPath.split("/")[d.dirPath.split("/").length-1])+"</a>");
							outPrintWriter.println("</td>");
						} else {
							outPrintWriter.println("<td class=\"tdl\">");
							outPrintWriter.println("<a href=\"index.html?page=1&dir="+num_dir+"\" class=\"nodeco\">"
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
						
						outPrintWriter.println("<div class=\"aleft\">");
						// Integer division maps this page to the wall page holding its first item.
						// With 20 items per page, 12 per wall page and page 3, the first index is
						// 40 and 40/12 is 3, so the link targets wall page 4. An itemPerWallPage
						// of zero throws ArithmeticException, which the catch below prints.
						outPrintWriter.println("<a href=\"wall.html?page="+((page-1)*dir.itemPerPage/dir.itemPerWallPage + 1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_wall)+"</a>");
						// The archive name repeats curDir and page, and the same values are sent
						// again as query parameters along with mode=0.
						outPrintWriter.println("<a href=\"download_dir_dir"+curDir+"_page"+page+".zip?mode=0&page="+page+"&dir="+curDir+"\" class=\"button\">"
								+res.getString(R.string.download_all)+"</a>");
						outPrintWriter.println("</div>");

						outPrintWriter.println("<div class=\"acenter\">");
						outPrintWriter.println("<a href=\"index.html?page=1&dir="+curDir+"\" class=\"button\">"
								+res.getString(R.string.first)+"</a>");
						outPrintWriter.println("&nbsp; &nbsp;");
						// Prev and next are page minus and plus one with no clamping. Page 1
						// therefore links to page 0, and the last page links to maxPages + 1.
						outPrintWriter.println("<a href=\"index.html?page="+(page-1)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.prev)+"</a>");
						
						outPrintWriter.println("&nbsp; &nbsp;");
						// The page count comes from dir.maxPages as stored and is not derived from
						// maxFiles here.
						outPrintWriter.println(res.getString(R.string.page)+": "+page+"/"+dir.maxPages);
						
						outPrintWriter.println("&nbsp; &nbsp;");
						outPrintWriter.println("<a href=\"index.html?page="+(page+1)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.next)+"</a>");
						outPrintWriter.println("&nbsp; &nbsp;");
						outPrintWriter.println("<a href=\"index.html?page="+(dir.maxPages)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.last)+"</a>");
						outPrintWriter.println("</div>");

						// The right-hand group repeats the left-hand links in reverse order.
						outPrintWriter.println("<div class=\"aright\">");
						outPrintWriter.println("<a href=\"download_dir_dir"+curDir+"_page"+page+".zip?mode=0&page="+page+"&dir="+curDir+"\" class=\"button\">"
								+res.getString(R.string.download_all)+"</a>");
						outPrintWriter.println("<a href=\"wall.html?page="+((page-1)*dir.itemPerPage/dir.itemPerWallPage + 1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_wall)+"</a>");
						outPrintWriter.println("</div>");
					
					outPrintWriter.println("</div>");

					/* first navigation bar bottom */

					/* detailed content top */
					outPrintWriter.println("<div class=\"content\">");
					
					outPrintWriter.println("<table class=\"table\">");

					outPrintWriter.println("<tr class=\"tr\">");
					outPrintWriter.println("<th class=\"th\">"+res.getString(R.string.hpic)+"</th>");
					outPrintWriter.println("<th class=\"th\">"+res.getString(R.string.hname)+"</th>");
					outPrintWriter.println("<th class=\"th\">"+res.getString(R.string.hsize)+"</th>");
					outPrintWriter.println("<th class=\"th\">"+res.getString(R.string.hupdate)+"</th>");
					outPrintWriter.println("<th class=\"th\">"+res.getString(R.string.hdownload)+"</th>");
					outPrintWriter.println("</tr>");
								
					// Thumbnail and name both link to picture.html with the 1-based position i +
					// 1, which PageHtmlPic turns back into an index by subtracting one.
					i = start;
					while(i < end) {
						outPrintWriter.println("<tr class=\"tr\">");
							outPrintWriter.println("<td class=\"td\">");
							outPrintWriter.println("<a href=\"picture.html?pic="+(i+1)+"&dir="+curDir+"\">");
							// The thumbnail uses getFichNameSmall and the full name is the alt
							// text. Names are URL-encoded in links and HTML-encoded in the alt
							// text and the cells.
							outPrintWriter.println("<img src=\""+Uri.encode(dir.fichList.get(i).getFichNameSmall())+"\"  alt=\""
									+TextUtils.htmlEncode(dir.fichList.get(i).getFichName())+"\" />");
							outPrintWriter.println("</a>");
							outPrintWriter.println("</td>");
							outPrintWriter.println("<td class=\"td\">");
							outPrintWriter.println("<a href=\"picture.html?pic="+(i+1)+"&dir="+curDir+"\">");
							outPrintWriter.println(TextUtils.htmlEncode(dir.fichList.get(i).getFichName()));
							outPrintWriter.println("</a>");
							outPrintWriter.println("</td>");
							outPrintWriter.println("<td class=\"td\">");
							// Size and date are printed as the file entry returns them, without
							// HTML encoding.
							outPrintWriter.println(dir.fichList.get(i).getFichSize());
							outPrintWriter.println("</td>");
							outPrintWriter.println("<td class=\"td\">");
							outPrintWriter.println(dir.fichList.get(i).getFichDate());
							outPrintWriter.println("</td>");
							outPrintWriter.println("<td class=\"td\">");
							// The per-file download link is the encoded file name after a
							// download_ prefix with the download attribute set; unlike the other
							// links it carries no dir parameter.
							outPrintWriter.println("<a href=\"download_"+Uri.encode(dir.fichList.get(i).getFichName())+"\" download class=\"button\">"
									+res.getString(R.string.download)+"</a>");
							outPrintWriter.println("</td>");
						outPrintWriter.println("</tr>");
						i++;
					}
					outPrintWriter.println("</table> ");
					outPrintWriter.println("</div>");

					/* detailed content bottom */

					/* second navigation bar top */

					outPrintWriter.println("<div class=\"nav2\">");

						// The second navigation bar repeats the first, with the same computed
						// pages.
						outPrintWriter.println("<div class=\"aleft\">");
						outPrintWriter.println("<a href=\"wall.html?page="+((page-1)*dir.itemPerPage/dir.itemPerWallPage + 1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_wall)+"</a>");
						outPrintWriter.println("<a href=\"download_dir_dir"+curDir+"_page"+page+".zip?mode=0&page="+page+"&dir="+curDir+"\" class=\"button\">"
								+res.getString(R.string.download_all)+"</a>");
						outPrintWriter.println("</div>");

						outPrintWriter.println("<div class=\"acenter\">");
						outPrintWriter.println("<a href=\"index.html?page=1&dir="+curDir+"\" class=\"button\">"
								+res.getString(R.string.first)+"</a>");
						outPrintWriter.println("&nbsp; &nbsp;");
						outPrintWriter.println("<a href=\"index.html?page="+(page-1)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.prev)+"</a>");		
						outPrintWriter.println("&nbsp; &nbsp;");
						outPrintWriter.println(res.getString(R.string.page)+": "+page+"/"+dir.maxPages);
						outPrintWriter.println("&nbsp; &nbsp;");
						outPrintWriter.println("<a href=\"index.html?page="+(page+1)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.next)+"</a>");
						outPrintWriter.println("&nbsp; &nbsp;");
						outPrintWriter.println("<a href=\"index.html?page="+(dir.maxPages)+"&dir="+curDir+
								"\" class=\"button\">"+res.getString(R.string.last)+"</a>");
						outPrintWriter.println("</div>");

						outPrintWriter.println("<div class=\"aright\">");
						outPrintWriter.println("<a href=\"download_dir_dir"+curDir+"_page"+page+".zip?mode=0&page="+page+"&dir="+curDir+"\" class=\"button\">"
								+res.getString(R.string.download_all)+"</a>");
						outPrintWriter.println("<a href=\"wall.html?page="+((page-1)*dir.itemPerPage/dir.itemPerWallPage + 1)+
								"&dir="+curDir+"\" class=\"button\">"+res.getString(R.string.view_wall)+"</a>");
						outPrintWriter.println("</div>");

					outPrintWriter.println("</div>");

					/* second navigation bar bottom */

					outPrintWriter.println("<div class=\"footer2\">");
					outPrintWriter.println(res.getString(R.string.copyright));
					outPrintWriter.println("</div>");

				} else {
					// Empty directory: the same tab row is emitted so the other directories can
					// still be opened, followed by empty navigation placeholders and the localized
					// empty notice.
					outPrintWriter.println("<div class=\"header\">");
					outPrintWriter.println("<table class=\"table\">");
					outPrintWriter.println("<tr class=\"tr\">");
					num_dir=0;
					for(Directory d : pictureDir.dirList) {
						if(num_dir == this.curDir) {
							outPrintWriter.println("<td class=\"tdh\">");
							outPrintWriter.println("<a href=\"index.html?page=1&dir="+num_dir+"\" class=\"nodeco\">"
									+TextUtils.htmlEncode(d.dirPath.split("/")[d.dirPath.split("/").length-1])+"</a>");
							outPrintWriter.println("</td>");
						} else {
							outPrintWriter.println("<td class=\"tdl\">");
							outPrintWriter.println("<a href=\"index.html?page=1&dir="+num_dir+"\" class=\"nodeco\">"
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
				// Any exception while writing is printed and swallowed, such as an index outside
				// fichList or a zero itemPerWallPage. The client then receives the fragment only
				// up to the failing line.
				e.printStackTrace();
		}
	}
}
