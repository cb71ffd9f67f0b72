/*
 * Stand-in for the two news servers that control/Downloader.java reads, which can't be reached here.
 * It answers from news.tsv beside it, read again on each request, so a day can be added while it runs:
 *   <day list path>            newest post date:      <DayList><CPubDate>D</CPubDate></DayList>
 *   any path ?postdate=D       that day's news list:  <newsItem><newsId/><categoryId/><title/><link/>[<thumb/>][<content/>]
 *   <details path> ?code=C     one article's details, C = post date + news id without its category prefix
 *   /uploads/NAME              the file uploads/NAME
 * Columns of news.tsv: postdate, newsId, categoryId, title, thumb file, link, content ("\n" between paragraphs),
 * and "yes" where the news list carries the content.
 * Run: java stubs/news-server/NewsServer.java [port] [folder]; the app reaches it with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so the app's URLs stay as they are.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class NewsServer {

	public static void main(String[] args) throws IOException {
		// Port defaults to 8080 and the folder to stubs/news-server.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/news-server"));
		System.out.println("news server on port " + server.getAddress().getPort());
	}

	/** Starts the server on the port (0: a free one) over the data folder. */
	public static HttpServer start(int port, Path folder) throws IOException {
		// Listens on loopback only; backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/page_xml/getMobileNewsList.asp", exchange -> {
			String newest = "";
			for (String[] row : rows(folder)) {
				// Plain string comparison, so post dates must share one zero-padded width. With no
				// rows, CPubDate is empty.
				newest = row[0].compareTo(newest) > 0 ? row[0] : newest;
			}
			send(exchange, 200, ("<DayList><CPubDate>" + newest + "</CPubDate></DayList>").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/page_xml/getMobileNewsDetails.asp", exchange -> {
			String code = parameter(exchange, "code");
			for (String[] row : rows(folder)) {
				// The code drops as many leading characters of newsId as categoryId has:
				// categoryId "14" and newsId "14123" give date + "123". A newsId shorter than its
				// categoryId throws.
				if ((row[0] + row[1].substring(row[2].length())).equals(code)) {
					// Title and content are URL-encoded, with spaces as "+", while the link is
					// XML-escaped.
					String xml = "<News><CTitle>" + URLEncoder.encode(row[3], StandardCharsets.UTF_8) + "</CTitle><ArtID>"
							+ escape(row[5]) + "</ArtID><CContent>" + URLEncoder.encode(row[6], StandardCharsets.UTF_8)
							+ "</CContent></News>";
					send(exchange, 200, xml.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			send(exchange, 404, new byte[0]);
		});
		server.createContext("/uploads/", exchange -> {
			// Normalizing before the prefix check makes paths that climb out of uploads with ".."
			// answer 404.
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			boolean found = file.startsWith(folder.resolve("uploads")) && Files.isRegularFile(file);
			send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
		});
		// Catches every other path; only the postdate parameter selects a response.
		server.createContext("/", exchange -> {
			String date = parameter(exchange, "postdate");
			if (date == null) {
				send(exchange, 404, new byte[0]);
				return;
			}
			// Uses the request's Host header, so through the proxy, thumbnail links keep the host
			// the app asked for.
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/uploads/";
			StringBuilder xml = new StringBuilder("<newsList>");
			for (String[] row : rows(folder)) {
				if (row[0].equals(date)) {
					xml.append("<newsItem><newsId>").append(row[1]).append("</newsId><categoryId>").append(row[2])
							.append("</categoryId><title>").append(escape(row[3])).append("</title><link>")
							.append(escape(row[5])).append("</link>");
					if (!row[4].isEmpty()) {
						xml.append("<thumb>").append(escape(host + row[4])).append("</thumb>");
					}
					if (row[7].equals("yes")) {
						// "a\nb" becomes "<p>a<p>b", which is then escaped as text.
						xml.append("<content>").append(escape("<p>" + row[6].replace("\n", "<p>"))).append("</content>");
					}
					xml.append("</newsItem>");
				}
			}
			send(exchange, 200, xml.append("</newsList>").toString().getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	private static List<String[]> rows(Path folder) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(folder.resolve("news.tsv"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				// A literal backslash-n becomes a newline. The -1 keeps trailing empty columns,
				// but a row with fewer than eight columns throws when it is read.
				rows.add(line.replace("\\n", "\n").split("\t", -1));
			}
		}
		return rows;
	}

	private static String parameter(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		// The raw query is not URL-decoded, and the first matching pair wins.
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		// -1 sends no body; a length of 0 would mean chunked.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
