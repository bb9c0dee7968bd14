/*
 * Contract for views that offer both a public and an internal way to set an empty-state view.
 */
package app.view;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
