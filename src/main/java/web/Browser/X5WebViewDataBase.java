/*
 * Declares an empty public class with no fields or methods.
 */
package web.Browser;

public class X5WebViewDataBase {
}
