/*
 * Binds a list of Colleagues to rows showing name, job title and a round avatar loaded
 * asynchronously. The visibility and tags of each row's message and phone icons tell
 * LianXiRenActivity.onClick what to do. setAll swaps in the filtered list from the search box.
 */
package root_menu.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.Colleagues;

import com.fn.AsyncImageLoader;
import com.fn.FNApplication;
import com.yr.R;

import constant.Global;

import java.util.List;

import tools.StringUtil;

public class LianXiRenAdapter extends BaseAdapter {

	/**
	 * This is the list passed in or given to setAll, held by reference and replaced wholesale.
	 */
	List<Colleagues> data;
	Context context;
	
	public LianXiRenAdapter(List<Colleagues> data,Context context){
		this.context = context;
		this.data = data;
	}
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout;
		if (convertView == null) {
			layout = (RelativeLayout) View.inflate(parent.getContext(), R.layout.lianxiren_item, null);
		}else{
			layout = (RelativeLayout) convertView;
		}
		// The first row gets its own background drawable; all others share a second one.
		if(position == 0){
			layout.setBackgroundResource(R.drawable.selector_t);
		}else{
			layout.setBackgroundResource(R.drawable.selector_q);
		}
		// Children are fetched by index, so lianxiren_item must keep the order avatar, message,
		// phone, name, title.
		final ImageView head_img = (ImageView) layout.getChildAt(0);
		ImageView message = (ImageView) layout.getChildAt(1);
		ImageView phone = (ImageView) layout.getChildAt(2);
		TextView name = (TextView) layout.getChildAt(3);
		TextView zhiwu = (TextView) layout.getChildAt(4);
		Colleagues mContent = data.get(position);
		
		// Both icons are hidden for contacts with no imid and for the signed-in user's own entry.
		if(!StringUtil.isNull(mContent.getImid())&&!mContent.getImid().equals(Global.userInfo.getUsercode())){
			//判断是否为好友
			if("N".equals(mContent.getIsFriend())){
		    	phone.setVisibility(View.GONE);
		    	message.setVisibility(View.VISIBLE);
		    	message.setImageResource(R.drawable.selector_add);
		    	message.setTag(mContent);
			}else{
				message.setVisibility(View.VISIBLE);
				phone.setVisibility(View.VISIBLE);	
		    	message.setImageResource(R.drawable.selector_message);
		    	phone.setTag(mContent.getName()+","+mContent.getMobile());
		    	message.setTag(mContent.getUsercode());
			}
		}else{
			phone.setVisibility(View.GONE);
			message.setVisibility(View.GONE);
		}
		
		zhiwu.setText(mContent.getGangwei());
		name.setText(mContent.getName());
		// The placeholder is set first because a recycled row would otherwise keep the previous
		// contact's avatar.
		head_img.setImageResource(R.drawable.women);
    	final String ts = mContent.getuHeadImg(); 
    	// The URL is stored as the tag, and callbacks compare it before drawing. A reply that
    	// arrives after the row was reused for another contact is ignored.
    	head_img.setTag(ts);
    	if (!StringUtil.isNull(ts)) {	
    		FNApplication.loader.downloadImage(ts,
    				new AsyncImageLoader.ImageCallback() {
    					public void onImageLoaded(
   						 final Bitmap bitmap,
    							String imageUrl, int id) {
    						// The loader may call back on any thread. On the main thread the image
    						// is set directly; otherwise the update is posted to the application
    						// handler.
    						if (Looper.getMainLooper() == Looper.myLooper()) {
    							if (ts.equals(head_img.getTag())) head_img.setImageBitmap(FNApplication.getContext().getcircleBitmap(bitmap));
   					           }else{
    					        FNApplication.handler.post(new Runnable() {					        	
    					            public void run() {
    					            	if(bitmap!=null && ts.equals(head_img.getTag())){
    					            	    head_img.setImageBitmap(FNApplication.getContext().getcircleBitmap(bitmap));
    					            	}
    					              }
    					         });
    				    	}
    					}
    				}, 0);
    	}	

		return layout;
	}
	
	public void setAll(List<Colleagues> newData) {
		data = newData;
		notifyDataSetChanged();
	}
	
}
