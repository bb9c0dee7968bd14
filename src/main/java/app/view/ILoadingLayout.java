/*
 * Setters for the texts a loading layout shows while pulling, on release, while refreshing and as
 * the last-updated time, plus its drawable and typeface.
 */
package app.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setLastUpdatedLabel(CharSequence releaseLabel);

	public void setLoadingDrawable(Drawable imageDrawable);
	
	public void setTextTypeface(Typeface tf);
}
