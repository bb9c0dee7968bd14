/*
 * Shows the image paths passed in the launching intent as a swipeable pager, with one zoomable
 * PhotoView per page. onCreate reads the "picPath" array and "index" extras and sets up an inline
 * adapter that builds each page on demand and starts its download. It then jumps to the chosen
 * page and keeps a 1-based "current/total" counter in sync with page selection. Tapping any image
 * closes the activity, and the dialog held in app.mDialog is dismissed when a background-loaded
 * image arrives, or cancelled in onDestroy.
 */
package zoom_img;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fn.AsyncImageLoader;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.yr.R;

public class ViewPagerActivity extends BarterActivity {
	String[] picPath;// 图片路径
	private ViewPager mPager;
	TextView text;
	View.OnClickListener click;
	View.OnLongClickListener onclick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.zoom_pic);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// picPath must not be null, because getCount and the counter read its length directly.
		picPath = intent.getStringArrayExtra("picPath");
		
		text = (TextView)findViewById(R.id.text);
		mPager = (ViewPager) findViewById(R.id.pic);
		// One tap listener is shared by every page and finishes the activity.
		click = new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			ViewPagerActivity.this.finish();
    		}
    	};
    	onclick = new View.OnLongClickListener() {
    		
    		@Override
    		public boolean onLongClick(View v) {
    			Toast.makeText(getApplicationContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
    			return false;
    		}
    	};
		
		//放图片的容器
		mPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));//设置viewpage之间的间隔
		mPager.setAdapter(new PagerAdapter() {
			
			@Override
			public int getCount() {
				//返回要放图片的个数
				return picPath.length;
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				
				return view == object;
			}
			
			// The page view is added to the container and also returned as the page key, which is
			// why isViewFromObject compares by identity.
			@Override
			public View instantiateItem(ViewGroup container, final int position) {
				//获取一个可以自由放缩的ImageView
				 final PhotoView photoView = new PhotoView(container.getContext());
				//设置成可以自由放缩
				 photoView.enable();
				 // The callback may run on any thread, so the view is set directly only on the
				 // main looper and is otherwise posted through the shared handler.
				 FNApplication.loader.downloadImage(picPath[position], new AsyncImageLoader.ImageCallback() {
	    				
	    				@Override
	    				public void onImageLoaded(final Bitmap bitmap, String imageUrl, int flag) {
	    					if(Looper.getMainLooper() == Looper.myLooper()){
	    						photoView.setImageBitmap(bitmap);
	    					}else{
	    						
	    						FNApplication.handler.post(new Runnable() {
	    							
	    							@Override
	    							public void run() {
	    								// mDialog is set to null after dismissing so that
	    								// onDestroy does not cancel it again.
	    								if(app.mDialog != null && app.mDialog.isShowing()){
	    									app.mDialog.dismiss();
	    									app.mDialog = null;
	    								}
	    								if (bitmap != null)
	    									photoView.setImageBitmap(bitmap);			
	    							}
	    						});
	    					}
	    					// Each loaded page replaces the pager's long-click listener with one
	    					// that shows a toast and returns false, leaving the event unconsumed.
	    					mPager.setOnLongClickListener(new View.OnLongClickListener() {
	    			    		
	    			    		@Override
	    			    		public boolean onLongClick(View v) {
	    			    			Toast.makeText(getApplicationContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
	    			    			return false;
	    			    		}
	    			    	});
	    				}
	    			}, position);
				 container.addView(photoView);
				 photoView.setOnClickListener(click);
				return photoView;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				
				// Removes the same view that instantiateItem returned, so pages the pager drops do
				// not stay attached.
				container.removeView((View) object);
			}
		});
		// Defaults to the first image; for example, index 2 of 5 images shows "3/5", and false
		// skips the scroll animation.
		int index = intent.getIntExtra("index", 0);
		mPager.setCurrentItem(index, false);
		text.setText(index + 1 + "/" + picPath.length);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				text.setText((position + 1) + "/" + picPath.length );
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a dialog that is still showing because no posted image callback dismissed it
		// before the activity ended.
		if(app.mDialog != null && app.mDialog.isShowing()){
			app.mDialog.cancel();
		}
	}
}
