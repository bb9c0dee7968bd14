package web.Browser;

/**
 * Argument of the page's "viewImg" call: image urls and the one to show first.
 */
public class BrowserViewIngBean {
	private String[] srcs;
	private int index;

	public String[] getSrcs() {
		return srcs;
	}

	public int getIndex() {
		return index;
	}
}
