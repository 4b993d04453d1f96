/*
 * Option record with a numeric code, a title and a summary, defaulting to 0 and empty strings, not
 * null.
 */
package app.audio;

public class OptionItem {
	public int code = 0;
	public String title = "";
	public String summary = "";

	public OptionItem() {}

	public OptionItem(int code) {this.code = code;}

	public OptionItem(int code, String title) {
		this.code = code;
		this.title = title;
	}
}
