/*
 * Row view for one app entry: it inflates the app_item layout into this LinearLayout and keeps its
 * name text, icon and badge number views in public fields so callers can fill them.
 */
package ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yr.R;

/**
 * 应用元素
 * */
public class AppChildView extends LinearLayout {
	
	public TextView name;
	public ImageView icon;
	public TextView badge_number;//角标
	
	public AppChildView(Context context) {
		super(context);
		inflate(context, R.layout.app_item, this);
		name=(TextView) findViewById(R.id.name);
		icon=(ImageView) findViewById(R.id.icon);
		badge_number=(TextView)findViewById(R.id.badge_number);
		
	}

}
