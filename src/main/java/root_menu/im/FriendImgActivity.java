/*
 * Shows a profile screen for a friend or a colleague passed in the launching Intent, and handles
 * every action on it. onCreate chooses the path. A colleague who is not a friend is shown by
 * initColleague. Otherwise a Friend is shown by initFriend, which also fetches more profile fields
 * from the server; when only a colleague is passed, the Friend is first found in
 * Global.FriendsDataList. onClick routes each button to one of several actions: deleting the
 * friend, dialing, chatting, sending a friend request, mailing, viewing the large avatar, or
 * writing the shown fields into the device contacts through Insert. The single dialog field holds
 * whichever popup was opened last.
 */
package root_menu.im;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.mail.WriteMail;

import bean.Colleagues;

import com.ralvevan.comm.bean.BaseJsonBean;
import com.ralvevan.im.bean.Friend;
import com.ralvevan.im.bean.UserInfo;
import com.ralvevan.im.bean.WrapUserInfo;
import com.fn.AsyncImageLoader;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.fn.RW;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import root_menu.RootMenuActivity;

import tools.CommonUtil;
import tools.StringUtil;

/**
 * Uses the inherited app field for dip2px, getcircleBitmap and NetRequest.
 */
public class FriendImgActivity extends BarterActivity {
	/**
	 * Stays null on the colleague-only path, and also when no entry in Global.FriendsDataList
	 * matches the colleague's usercode.
	 */
	private Friend friend;
	private Button btn_send;
	/**
	 * Each popup overwrites this field, so the cancel handlers always close the most recently
	 * shown dialog.
	 */
	Dialog dialog;
	TextView name;
	TextView mobile;
	TextView email;
	TextView company_name;
	Colleagues colleague;
	/**
	 * Large avatar URL. It is filled only when the queryUserInfo response arrives, so an icon tap
	 * before then finds it empty and does nothing.
	 */
	String friendHeadImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// the views inflated.
		setContentView(R.layout.friend_img);
		super.onCreate(savedInstanceState);
		// Either extra may be absent; the code below assumes at least one of them is present.
		friend = (Friend) getIntent().getSerializableExtra("Friend");
		colleague = (Colleagues) getIntent().getSerializableExtra("Colleagues");
		
		Button left = (Button) findViewById(R.id.left);
		Drawable img = getResources().getDrawable(R.drawable.selector_back);
		// setCompoundDrawables uses these explicit bounds, 48x20 dp converted to pixels, instead
		// of the drawable's intrinsic size.
		img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		left.setCompoundDrawables(img,  null, null, null);

		name = (TextView) findViewById(R.id.name);
		mobile = (TextView) findViewById(R.id.mobile);
		email = (TextView) findViewById(R.id.email);
		company_name = (TextView) findViewById(R.id.company_name);
		btn_send = (Button) findViewById(R.id.btn_send);
		
		// A colleague without the "Y" friend flag gets the colleague view and the sync button, and
		// returning here skips the friend path entirely.
		if(friend==null && !"Y".equals(colleague.getIsFriend())){
			initColleague();
			findViewById(R.id.tongbu).setVisibility(View.VISIBLE);
			return;
		}
		
		// A colleague flagged as a friend is matched to a Friend whose id equals the colleague's
		// usercode; the first match wins.
		if(friend==null){
			for (Friend f : Global.FriendsDataList) {
				if(f.getId().equals(colleague.getUsercode())){
					friend = f;
					break;
				}
			}
		}
		
