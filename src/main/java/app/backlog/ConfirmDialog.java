/*
 * Declares ConfirmDialog with no fields or methods, so it adds nothing beyond the type name.
 */
package app.backlog;

public class ConfirmDialog {
}
