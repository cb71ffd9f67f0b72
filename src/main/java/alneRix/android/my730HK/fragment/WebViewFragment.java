package alneRix.android.my730HK.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import alneRix.android.my730HK.IActivity;
import alneRix.android.my730HK.control.DownloaderAsyncTask;
import alneRix.android.my730HK.object.Am730NewsItem;

@SuppressLint("ValidFragment")
public class WebViewFragment extends Fragment {

	private Am730NewsItem item;
	private WebView webView;
	private int newsId;

	public static final String BUNDLE_NEWS_ID = "NewsId";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		newsId = getArguments().getInt(BUNDLE_NEWS_ID);

		webView = new WebView(getActivity());

		webView.setKeepScreenOn(getParent().getPref().getScreenOn());
		webView.getSettings().setTextZoom(getParent().getPref().getTextZoom());
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);

		// content not stored yet: fetch it in the background (nothing to fetch once the row is gone)
		if (!loadWebView() && item != null) {
			new DownloaderAsyncTask(getActivity(), item).execute();
		}

		return webView;
	}

	/**
	 * Renders the stored item, or "Loading..." when its content is still null; returns true only
	 * when content is present. Shows nothing when the item is no longer stored.
	 */
	public boolean loadWebView() {
		item = loadItem();
		if (item == null) {
			return false;
		}
		String bodyStyle = "";
		if (getParent().getPref().getDarkTheme()) {
			bodyStyle = " bgcolor=\"#000000\" text=\"#ffffff\" ";
		}

		// The thumbnail shows only when both content and thumb are set, so a placeholder page
		// never carries an image.
		String thumbnail = (item.getContent() == null) ? "" : (item.getThumb() == null) ? "" : String
				.format("<p><img src=\"%s\" /><p>", item.getThumb());

		String content = (item.getContent() == null) ? "Loading..." : item
				.getContent();

		String htmldata = String.format("<html><body%s>%s%s</body></html>",
				bodyStyle, thumbnail, content);

		// Empty base URL and history URL; the page is built only from the HTML string above.
		webView.loadDataWithBaseURL("", htmldata, "text/html", "utf-8", "");

		return (item.getContent() != null);
	}

	private Am730NewsItem loadItem() {
		Am730NewsItem[] items = getParent().getDatabase().select(newsId);
		// Returns null unless the id lookup matched exactly one row.
		return items.length == 1 ? items[0] : null;
	}

	private IActivity getParent() {
		return (IActivity) getActivity();
	}
}
