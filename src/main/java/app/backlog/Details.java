/*
 * Pages through the BillBodyBean list passed in the intent, building one DetailsView per entry in
 * a ViewPager and opening at the index given in "location".
 */
package app.backlog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fn.BarterActivity;
import com.yr.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  详情页面主页面
 * */

public class Details extends BarterActivity {
	ViewPager viewpager;
	/**
	 * Index of the page to open first; it defaults to 0 when the extra is absent.
	 */
	int location;
	List<BillBodyBean> billBodies;
	DetalisAdapter adapter;
	List<DetailsView> lists = new ArrayList<DetailsView>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.particular_main);
		super.onCreate(savedInstanceState);
		viewpager =  findViewById(R.id.viewpager);
		Intent intent = getIntent();
		location = intent.getIntExtra("location",0);
		// The "date" extra must hold a Serializable list of BillBodyBean; its size decides the
		// page count.
		billBodies = (List<BillBodyBean>) intent.getSerializableExtra("date");
		for (int i = 0; i < billBodies.size(); i++) {
			// Each page view receives its own index i along with its entry.
			lists.add(new DetailsView(this,billBodies.get(i),i));
		}
		adapter = new DetalisAdapter(lists);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(location);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Closes the activity when the reported scroll position equals the page count.
				if(position == lists.size()){
					finish();
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
					
	}
	/**
	 * Any click routed here closes the screen.
	 */
	public void onClick(View v) {
		finish();
	}
}