		findViewById(R.id.tongbu).setVisibility(View.VISIBLE);
		initFriend();
	}

	private void initColleague() {
		TextView medi = (TextView) findViewById(R.id.medi);
		// Three cases. For your own profile, or a colleague with no IM id, the send button is
		// hidden. Otherwise its text becomes the friend-request label, which onClick later checks
		// to pick its action.
		if(Global.userInfo.getUsercode().equals(colleague.getImid())){
			medi.setText("我的信息");
			btn_send.setVisibility(View.GONE);
		}else if(StringUtil.isNull(colleague.getImid())){
			medi.setText("同事信息");
			btn_send.setVisibility(View.GONE);
		}else{
			medi.setText("同事信息");
			btn_send.setText("申请添加好友");
		}
		
		// Only "F" swaps the icon; any other value keeps the layout's default.
		if ("F".equals(colleague.getSex()))
			((ImageView) findViewById(R.id.sex)).setImageResource(R.drawable.woman);
		
		// Phone and email are shown only if the colleague allows it or the profile is your own.
		// Otherwise a placeholder is shown, which contactText and the call and send_mail checks
		// compare against.
		if("Y".equals(colleague.getIsSeeContacts()) || Global.userInfo.getUsercode().equals(colleague.getImid())){
			mobile.setText(colleague.getMobile());
			email.setText(colleague.getEmail());
		}else{
			mobile.setText("加好友后可见");
			email.setText("加好友后可见");
		}
		name.setText(colleague.getName());
		TextView gangwei = (TextView) findViewById(R.id.gangwei);
		gangwei.setText(colleague.getGangwei());
		TextView deptname = (TextView) findViewById(R.id.deptname);
		deptname.setText(colleague.getDeptname());
		company_name.setText(colleague.getOrgname());
		String s = colleague.getuHeadImg();
		if (!StringUtil.isNull(s)) {
			// The download callback may arrive on any thread, so the main-thread check below
			// decides whether the view can be touched directly.
			FNApplication.loader.downloadImage(s, new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(final Bitmap bitmap, String imageUrl, int flag) {

					if (Looper.getMainLooper() == Looper.myLooper()) {
						((ImageView) findViewById(R.id.icon)).setImageBitmap(app.getcircleBitmap(bitmap));
					} else {
						// Off the main thread, the update is posted to the shared handler, and a
						// null bitmap is skipped.
						FNApplication.handler.post(new Runnable() {
							public void run() {
								if (bitmap != null)
									((ImageView) findViewById(R.id.icon)).setImageBitmap(app.getcircleBitmap(bitmap));
							}
						});
					}
				}
			}, 0);
		}
	}

	/**
	 * Sets up the right button as the delete trigger, shows the locally known friend fields, loads
	 * the small avatar, then requests the rest of the profile.
	 */
	public void initFriend() {
		Button right = (Button) findViewById(R.id.right);
		Drawable img = getResources().getDrawable(R.drawable.shanchu);
		img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
		right.setCompoundDrawables(img,  null, null, null);

		((TextView) findViewById(R.id.medi)).setText("好友信息");

		// A uSex of 0 selects the woman icon.
		if (friend.getuSex() == 0)
			((ImageView) findViewById(R.id.sex)).setImageResource(R.drawable.woman);
		mobile.setText(friend.getMobile());
		name.setText(friend.getuName());
		String s = friend.getuHeadImg();
		if (!StringUtil.isNull(s)) {
			FNApplication.loader.downloadImage(s, new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(final Bitmap bitmap, String imageUrl, int flag) {

					if (Looper.getMainLooper() == Looper.myLooper()) {
						((ImageView) findViewById(R.id.icon)).setImageBitmap(app.getcircleBitmap(bitmap));
					} else {
						FNApplication.handler.post(new Runnable() {
							public void run() {
								if (bitmap != null)
									((ImageView) findViewById(R.id.icon)).setImageBitmap(app.getcircleBitmap(bitmap));
							}
						});
					}
				}
			}, 0);
		}

		// The friend id is formatted into the queryUserInfo URL template.
		app.NetRequest(String.format(Global.mapUrl.get("queryUserInfo.do"), friend.getId()), 0, new IRequestCallback() {
			@Override
			public void success(Object result, int type) {
				Gson gson = new Gson();
				WrapUserInfo wui = gson.fromJson((String) result, WrapUserInfo.class);
				// Appending "" to the code lets the comparison with "200" work whether getCode
				// returns a number or a string.
				if (wui != null && "200".equals(wui.getCode() + "")) {
					// Only the first record of the returned list is used.
					final UserInfo info = wui.getData().get(0);
					if (info != null) {
						// Because the request callback's thread is not guaranteed, view updates
						// and the friendHeadImg assignment are marshalled to the UI thread. That
						// keeps the onClick read of friendHeadImg on the same thread.
						runOnUiThread(new Runnable() {
							public void run() {
								email.setText(info.getEmail());
								company_name.setText(info.getOrgname());
								((TextView) findViewById(R.id.deptname)).setText(info.getDeptname());
								((TextView) findViewById(R.id.gangwei)).setText(info.getGangwei());
								friendHeadImg = info.getLargeAvatar();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * One click handler for all of the screen's and the popups' buttons, dispatched by view id.
	 */
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			// The popup's delete button does double duty. The call dialog relabels it with the
			// confirm text and stores the number in its tag, so that text means dial; the default
			// label means this is the delete-friend dialog.
			if("确定".equals(""+((Button) v).getText())){
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse("tel://" + v.getTag()));
				startActivity(intent);
			}else{
				// The URL carries both your own usercode and the friend's id.
				app.NetRequest(String.format(Global.mapUrl.get("delFriendByID.do"), Global.userInfo.getUsercode(), friend.getId()), 0, new IRequestCallback() {
					@Override
					public void success(Object result, int type) {
						try {
							Gson gson = new Gson();
							BaseJsonBean bjb = gson.fromJson((String) result, BaseJsonBean.class);
							// On success the friend is removed from the global list, its unread
							// marker is cleared, and its stored chat messages are deleted. So is
							// the new-message record keyed "friendId_usercode", for example
							// "42_7".
							if ("200".equals("" + bjb.getCode())) {
								for (Friend f : Global.FriendsDataList) {
									if (f.getId().equals(friend.getId())) {
										// The break right after remove stops the for-each loop
										// before it takes another step, which would otherwise
										// throw ConcurrentModificationException.
										Global.FriendsDataList.remove(f);
										RootMenuActivity.rma.adapter.removeNewMsg(friend.getId());
										RW.deleteImMsg(FriendImgActivity.this, friend.getId());
										RW.deleteNewMsg(FriendImgActivity.this, friend.getId() + "_" + Global.userInfo.getUsercode());
										break;
									}
								}
								// Notifies the other side with a type-220 message, tells listeners
								// through the "add.friend" broadcast, and returns result 0x04 to
								// the caller.
								CommonUtil.SendMsg(220, friend.getId(), Global.userInfo.getName() + "删除了好友:" + friend.getuName());
								app.sendBroadcast(new Intent("add.friend"));
								setResult(0x04);
								finish();
							} else {
								Log.e("Z", "删除好友失败"+result);
							}
						} catch (Exception e) {
							Log.e("Z", "删除好友异常"+result);
						}
					}
				});
			}
			// The dialog closes as soon as the request is issued, without waiting for the
			// response.
			dialog.cancel();
			break;
		case R.id.right:
			// Opens the delete-confirmation popup; its buttons come back to this method as
			// R.id.delete and R.id.cancel.
			View view = View.inflate(this, R.layout.friend_dialog, null);
			dialog = new Dialog(this, R.style.root_menu_activity);
			dialog.setContentView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.btn_send:
			// Only initColleague sets this label. In that case the user goes to the request screen
			// with the colleague; otherwise a chat opens with the friend's id. The screen finishes
			// either way.
			if("申请添加好友".equals(btn_send.getText().toString())){
				Intent intent = new Intent(this,SendFriendRequestActivity.class);
				intent.putExtra("colleague", colleague);
				startActivity(intent);
			}else{
				Intent intent = new Intent(FriendImgActivity.this, ChatingActivity.class);
				intent.putExtra("target", friend.getId());
				startActivity(intent);
			}
			finish();
			break;
		case R.id.cancel:
			dialog.cancel();
			break;
		case R.id.left:
			finish();
			break;
		case R.id.icon:
			// With no friend, the colleague's large avatar is used; otherwise the one fetched by
			// initFriend. An empty value opens nothing.
			String img = friend==null?colleague.getLargeAvatar():friendHeadImg;
			if (!StringUtil.isNull(img)) {
				final ImageView imageView = new ImageView(this);
				FNApplication.loader.downloadImage(img, new AsyncImageLoader.ImageCallback() {
					@Override
					public void onImageLoaded(final Bitmap bitmap, String imageUrl, int flag) {

						if (Looper.getMainLooper() == Looper.myLooper()) {
							imageView.setImageBitmap(bitmap);
						} else {
							FNApplication.handler.post(new Runnable() {
								public void run() {
									if (bitmap != null)
										imageView.setImageBitmap(bitmap);
								}
							});
						}
					}
				}, 0);
				// Tapping the enlarged image closes its dialog.
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog = new Dialog(FriendImgActivity.this, R.style.transparentFrameWindowStyle);
				dialog.setContentView(imageView);

				// The window is forced to fill the screen, and the change is applied through
				// onWindowAttributesChanged before show.
				Window window = dialog.getWindow();
				WindowManager.LayoutParams wl = window.getAttributes();
				wl.width = WindowManager.LayoutParams.MATCH_PARENT;
				wl.height = WindowManager.LayoutParams.MATCH_PARENT;
				dialog.onWindowAttributesChanged(wl);
				dialog.show();
			}
			break;
		case R.id.send_mail:
			// An empty address, or the hidden-contact placeholder, stops here with a toast.
			String temp = ""+email.getText();
			if(StringUtil.isNull(temp) || temp.equals("加好友后可见")){
				Toast.makeText(this, "该用户没有电子邮箱或不可视", Toast.LENGTH_SHORT).show();
				return;
			}
			// At least one mailbox must be configured; the first one becomes the sender.
			if (FNApplication.MailInfo.size() > 0) {
				Intent intent = new Intent(this, WriteMail.class);
				intent.putExtra("Recipients",temp);
				intent.putExtra("mailBoxName",FNApplication.MailInfo.get(0));
				startActivity(intent);
			} else {
				Toast.makeText(this, "对不起，您未添加任何邮箱", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tongbu:
			// Counts raw contacts whose display_name equals the shown name, to warn about a
			// duplicate before adding.
			Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");// 访问raw_contacts表
			final ContentResolver resolver = FriendImgActivity.this.getContentResolver();
			Cursor cursor = resolver.query(uri, new String[] { "_id" }, "display_name=?", new String[] { name.getText()+"" }, null);
			cursor.moveToFirst();
			int count = cursor.getCount();
			cursor.close();
			// A duplicate name only changes the prompt; confirming still creates a new contact.
			if(count > 0){
				View v0 = View.inflate(this, R.layout.friend_dialog, null);
				Button bt = (Button) v0.findViewById(R.id.delete);
				Button cancel = (Button) v0.findViewById(R.id.cancel);
				((TextView) v0.findViewById(R.id.tito)).setText("友情提示");
				((TextView) v0.findViewById(R.id.content)).setText("发现同名联系人，是否新建联系人信息？");
				// The confirm text matches the call case in onClick, but this button gets its own
				// listener that runs the insert.
				bt.setText("确定");
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null){
							dialog.cancel();
							cursor.close();
						}
					}
				});
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// contactText blanks out placeholders. A failure inside Insert, such
							// as denied contacts access, is caught and reported with a toast.
							Insert(name.getText()+"",contactText(mobile),contactText(email),company_name.getText()+"");
							Toast.makeText(FriendImgActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(FriendImgActivity.this, "访问权限被关闭，请允许示例应用访问手机通讯录", Toast.LENGTH_LONG).show();
						}
						dialog.cancel();
						cursor.close();
					}
				});
				dialog = new Dialog(this, R.style.root_menu_activity);
				dialog.setContentView(v0, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				
				return;
			}
			
			// When no contact has the same name, a plain confirmation popup is shown instead.
			View v0 = View.inflate(this, R.layout.friend_dialog, null);
			Button bt = (Button) v0.findViewById(R.id.delete);
			Button cancel = (Button) v0.findViewById(R.id.cancel);
			((TextView) v0.findViewById(R.id.tito)).setText("友情提示");
			((TextView) v0.findViewById(R.id.content)).setText("您确定要将此联系人添加到手机通讯录？");
			bt.setText("确定");
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null){
						dialog.cancel();
						cursor.close();
					}
				}
			});
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Insert(name.getText()+"",contactText(mobile),contactText(email),company_name.getText()+"");
						Toast.makeText(FriendImgActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(FriendImgActivity.this, "访问权限被关闭，请允许示例应用访问手机通讯录", Toast.LENGTH_LONG).show();
					}
					dialog.cancel();
					cursor.close();
				}
			});
			dialog = new Dialog(this, R.style.root_menu_activity);
			dialog.setContentView(v0, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			
			break;
		case R.id.call:
			String tel = ""+mobile.getText();
			// The same empty-or-placeholder guard as for email, here applied to the phone number.
			if(StringUtil.isNull(tel) || tel.equals("加好友后可见")){
				Toast.makeText(this, "该用户电话号码为空或不可视", Toast.LENGTH_SHORT).show();
				return;
			}
			View view2 = View.inflate(this, R.layout.friend_dialog, null);
			Button bt2 = (Button) view2.findViewById(R.id.delete);
			((TextView) view2.findViewById(R.id.tito)).setText("友情提示");
			((TextView) view2.findViewById(R.id.content)).setText("您确定拨打这位好友电话？");
			bt2.setText("确定");
			bt2.setTag(tel);
			dialog = new Dialog(this, R.style.root_menu_activity);
			dialog.setContentView(view2, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the placeholder into an empty string, so hidden fields are stored empty; "加好友后可见"
	 * yields "", while "138..." is returned unchanged.
	 */
	private String contactText(TextView tv) {
		String s = tv.getText() + "";
		return "加好友后可见".equals(s) ? "" : s;
	}

	// 同步到通讯录
	public void Insert(String Name, String Mobile, String Email,String Company) {
		// One ContentValues is reused for every row. The raw_contact_id put once stays in all of
		// them, and each later put overwrites mimetype, data1 and data2.
		ContentValues values = new ContentValues();
		// Inserting empty values creates a blank raw contact whose id the data rows below attach
		// to.
		Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
		// 要给联系人创建一个空白联系人
		long rawContactId = ContentUris.parseId(rawContactUri);// 新创建联系人的id
		// 向数据表中加入内容
		values.put(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
		// For the structured-name mimetype, data2 is the given-name column.
		values.put("data2", Name);
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		// 加入电话
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
		values.put("data1",Mobile);
		// Phone type 2 is mobile in ContactsContract's Phone constants.
		values.put("data2", 2);
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		// 加入邮箱
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
		values.put("data1",Email);
		// Email type 1 is home.
		values.put("data2", 1);
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		// 加入单位信息
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/postal-address_v2");
		// The company text goes into the postal address's formatted-address column with type 2,
		// work.
		values.put("data1",Company);
		values.put("data2", 2);
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/**
	 * Updates existing data rows chosen by raw contact id (passed as a string) and mimetype.
	 * Values carry over between the three updates because the same ContentValues object is reused.
	 */
	public void updataCotact(String rawContactId,String Mobile,String Email,String Company){
		ContentValues values = new ContentValues();
		// 更新电话
		values.put("data1",Mobile);
		values.put("data2", 2);
		String whereMobile = "raw_contact_id=? AND mimetype=?";
		String[] mobiles = new String[] {rawContactId,"vnd.android.cursor.item/phone_v2" };
		getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,whereMobile, mobiles);
		// 更新邮箱
		values.put("data1",Email);
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
		String whereEmail = "raw_contact_id=? AND mimetype=?";
		String[] emails = new String[] {rawContactId,"vnd.android.cursor.item/email_v2" };
		getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,whereEmail, emails);
		// 更新单位信息
		values.put("data1",Company);
		values.put("data2", 2);
		values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/postal-address_v2");
		String whereCompany = "raw_contact_id=? AND mimetype=?";
		String[] company = new String[] {rawContactId,"vnd.android.cursor.item/postal-address_v2" };
		getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,whereCompany, company);
	}


}
