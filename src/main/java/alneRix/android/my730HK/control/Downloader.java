/*
 * Fetches the latest issue date, the article list for that date and the details of each article
 * from remote XML endpoints. It stores articles in the Database and caches thumbnails on external
 * storage. Errors travel as string resource ids: int methods return them directly, String methods
 * return them as digits, and isErrorMsg recognizes both. A status of -1 from getConnectionStatus
 * means connected, and R.string.update_finish means success. downloadNewsList drives the flow and
 * either stores items itself or calls downloadNewsDetail; both use downloadObjectInByte for
 * thumbnails. Each response is read whole into a string before pull parsing.
 */
package alneRix.android.my730HK.control;

import android.util.Log;
import android.util.Xml;

import alneRix.android.my730HK.R;
import alneRix.android.my730HK.object.Am730NewsItem;
import alneRix.android.my730HK.object.Database;
import alneRix.android.my730HK.object.UserPreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Downloader {

	private static String daylistServletUrl = "http://www.am730.com.hk/page_xml/getMobileNewsList.asp";
	/**
	 * The list URL takes the date through %s; the detail URL has its code appended.
	 */
	private static String newsListServletUrl = "http://news-feed.example/appengineam730?postdate=%s";
	private static String newsDetailServletUrl = "http://www.am730.com.hk/page_xml/getMobileNewsDetails.asp?code=";

	/**
	 * Recursion creates each ancestor before the folder itself, so the last mkdir has a parent;
	 * mkdir results are ignored, and a path without "/" is created directly.
	 */
	private static void createFolder(String folderPath) {
		if (folderPath.contains("/"))
			createFolder(folderPath.substring(0, folderPath.lastIndexOf("/")));
		new File(folderPath).mkdir();
	}

	/**
	 * Returns the text of the first CPubDate element, or an error id as digits; the caller then
	 * requires an 8-character date.
	 */
	public static String getLatestDate() {
		// <DayList>
		//      <CPubDate/>
		// </DayList>

		try {
			URL url = new URL(daylistServletUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			urlConnection.connect();
			// The \A delimiter makes next() return the whole stream as one token.
			String xmlContent = new Scanner(urlConnection.getInputStream())
					.useDelimiter("\\A").next();
			urlConnection.disconnect();

			// start parsing the content
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(new StringReader(xmlContent));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = xpp.getName();
					if (name.equalsIgnoreCase("CPubDate")) {
						return xpp.nextText();
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return String.valueOf(R.string.msg_no_server);
		} catch (IOException e) {
			e.printStackTrace();
			return String.valueOf(R.string.msg_io_failure);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return String.valueOf(R.string.msg_xml_failure);
		}
		// Reached when the document contains no CPubDate element.
		return String.valueOf(R.string.msg_error);
	}

	public static int downloadNewsList(String latestDate, Database db, UserPreference pref, DownloaderAsyncTask task, boolean preDownload) {
		// Any value other than -1 is a no-connection message id, and it is returned without
		// contacting the server.
		int conn = task.getConnectionStatus();
		if (conn == -1) {
			try {
				// build connection
				URL url = new URL(String.format(newsListServletUrl, latestDate));
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				urlConnection.connect();
				String xmlContent = new Scanner(urlConnection.getInputStream()).useDelimiter("\\A").next();
				urlConnection.disconnect();

				// start parsing the content
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(new StringReader(xmlContent));

				// store temp info
				int newsid = -1;
				int categoryId = -1;
				String title = null;
				String thumb = null;
				String content = null;
				String link = null;

				// start parsing - iterate tag
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String name;
					switch (eventType) {
					case XmlPullParser.START_TAG:
						name = xpp.getName();
						// A new newsItem resets the values from the previous item so fields never
						// carry over between items.
						if (name.equalsIgnoreCase("newsItem")) {
							newsid = -1;
							categoryId = -1;
							title = null;
							thumb = null;
							content = null;
							link = null;
						} else if (name.equalsIgnoreCase("newsId")) {
							newsid = Integer.parseInt(xpp.nextText());
						} else if (name.equalsIgnoreCase("categoryId")) {
							categoryId = Integer.parseInt(xpp.nextText());
						} else if (name.equalsIgnoreCase("title")) {
							title = xpp.nextText();
						} else if (name.equalsIgnoreCase("thumb")) {
							thumb = xpp.nextText();
						} else if (name.equalsIgnoreCase("content")) {
							content = xpp.nextText();
						} else if (name.equalsIgnoreCase("link")) {
							link = xpp.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						name = xpp.getName();
						// Items without a newsId are skipped entirely.
						if (name.equalsIgnoreCase("newsItem") && newsid != -1) {
							// Full storage needs both preDownload and a category included for
							// download; otherwise the list fields are stored as they are.
							if (preDownload && pref.getCategoryIncludedForDownload(categoryId)) {
								// When the list already carries the content, only the thumbnail is
								// fetched; otherwise the detail endpoint supplies the body.
								if (content!=null) {
									// insert
									String resultPath = downloadObjectInByte(thumb, task, latestDate);
									// A null path means no thumbnail or a rejected path and is
									// stored as null; an error id aborts the whole list.
									if (resultPath!=null && isErrorMsg(resultPath)) {
										return Integer.parseInt(resultPath);
									}
									thumb = resultPath;
									db.insert(new Am730NewsItem(newsid, categoryId, latestDate, title, content, 0, thumb, link));
								} else {
									int result = downloadNewsDetail(categoryId, latestDate, newsid, thumb, db, pref.getDownloadImage(), task);
									// A detail error stops the list; items already inserted stay
									// in the database.
									if (isErrorMsg(result)) {
										return result;
									}
								}
							} else {
								// for those not downloaded details
								db.insert(new Am730NewsItem(newsid, categoryId, latestDate, title, content, 0, thumb, link));
							}
							// Reports the category after each stored item so the progress dialog
							// can name it.
							task.publishUpdateProgress(categoryId);
						}
						break;
					}
					eventType = xpp.next();
				}
				// Reached only when the whole document parsed without a caught exception.
				conn = R.string.update_finish;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				conn = R.string.msg_no_server;
			} catch (IOException e) {
				e.printStackTrace();
				conn = R.string.msg_io_failure;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				conn = R.string.msg_xml_failure;
			}
		}
		return conn;
	}

	public static int downloadNewsDetail(int categoryId, String latestDate, int newsid, String thumb, Database db, boolean downloadRefImage, DownloaderAsyncTask task) {
		int conn = task.getConnectionStatus();
		if (conn == -1) {
			try {
				// build connection
				URL url = new URL(newsDetailServletUrl + latestDate + String.valueOf(newsid).substring(String.valueOf(categoryId).length()));
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				urlConnection.connect();

				String xmlContent = new Scanner(urlConnection.getInputStream()).useDelimiter("\\A").next();
				urlConnection.disconnect();

				// start parsing the content
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(new StringReader(xmlContent));

				// store temp info
				String title = null;
				String description = null;
				String link = null;

				// start parsing - iterate tag
				int eventType = xpp.getEventType();
				boolean done = false;
				// Stops at the first closing News tag, so only the first article in the response
				// is read.
				while (eventType != XmlPullParser.END_DOCUMENT && !done) {
					String name;
					switch (eventType) {
					case XmlPullParser.START_TAG:
						name = xpp.getName();
						if (name.equalsIgnoreCase("CTitle")) {
							// Title and content arrive URL-encoded and are decoded as UTF-8.
							title = URLDecoder.decode(xpp.nextText(), "UTF-8");
						} else if (name.equalsIgnoreCase("ArtID")) {
							link = xpp.nextText();
						} else if (name.equalsIgnoreCase("CContent")) {
							description = URLDecoder.decode(xpp.nextText(), "UTF-8");
						}
						break;
					case XmlPullParser.END_TAG:
						name = xpp.getName();
						if (name.equalsIgnoreCase("News")) {
							done = true;
						}
						break;
					}
					eventType = xpp.next();
				}

				// With categoryId -1 the response is parsed but nothing is stored, and the result
				// is still update_finish.
				if (categoryId != -1) {
					String resultPath = downloadObjectInByte(thumb, task, latestDate);
					if (resultPath!=null && isErrorMsg(resultPath)) {
						return Integer.parseInt(resultPath);
					}

					// format description into paragraphs
					Am730NewsItem tmp = new Am730NewsItem(newsid, categoryId, latestDate, title,
							(description != null ? String.format("<p>%s", description.replace("\n", "<p>")) : ""), 0, resultPath, link);

					// When insert reports false, the same item is written with updateItem instead;
					// this is how an item stored from the list alone gains its body.
					if (!db.insert(tmp)) {
						db.updateItem(tmp);
					}
				}
				conn = R.string.update_finish;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				conn = R.string.msg_no_server;
			} catch (IOException e) {
				e.printStackTrace();
				conn = R.string.msg_io_failure;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				conn = R.string.msg_xml_failure;
			}
		}
		return conn;
	}

	private static String downloadObjectInByte(String urlLink, DownloaderAsyncTask task, String latestDate) {
		String result = null;

		if (urlLink != null && urlLink.length() != 0) {
			Log.v("urlLink", urlLink);

			// keep the URL from "old_issue", "uploads" or the host onwards,
			// stored under Android/data/alneRix.android.my730HK/files/.<date>/
			int index = urlLink.indexOf("old_issue");
			if (index == -1) {
				index = urlLink.indexOf("uploads");
				if (index == -1) {
					// With neither marker, indexOf("//")+2 keeps the host and path; a link without
					// "//" gives 1, dropping only the first character.
					index = urlLink.indexOf("//") + 2;
				}
			}
			String filePath = "Android/data/alneRix.android.my730HK/files/." + latestDate + File.separator + urlLink.substring(index);
			File file = new File(DirectoryController.getSDCardRoot(), filePath);
			File baseFolder = new File(DirectoryController.getSDCardRoot(), "Android/data/alneRix.android.my730HK/files");
			// Rejects links whose kept part resolves outside the files folder, for example through
			// "..".
			if (!isInsideFolder(baseFolder, file)) {
				Log.v("urlLink", "outside of files folder");
				return null;
			}
			// Set before downloading so that a successful download returns this path unchanged.
			result = "file://" + file.getPath();

			if (!file.exists()) {
				try {
					// set the download URL
					URL url = new URL(urlLink);
					// open a GET connection
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.connect();

					// Parent folders must exist before FileOutputStream can create the file.
					createFolder(file.getParentFile().getPath());

					FileOutputStream fileOutput = new FileOutputStream(file);
					InputStream inputStream = urlConnection.getInputStream();

					// read in pieces of 1KB
					byte[] buffer = new byte[1024];
					int bufferLength = 0;

					// download the file
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
					}

					// close the streams when complete
					fileOutput.close();
					inputStream.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					result = String.valueOf(R.string.msg_no_server);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					file.delete();
					result = String.valueOf(R.string.msg_download_image_failure);
				} catch (IOException e) {
					e.printStackTrace();
					// a partial file would pass for the image on the next run
					file.delete();
					result = String.valueOf(R.string.msg_io_failure);
				}
			}
		}
		return result;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator stops a sibling such as "files2" from matching the prefix
			// "files".
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Null or non-numeric text counts as no error; a numeric string, such as a date, is compared
	 * with the ids like any number.
	 */
	public static boolean isErrorMsg(String resId) {
		boolean result = false;
		try {
			result = isErrorMsg(Integer.parseInt(resId));
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * update_finish and update_finish_without_change are not among these ids, so both count as
	 * success.
	 */
	public static boolean isErrorMsg(int resId) {
		return (resId == R.string.msg_download_image_failure || resId == R.string.msg_error || resId == R.string.msg_io_failure || resId == R.string.msg_xml_failure)
				|| (resId == R.string.msg_no_connection || resId == R.string.msg_no_wifi_connection || resId == R.string.msg_no_history || resId == R.string.msg_no_server);
	}

}
