/*
 * Shows a list of contacts fetched from the URL passed in the intent, with a breadcrumb bar, a
 * name search box and per-row message, friend-request and call actions. onCreate builds the
 * header, breadcrumbs and search watcher, then issues the request. Its success callback parses the
 * JSON with Gson, stores the list in data and, on the UI thread, creates the adapter and reruns
 * the watcher. onClick dispatches by view id and reads the tags LianXiRenAdapter puts on each
 * row's icons to choose between a friend request, a chat or a phone call. The phone case opens a
 * confirmation dialog whose confirm button carries the number to dial.
 */
package root_menu.im;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bean.Colleagues;
import bean.WrapColleagues;

import com.fn.BarterActivity;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.yr.R;

import java.util.ArrayList;
import java.util.List;

import root_menu.view.ClearEditText;
import root_menu.view.FlowLayout;

public class LianXiRenActivity extends BarterActivity {

	LianXiRenAdapter adapter;
	List<Colleagues> data;
	Dialog dialog;
		ListView lsComposer;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The inflated root is kept so the layout-change listener below can watch its height
			// as the soft keyboard opens and closes.
			View activityRootView = View.inflate(this,R.layout.lianxiren_activity, null);
			setContentView(activityRootView);
			super.onCreate(savedInstanceState);
			TextView medi = (TextView) findViewById(R.id.medi);
			medi.setText(getIntent().getStringExtra("name"));
			Button left = (Button)findViewById(R.id.left);
			Drawable img = getResources().getDrawable(R.drawable.selector_back);
			img.setBounds(0, 0, app.dip2px(48.0F), app.dip2px(20.0F));
			left.setCompoundDrawables(img, null, null, null);
			lsComposer  = (ListView)findViewById(R.id.lsComposer);
			// The header is passed as not selectable, so taps on it do not reach the item
			// listener; ListView wraps the adapter, so getItemAtPosition still maps positions past
			// the header.
			lsComposer.addHeaderView(View.inflate(this, R.layout.lianxiren_headview, null),null,false);
			String [] Paren = getIntent().getStringArrayExtra("Paren");
			nabi = (FlowLayout)findViewById(R.id.nabi);
			if(Paren == null){
				nabi.setVisibility(View.GONE);
			}else{
				 // Walking the array backwards displays the last ancestor first: ["A","B"] becomes
				 // "B > A > " followed by the current name. Tapping a crumb returns its text as
				 // the "flag" extra with result code 200 and finishes.
				 for (int i = Paren.length - 1; i >= 0; i--) {  
	                    TextView v = new TextView(this);  
	                    final String str = Paren[i];  
	                    SpannableString spannableStr = new SpannableString(str + " > ");  
	                    // Only the name is styled, not the separator: for "Dept" the spans cover 0
	                    // to 4 of "Dept > ".
	                    spannableStr.setSpan(new UnderlineSpan(), 0, str.length(), 0);  
	                    spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 0, str.length(), 0);  
	                    v.setText(spannableStr);  
	                    v.setOnClickListener(new View.OnClickListener() {  
	                        @Override  
	                        public void onClick(View v) {  
	                            Intent i = new Intent();
	                            i.putExtra("flag", str);
	                            setResult(200, i);
	                            finish();
	                        }  
	                    });  
	          
	                    nabi.addView(v);  
	                } 
				 // The last crumb is the current page's name, shown in another color and not
				 // clickable.
				 TextView v = new TextView(this);
				 v.setTextColor(getResources().getColor(R.color.laterpress));
				 v.setText(getIntent().getStringExtra("name"));  
                 nabi.addView(v);  
			}
	    	ced = (ClearEditText) findViewById(R.id.filter_search);
	    	final TextWatcher watcher = new TextWatcher() {
				
				// An empty query restores the full list. Otherwise the filter keeps names
				// containing the query, case-sensitively. Until the request below finishes, the
				// adapter is null and nothing is filtered; the query is applied once the list loads.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						if(adapter == null){
							return;
						}
						if(TextUtils.isEmpty(s)){
							adapter.setAll(data);
						}else{
							List<Colleagues> seekdata = new ArrayList<Colleagues>();
							for(Colleagues seek : data){
								if(seek.getName() != null && seek.getName().contains(s)){
									seekdata.add(seek);
								}
							}
							adapter.setAll(seekdata);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}			
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}			
				public void afterTextChanged(Editable s) {}
			};
	    	ced.addTextChangedListener(watcher);
		    	
		        // The finally block in the callback cancels app.mDialog whether the response
		        // parses, fails the code check or throws.
		        app.showProgress(LianXiRenActivity.this,"加载中..",false);
				String url = getIntent().getStringExtra("url");
				app.NetRequest(url,0, new IRequestCallback() {
					public void success(Object str, int type) {
						try {
							WrapColleagues wc = new Gson().fromJson((String) str,WrapColleagues.class);
							// Concatenating with "" turns getCode into a string, so a numeric 200
							// and the string "200" both match.
							if("200".equals(""+wc.getCode())){
								// data is set before the UI runnable is posted, so the watcher and
								// the new adapter read the same list.
								data = wc.getData();
								runOnUiThread(new Runnable() {
									
									public void run() {
										adapter = new LianXiRenAdapter(data,LianXiRenActivity.this);
										lsComposer.setAdapter(adapter);	
										// Reapplies whatever the user typed while the list was
										// loading, so the first display is already filtered.
										watcher.onTextChanged(ced.getText(), 0, 0, ced.length());
									}
								});
							}else{
								Log.e("Z", "校友列表数据失败");
							}
						} catch (Exception e) {
							Log.e("Z", "校友列表数据异常："+e);
						}finally{
							if(app.mDialog!=null&&app.mDialog.isShowing()){
								app.mDialog.cancel();
							}
						}
					}
				});
			
			//EditText软键盘
			activityRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				public void onLayoutChange(View v,int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// A larger bottom than before means the root grew, which happens when the
					// keyboard closes. Focus is then taken off the search box.
					if(oldBottom < bottom){
						ced.clearFocus();
					}
				}
			});
			//list项点击事件
			lsComposer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(LianXiRenActivity.this, FriendImgActivity.class);
					intent.putExtra("Colleagues", (Colleagues)parent.getItemAtPosition(position));
		     		startActivityForResult(intent, 0);	       
				}
			});				
		}
		
		
		private FlowLayout nabi;
	    public ClearEditText ced;
		/**
		 * Handles the back button, the row icons whose tags the adapter sets, and the call
		 * dialog's confirm and cancel buttons.
		 */
		@SuppressLint("NewApi") public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.message:
				Object x = v.getTag();
				// The adapter tags the message icon with the Colleagues object only for
				// non-friends, and with the usercode string for friends.
				if(x instanceof Colleagues){
					Intent intent = new Intent(LianXiRenActivity.this,SendFriendRequestActivity.class);
					intent.putExtra("colleague", (Colleagues)x);
					startActivity(intent);
				}else{
					Intent intent = new Intent(LianXiRenActivity.this,ChatingActivity.class);
					intent.putExtra("target", ""+v.getTag());
					startActivity(intent);
					finish();
				}
				
				break;
			case R.id.phone:
				// The tag is "name,mobile". The -1 limit keeps a trailing empty field, so "Li,"
				// gives ["Li",""]. tel[0] goes into the prompt, and tel[1] is stored on the
				// confirm button for the delete case.
				String[] tel = v.getTag().toString().split(",", -1);
				
				View v0  = View.inflate(LianXiRenActivity.this, R.layout.friend_dialog, null);
	        	Button bt = (Button) v0.findViewById(R.id.delete);
	        	TextView tito = (TextView)v0.findViewById(R.id.tito);
	        	tito.setText("友情提示");
	        	TextView content = (TextView)v0.findViewById(R.id.content);
	        	content.setText("您确定要拨打"+tel[0]+"的电话？");
	        	bt.setText("确定");
	        	bt.setTag(tel[1]);
			    dialog = new Dialog(LianXiRenActivity.this, R.style.root_menu_activity);
	        	dialog.setContentView(v0, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
	        	dialog.setCanceledOnTouchOutside(true);
	        	dialog.show();
	        	// Returning instead of breaking skips the cancel at the end, which would otherwise
	        	// close the dialog just shown.
	        	return;
			case R.id.delete:
				Intent intent = new Intent();     
		        // ACTION_CALL places the call directly instead of opening the dialer, which
		        // requires the CALL_PHONE permission.
		        intent.setAction(Intent.ACTION_CALL);   
		        intent.setData(Uri.parse("tel://"+v.getTag()));   
		        startActivity(intent);
				if(dialog!=null&&dialog.isShowing()){
					dialog.cancel();
				}
				break;
			case R.id.cancel:
				if(dialog!=null&&dialog.isShowing()){
					dialog.cancel();
				}
				break;
			}
			// Every case except phone reaches this point, so any open call dialog is closed after
			// the click.
			if(dialog!=null&&dialog.isShowing()){
				dialog.cancel();
			}
		}	
	}
