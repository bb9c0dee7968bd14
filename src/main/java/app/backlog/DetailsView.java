/*
 * Builds a read-only view of one bill body: a numbered title, a sized back-button icon, and then,
 * for each head group, an optional grey caption row followed by one row per head showing its name
 * and value. Every row is 28 dp high and is added in list order to the details container, so the
 * screen order matches getBillHeadGroups and then getBillHeads.
 */
package app.backlog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fn.FNApplication;
import com.yr.R;

import java.util.List;

public class DetailsView extends LinearLayout {
	
    /**
     * The bill body given to the constructor; all rows are built from it during construction.
     */
    BillBodyBean billBody;
    FNApplication application;
    
	@SuppressLint("NewApi")
	public DetailsView(Context context ,BillBodyBean bbb,int index) {
        super(context);
         this.billBody = bbb;
         // Application instance, used here for dip2px conversions.
         application = FNApplication.getContext();
	     inflate(context, R.layout.details_view, this);
	     TextView medi = (TextView) this.findViewById(R.id.medi);
	     // index is zero-based, so index 0 shows as 明细1.
	     medi.setText("明细"+(index+1));
	     Button left = (Button) this.findViewById(R.id.left);
	     Drawable img = this.getResources().getDrawable(R.drawable.selector_back);
	     // Bounds of 48 by 20 dp, converted to pixels, must be set because setCompoundDrawables
	     // draws a drawable at its own bounds.
	     img.setBounds(0, 0,application.dip2px(48), application.dip2px(20));
	     left.setCompoundDrawables(img, null, null, null);
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.details);
		 
		List<BillHeadGroupBean> billHeadGroups = bbb.getBillHeadGroups();
		//处理明细的表头信息
		for(int i =0; i < billHeadGroups.size();i++){
			boolean nameEmpty = billHeadGroups.get(i).getGroupName().isEmpty();
			// A group with an empty name gets no caption row, but its heads are still listed under
			// the previous rows.
			if(nameEmpty == false){
				 TextView groupView = new TextView(context);
				 groupView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, application.dip2px(28)));
				 groupView.setGravity(Gravity.CENTER_VERTICAL);
				 groupView.setBackgroundColor(0xffeeeeee); 
				 groupView.setText("    "+billHeadGroups.get(i).getGroupName());
				 groupView.setTextColor(Color.BLACK);
				 ll.addView(groupView);
			}
			List<BillHeadBean> billHeads = billHeadGroups.get(i).getBillHeads();
		    for(int j =0; j < billHeads.size();j++){
		    	
		    	TextView tv = new TextView(context);
		    	tv.setBackgroundColor(Color.WHITE);
		    	tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, application.dip2px(28)));
		    	tv.setGravity(Gravity.CENTER_VERTICAL);
		    	String s ="    "+billHeads.get(j).getName()+":  "+billHeads.get(j).getValue();
		    	// The first colon is searched in the joined string, after the four-space indent;
		    	// name 金额 with value 100 gives "    金额:  100", with the colon at index 6.
		    	int colonIndex = s.indexOf(":");
		        SpannableString sp = new SpannableString(s);
		        // In that example grey covers indexes 0 to 5 (indent and name) and black covers 7
		        // to the end, so the colon itself falls in neither span; a colon inside a name
		        // would move the split to that earlier colon.
		        sp.setSpan(new ForegroundColorSpan(0xff999999), 0,colonIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		        sp.setSpan(new ForegroundColorSpan(Color.BLACK), colonIndex+1, s.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		        tv.setText(sp);
		    	ll.addView(tv);
		    }
			
		}
	}
}
