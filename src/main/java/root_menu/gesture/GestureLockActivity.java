/*
 * Lock screen that checks a drawn gesture against an answer kept in config. "ID" is read as
 * comma-separated fields: field 0 is shown masked and field 2 is an image URL loaded as a round
 * avatar. A match finishes the screen, first opening Login when the intent's className is
 * "Welcome". Running out of attempts, tapping login or pressing back all run the same sign-out.
 * That sign-out blanks the middle "ID" field, removes the entry under field 0, sends a status 302
 * message, unsets push aliases and calls exitCC. It also aborts any pending NetRequestGet and
 * opens Login with flag "cleanPassword". The right flag stops sign-out once a match has happened.
 */
package root_menu.gesture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fn.AsyncImageLoader;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.yr.R;

import constant.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

import push.PushManager;

import ui.Login;

public class GestureLockActivity extends BarterActivity
{

	private GestureLockViewGroup mGestureLockViewGroup;
	private TextView hint;
	/**
	 * Clears the drawn gesture from the view group; postClearRunnable schedules it.
	 */
	private final Runnable clearRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mGestureLockViewGroup.clearGestureLockView();
		}
	};
	String[] id;
	/**
	 * Set to false on a match, so a later boundary callback skips the sign-out.
	 */
	boolean right = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.gesture_lock_activity);
		super.onCreate(savedInstanceState);

		final TextView imid = (TextView) findViewById(R.id.imid);
		String iD = config.getString("ID", "OK");
		hint = (TextView) findViewById(R.id.hint);
		// The -1 limit keeps empty fields, so "a,,c" splits into three elements and index 2 stays
		// valid; without it, "a,," would shrink to one element.
		if (!"OK".equals(iD)) id = iD.split(",", -1);

		if (id != null && id.length > 2)
		{
			final ImageView iv = (ImageView) findViewById(R.id.img);

			if (!TextUtils.isEmpty(id[2])) FNApplication.loader.downloadImage(id[2], new AsyncImageLoader.ImageCallback()
			{
				@Override
				public void onImageLoaded(final Bitmap bitmap, String imageUrl, int resultCode)
				{
					// The callback may arrive on any thread; off the main looper the view update
					// is posted to FNApplication.handler.
					if (Looper.getMainLooper() == Looper.myLooper())
					{
						Bitmap btmp = app.getcircleBitmap(bitmap);
						iv.setImageBitmap(btmp);
					}
					else FNApplication.handler.post(new Runnable()
					{
						public void run()
						{
							if (bitmap != null)
							{
								Bitmap btmp = app.getcircleBitmap(bitmap);
								iv.setImageBitmap(btmp);
							}
						}
					});
				}
			}, 0);

			try
			{
				// Keeps the first three and the characters from index 7, e.g. "abcdefghij" becomes
				// "abc****hij"; a value shorter than 7 characters throws and the text stays
				// unchanged.
				imid.setText(id[0].substring(0, 3) + "****" + id[0].substring(7));
			}
			catch (Exception e1)
			{
			}
		}

		mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup_1);
		try
		{
			// The answer is a JSON array of ints; a value that does not parse leaves the view
			// group without an answer and only prints the error.
			String answerJson = config.getString("GestureLockView", null);

			JSONArray jsonArray = new JSONArray(answerJson);
			int[] resArray = new int[jsonArray.length()];

			for (int i = 0; i < jsonArray.length(); i++)
				resArray[i] = jsonArray.getInt(i);
			mGestureLockViewGroup.setAnswer(resArray);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener()
		{

			@Override
			public void onUnmatchedExceedBoundary()
			{
				if (right) try
				{
					// Rewrites "ID" with an empty middle field, e.g. "a,b,c" becomes "a,,c". Any
					// exception in this block skips all remaining steps silently.
					if (id != null) config.edit().putString("ID", id[0] + ",," + id[2]).commit();
					config.edit().remove(id[0]).commit();
					try
					{
						// The time field is formatted to the millisecond with colon separators.
						Global.cc.send("{\"status\":302,\"from\":\"" + Global.userInfo.getUsercode() + "\",\"time\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "\",\"target\":\"0\",\"msg\":\"1\"}");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					PushManager.INSTANSE.unsetAliasAndTags(Global.userInfo.getUsercode());
					app.exitCC();
					if (FNApplication.NetRequestGet != null) FNApplication.NetRequestGet.abort();

					Intent intent = new Intent(GestureLockActivity.this, Login.class);
					intent.putExtra("flag", "cleanPassword");
					startActivity(intent);
					finish();
				}
				catch (Exception e)
				{
				}
			}

			@Override
			public void onGestureEvent(boolean matched, int tryTimes)
			{
				// Runs on every attempt, so the drawn path is wiped one second later whether or
				// not it matched.
				postClearRunnable();
				if (matched)
				{
					right = false;

					if ("Welcome".equals(getIntent().getStringExtra("className")))
					{
						Intent intent1 = new Intent(GestureLockActivity.this, Login.class);
						intent1.putExtra("flag", "cleanPassword");
						startActivity(intent1);
					}
					finish();
				}
				else
				{
					hint.setTextColor(Color.RED);
					// tryTimes is shown as the number of attempts left.
					hint.setText("手势错误，还有" + tryTimes + "次尝试机会");
					CommonUtils.startShakeAnim(GestureLockActivity.this, hint);
				}
			}

			@Override
			public void onBlockSelected(int cId)
			{
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// isNoBackground is true while this screen is resumed and false again once it stops.
		isNoBackground = true;
	}
	
	@Override
    protected void onStop() {
		isNoBackground = false;
		super.onStop();
    }

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left:
			finish();
			break;
		case R.id.login:
			try
			{
				if (id != null) config.edit().putString("ID", id[0] + ",," + id[2]).commit();
				config.edit().remove(id[0]).commit();
				try
				{
					Global.cc.send("{\"status\":302,\"from\":\"" + Global.userInfo.getUsercode() + "\",\"time\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "\",\"target\":\"0\",\"msg\":\"1\"}");
				}
				catch (Exception e)
				{
					Log.e("Z", e + "");
				}

				PushManager.INSTANSE.unsetAliasAndTags(Global.userInfo.getUsercode());
				app.exitCC();
				if (FNApplication.NetRequestGet != null) FNApplication.NetRequestGet.abort();

				Intent intent = new Intent(this, Login.class);
				intent.putExtra("flag", "cleanPassword");
				startActivity(intent);
				finish();
			}
			catch (Exception e)
			{
				Log.e("Z", e + "");
			}
			break;
		case R.id.forget:
			// The "Welcome" className is forwarded so ResetGestureActivity sees the same launch
			// origin.
			if ("Welcome".equals(getIntent().getStringExtra("className")))
			{
				Intent intent1 = new Intent(this, ResetGestureActivity.class);
				intent1.putExtra("className", "Welcome");
				startActivity(intent1);
			}
			else startActivity(new Intent(this, ResetGestureActivity.class));

			finish();
			break;
		default:
			break;
		}
	}

	public void postClearRunnable()
	{
		// Removing first keeps only one clear pending, so the one-second delay restarts from the
		// latest attempt.
		mGestureLockViewGroup.removeCallbacks(clearRunnable);
		mGestureLockViewGroup.postDelayed(clearRunnable, 1000);
	}

	public void removeClearRunnable()
	{
		mGestureLockViewGroup.removeCallbacks(clearRunnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true for every key consumes all key events; back runs the sign-out instead of
		// the default finish.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			try
			{
				if (id != null) config.edit().putString("ID", id[0] + ",," + id[2]).commit();
				config.edit().remove(id[0]).commit();
				try
				{
					Global.cc.send("{\"status\":302,\"from\":\"" + Global.userInfo.getUsercode() + "\",\"time\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "\",\"target\":\"0\",\"msg\":\"1\"}");
				}
				catch (Exception e)
				{
					Log.e("Z", e + "");
				}

				PushManager.INSTANSE.unsetAliasAndTags(Global.userInfo.getUsercode());
				app.exitCC();
				if (FNApplication.NetRequestGet != null) FNApplication.NetRequestGet.abort();

				Intent intent = new Intent(this, Login.class);
				intent.putExtra("flag", "cleanPassword");
				startActivity(intent);
				finish();
			}
			catch (Exception e)
			{
				Log.e("Z", e + "");
			}
			break;
		default:
			break;
		}

		return true;
	}
}
