/*
 * Callback contract for a page JavaScript call identified by tag.
 */
package web.Browser;

public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
