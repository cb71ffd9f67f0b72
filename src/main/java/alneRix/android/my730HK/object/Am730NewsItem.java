/*
 * Holds one news row in memory, with fields matching the columns of the stored table.
 * getContentValues turns it back into column/value pairs keyed by those exact column names, for
 * inserting or updating the row.
 */
package alneRix.android.my730HK.object;

import android.content.ContentValues;

public class Am730NewsItem {

	private String postdate;
	private int id;
	private int categoryId;
	private String link;
	private String title;
	private String content;
	private int starred;
	private String thumb;

	public Am730NewsItem(int id, int categoryId, String postdate, String title,
			String content, int starred, String thumb, String link) {
		this.id = id;
		this.categoryId = categoryId;
		this.postdate = postdate;
		this.title = title;
		this.content = content;
		this.starred = starred;
		this.thumb = thumb;
		this.link = link;
	}

	public int getId() {
		return id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getPostDate() {
		return postdate;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public ContentValues getContentValues() {

		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("categoryId", categoryId);
		values.put("postdate", postdate);
		values.put("title", title);
		values.put("content", content);
		values.put("starred", starred);
		values.put("thumb", thumb);
		values.put("link", link);
		return values;
	}

	/**
	 * Starred is kept as an int so it maps to the integer column; only the value 1 counts as
	 * starred.
	 */
	public Boolean isStarred() {
		return (starred == 1);
	}

	// toggles the starred flag
	public void setStarred() {
		// 0 becomes 1 and any other value, including 1, becomes 0.
		starred = (starred == 0) ? 1 : 0;
	}
	
	public String getLink() {
		return link;
	}

	public String getThumb() {
		return thumb;
	}
}
