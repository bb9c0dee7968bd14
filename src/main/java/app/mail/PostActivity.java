/*
 * Shows a pull-to-refresh list of mail headers read over IMAP from one of the accounts in
 * app.MailInfo, with a sliding side menu to choose the account and the inbox or sent box.
 * getImapData runs on a background thread holding the activity's monitor: it connects store and
 * opens folder when they are null, fills the static msgs list from a search, then turns up to
 * eight more messages into MmailBean rows in data1 per call. updata copies data1 into the
 * adapter's data on the UI thread. Switching account or box, pulling down and deleting close the
 * folder or store and clear data1 before reloading, while pulling up only appends the next page.
 */
package app.mail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.mail.adapter.PostAdapter2;
import app.mail.bean.MmailBean;
import app.mail.bean.ReciveOneMail;
import app.view.PullToRefreshBase;
import app.view.PullToRefreshBase.Mode;
import app.view.PullToRefreshBase.OnRefreshListener2;
import app.view.PullToRefreshListView;

import com.ralvevan.im.bean.MailInfo;
import com.fn.BarterActivity;
import com.nineoldandroids.view.ViewHelper;
import com.yr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.mail.search.DateTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;

import root_menu.view.SlidingMenu;

public class PostActivity extends BarterActivity implements OnRefreshListener2<ListView> {

	/**
	 * Filled with one radio button per account; each button's id is its index into app.MailInfo.
	 */
	private RadioGroup existing_mail_box;
	private SlidingMenu slidingMenu;
	PostAdapter2 adapter;
	PullToRefreshListView listView;
	private TextView medi;
	private TextView emptyView;
	/**
	 * Set to the folder's unread count each time a folder is opened; stays -1 until then.
	 */
	int mailcont = -1;
	
	/**
	 * Backs the adapter and is only refilled from data1 inside updata, on the UI thread.
	 */
	public List<MmailBean> data = new ArrayList<MmailBean>();
	/**
	 * Rows built by background threads; its size is the paging cursor, since the next row always
	 * comes from msgs.get(data1.size()).
	 */
	public List<MmailBean> data1 = new ArrayList<MmailBean>();
	
	/**
	 * Account in use: the first one when the list is built, then whichever account radio button is
	 * checked.
	 */
	MailInfo mailInfo;
	int flag0 = 0;//判断打开是收件箱还是发件箱
	int flag3;
	/**
	 * Box currently loaded, compared with flag0 when the menu closes; flag3 and flag2 play the
	 * same roles for the account index.
	 */
	int flag1;
	int flag2;
	
	
	/**
	 * Row last clicked or long-pressed; the popup delete action and result code 8 both remove this
	 * bean from data1.
	 */
	MmailBean mailBean;
	ReciveOneMail mailReceiver = new ReciveOneMail();
	
	/**
	 * Connected lazily by getImapData; null means the next load reconnects.
	 */
	Store store;
	/**
	 * Null means the next load reopens the folder and searches it again instead of paging on.
	 */
	Folder folder;
	
	/**
	 * Static, so it is shared by every instance; holds the searched messages of the open folder,
	 * index-aligned with data1.
	 */
	static List<MimeMessage> msgs;
	/**
	 * The list this instance last set in msgs.
	 */
	List<MimeMessage> loadedMsgs;
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.post);
		super.onCreate(savedInstanceState);
		this.medi = (TextView) this.findViewById(R.id.medi);
		this.medi.setText("收件箱");
		Button left = (Button) this.findViewById(R.id.left);//返回按钮
		Drawable img = this.getResources().getDrawable(R.drawable.selector_back);
        // 这一步必须要做,否则不会显示.
		img.setBounds(0, 0, this.app.dip2px(48), this.app.dip2px(20));
		left.setCompoundDrawables(img,null,null,null);
		Button right = (Button) this.findViewById(R.id.right);//打开左边界面的按钮
		img = this.getResources().getDrawable(R.drawable.selector_mail_right);
        // 这一步必须要做,否则不会显示.
		img.setBounds(0, 0, this.app.dip2px(48), this.app.dip2px(20));
		right.setCompoundDrawables(img,null,null,null);
		this.listView = (PullToRefreshListView) this.findViewById(R.id.listView);
		// The adapter sees only data, so rows added to data1 stay hidden until updata copies them
		// over.
		this.adapter = new PostAdapter2(this, data);
		// Both directions are enabled: pulling down reloads from the first page, pulling up asks
		// for the next page.
		this.listView.setMode(Mode.BOTH);
		this.listView.setOnRefreshListener(this);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				mailBean = (MmailBean) parent.getItemAtPosition(position);
				// An unread row is switched to the read icon in both the row view and the bean, so
				// the list shows it as read without a reload; the code assumes the row's first
				// child is the ImageView.
				if(mailBean.getIcon() == R.drawable.weidu){
					RelativeLayout layout = (RelativeLayout) view;
					ImageView img = (ImageView) layout.getChildAt(0);
					img.setImageResource(R.drawable.yidu);
					mailBean.setIcon(R.drawable.yidu);
				}

				Intent intent = new Intent(PostActivity.this,MessageContent.class);
				intent.putExtra("MmailBean", mailBean);
				intent.putExtra("clikID", (int)id);
				// Request code 0 brings the result back to onActivityResult, where result code 8
				// deletes mailBean.
				PostActivity.this.startActivityForResult(intent,0);
			
			}
		});
		this.listView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			
			@Override
			public boolean onItemLongClick(
					android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				mailBean = (MmailBean) parent.getItemAtPosition(position);
				// The long press shows a small popup with a single delete entry next to the
				// pressed row.
				final LinearLayout	 pview = (LinearLayout) View.inflate(PostActivity.this, R.layout.im_popup, null);
				final PopupWindow popupWindow = new PopupWindow(pview,
						 LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				TextView tv1 = (TextView) pview.getChildAt(0);
				tv1.setText("删除");
				tv1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The server call runs off the UI thread and locks the activity so it
						// cannot interleave with a load; the DELETED flag takes effect when the
						// folder is later closed with expunge.
						new Thread(){
							@Override
							public void run() {
								
								synchronized (PostActivity.this) {
								try {
									msgs.get((int)id).setFlag(Flags.Flag.DELETED
											, true);
									// msgs and data1 stay index-aligned, so later rows still
									// open their own messages.
									msgs.remove((int)id);
									data1.remove(mailBean);
									updata(1);
								} catch (Exception e) {
									Log.e("Z", "长按删除异常："+e);
								}
								}
							
							
							}
						}.start();
								// The popup closes at once, before the delete thread has finished.
								popupWindow.dismiss();
							}
						});
				
				
				int[] arr = new int[2]; 
				view.getLocationInWindow(arr);
				popupWindow.setOutsideTouchable(true);
				// A background drawable together with setOutsideTouchable lets a touch outside the
				// popup close it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				int i = (int) PostActivity.this.getResources().getDimension(R.dimen.text_size_Twenty_five_dip);
				// The popup is placed from the row's window position, shifted right and up by one
				// dimension value; for a row at (0, 300) and i of 25 px it appears at x 25, y 275.
				popupWindow.showAtLocation(view, Gravity.TOP, (arr[0]+i), (arr[1])-i);
				return true;
			}
		});
		
		emptyView = (TextView) this.findViewById(R.id.emptyView);
		this.listView.setEmptyView(emptyView);
		slidingMenu = (SlidingMenu) this.findViewById(R.id.slidingmenulayout);
		slidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {

			@SuppressLint("NewApi")
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Content alpha runs from 1.0 with the menu closed to 0.7 fully open; at
				// percentOpen 0.5 it is 0.85.
				ViewHelper.setAlpha(slidingMenu.getContent(), 0.7f + 0.3f*(1-percentOpen));
			}
		});

		existing_mail_box = (RadioGroup) this.findViewById(R.id.existing_mail_box);
		RadioGroup mail_box_group = (RadioGroup) this.findViewById(R.id.mail_box_group);
		mail_box_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(mailInfo != null){
					switch (checkedId) {
					case R.id.send_mail:
						flag0 = 1;
						medi.setText("已发箱");
						break;
					case R.id.in_mail:
						flag0 = 0;
						medi.setText("收件箱");
						break;
					default:
						break;
					}
				}
			}
		});
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				
				// Same account: reload only when the box changed, closing just the folder.
				// Different account, e.g. flag2 1 and flag3 0: close the whole store so the next
				// load logs in with the new account.
				if(flag2 == flag3){ //判断是否有改变邮箱
					if(flag1 != flag0){ //判断是否改变发件箱或收件箱
					//如果改变那么就要关闭之前的folder
						PostActivity.this.app.showProgress(PostActivity.this, null, true);
						new Thread(){
							@Override
							public void run() {
						synchronized (PostActivity.this) {
						try {
							folder.close(true);
						} catch (Exception e) {
							Log.e("Z", "关闭收件箱异常");
						}finally {
							folder = null;
						}
						// The loaded markers are updated under the lock before reloading, so a
						// later close compares against what is actually open.
						flag1 = flag0;
						data1.clear(); //清空数据
						getImapData();
						}
					}}.start();
						
					}
				}else{
					PostActivity.this.app.showProgress(PostActivity.this, null, true);
					new Thread(){
						@Override
						public void run() {
					synchronized (PostActivity.this) {
					try {
						store.close();
					} catch (Exception e) {
						Log.e("Z", "关闭整个邮箱异常");
					}finally {
						store = null;
						folder = null;
						}
					flag3 = flag2;
					flag1 = flag0;
					data1.clear(); //清空数据
					getImapData();
					}
				}}.start();
				}	
				
			    };	
			
		});
		// Runs on the app handler and reposts itself every 10 ms until app.MailInfo is non-null,
		// then builds either the account list or the empty-state link.
		PostActivity.this.app.handler.post(new Runnable() {

			@Override
			public void run() {
				if(PostActivity.this.app.MailInfo !=null){
				if(PostActivity.this.app.MailInfo.size()>0){
					PostActivity.this.emptyView.setText("当前没有任何邮件");
					PostActivity.this.findViewById(R.id.tito).setVisibility(View.VISIBLE);
					PostActivity.this.app.showProgress(PostActivity.this, null, true);
					mailInfo = PostActivity.this.app.MailInfo.get(0);

					// The first account is loaded while its radio button is still being created;
					// the progress dialog shown just before is dismissed by updata.
					getImapData();
					Resources res = PostActivity.this.getResources();
					
					for (int i = 0; i < PostActivity.this.app.MailInfo.size();
							i++) {
						
							RadioButton child = new RadioButton(PostActivity.this);
							RadioGroup.LayoutParams layoutParam = new RadioGroup.LayoutParams
									(RadioGroup.LayoutParams.MATCH_PARENT,
									(int) res.getDimension(R.dimen.text_size_forty_five_dip));
							layoutParam.gravity = Gravity.CENTER_VERTICAL;
							child.setBackgroundResource(i == 0 ? R.drawable.selector_t : R.drawable.selector_q);
							Drawable rightIcon = PostActivity.this.getResources().getDrawable(R.drawable.selector_my_post);
							rightIcon.setBounds(0, 0, (int) res.getDimension(R.dimen.text_size_Twenty_five_dip),(int) res.getDimension(R.dimen.text_size_Twenty_five_dip));
							Drawable leftIcon = PostActivity.this.getResources().getDrawable(getIconS(PostActivity.this.app.MailInfo.get(i).getMailaddress()));
							leftIcon.setBounds(0, 0, (int) res.getDimension(R.dimen.text_size_Twenty_five_dip),(int) res.getDimension(R.dimen.text_size_Twenty_five_dip));
							child.setCompoundDrawables(leftIcon, null, rightIcon, null);
							child.setButtonDrawable(android.R.color.transparent);
							child.setPadding((int) res.getDimension(R.dimen.text_size_ten_dip),0,(int) res.getDimension(R.dimen.text_size_ten_dip), 0);
							child.setCompoundDrawablePadding((int) res.getDimension(R.dimen.text_size_ten_dip));
							child.setText(PostActivity.this.app.MailInfo.get(i).getMailaddress());
							child.setTextColor(0xff646464);
							child.setTextSize(16);
							// The id is the account index, read back by the listener set below to
							// pick mailInfo.
							child.setId(i);
							PostActivity.this.existing_mail_box.addView(child, layoutParam);
						
						if(i == 0){
							// The first button is checked before the listener is attached, so this
							// does not fire it; flag2 keeps its default of 0, matching the account
							// loaded.
							child.setChecked(true);
						}
						
					}
					
					PostActivity.this.existing_mail_box.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							flag2 = checkedId;
							mailInfo = PostActivity.this.app.MailInfo
										.get(flag2);
						}
					});
					
				}else{
					String fjm = "邮箱为空点击添加";
					SpannableString sp = new SpannableString(fjm);
					// Underline and click cover the last four characters; with this
					// eight-character text that is characters 4 to 8.
					sp.setSpan(new UnderlineSpan(), fjm.length()-4, fjm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new ClickableSpan() {
						
						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(PostActivity.this,Addmailbox.class);
							PostActivity.this.startActivityForResult(intent, 1);
						}
					}, fjm.length()-4, fjm.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// LinkMovementMethod is what lets the ClickableSpan receive taps inside the
					// TextView.
					PostActivity.this.emptyView.setMovementMethod(LinkMovementMethod.getInstance());
					PostActivity.this.emptyView.setText(sp);
					PostActivity.this.findViewById(R.id.tito).setVisibility(View.INVISIBLE);
				}
					
				PostActivity.this.app.handler.removeCallbacks(this);
				
			}else {
				PostActivity.this.app.handler.postDelayed(this, 10);
				
			}
			}
		});
	
	}

	
	@SuppressLint("ResourceAsColor") int getIconS(String Mailpop) {
		int i;
		int atIndex = Mailpop.lastIndexOf("@");
		String domain = Mailpop.substring(atIndex);
		switch (domain) {
			case "@qq.com":
				i = R.drawable.qqmail;
				break;
			case "@gmail.com":
			 i = R.drawable.gmail;
			 break;
			case "@126.com":
				i = R.drawable.maill126;
				break;
			case "@163.com":
				i = R.drawable.maill163;
				break;
			case "@yourdomain.com":
				i = R.drawable.outlook;
				break;
			case "@client-a.example":
				i = R.drawable.fumail;
				break;
			case "@maker.example":
				i = R.drawable.yrmail;
				break;
			case "@client-b.example":
				i = R.drawable.fjec;
				break;
			default:
				i = R.drawable.qita;
				break;
		}
		return i;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Polls the same way as onCreate; when the account count no longer matches the number of
		// radio buttons, the activity restarts itself so the account list is rebuilt.
		PostActivity.this.app.handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(PostActivity.this.app.MailInfo !=null){
					if(PostActivity.this.app.MailInfo.size() !=
							PostActivity.this.existing_mail_box.getChildCount()){
						PostActivity.this.startActivity(new Intent(PostActivity.this,PostActivity.class));
						PostActivity.this.finish();
					}else {
						PostActivity.this.app.handler.removeCallbacks(this);
					}
				}else {
					PostActivity.this.app.handler.postDelayed(this, 10);
				}
			}
		});
		
		
		// Result code 8 is handled as deleting mailBean: the row leaves the list at once, then the
		// folder is closed with expunge and the list reloads, so the rows match the open folder.
		switch (resultCode) {
		case 8:
			data1.remove(mailBean);
			Toast.makeText(PostActivity.this, "邮件删除成功", Toast.LENGTH_SHORT).show();
			updata(1);
			new Thread(){
				@Override
				public void run() {
					synchronized (PostActivity.this) {
					try {
						folder.close(true);
					} catch (Exception e) {
						Log.e("Z", "关闭收件箱异常");
					} finally {
						folder = null;
					}
					// Reloading starts from an empty data1 so paging restarts at the first message
					// of the reopened folder.
					data1.clear();
					getImapData();
					}
					}
			}.start();
			break;

		default:
			break;
		}
		
	
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
			// Closing runs on a thread because it talks to the server; msgs is static, so it is
			// cleared here too when this instance loaded it.
			new Thread(){
				@Override
				public void run() {
					synchronized (PostActivity.this) {
					try {
						store.close();
						
					} catch (Exception e) {
						Log.e("Z", "关闭整个邮箱异常");
						// The finally block still runs after this return, so store, folder and
						// msgs are reset whether close succeeds or throws.
						return;
					}finally {
						store = null;
						folder = null;
						if(msgs == loadedMsgs){
							msgs = null;
						}
						}
					}
					}
			}.start();
		
		
	}
	/**
	 * Dispatches taps by view id; settings and adding a mailbox use request code 1 so
	 * onActivityResult can notice a changed account count.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left:
				PostActivity.this.finish();
				break;
			case R.id.right:
				slidingMenu.showMenu();
				break;
			case R.id.setting:
				Intent intent = new Intent(PostActivity.this,SetNabiActivity.class);
				startActivityForResult(intent, 1);
				slidingMenu.showContent();
				break;
			case R.id.write:
			if(mailInfo != null){
					intent = new Intent(PostActivity.this, WriteMail.class);
					intent.putExtra("mailBoxName", mailInfo);
					PostActivity.this.startActivity(intent);
				}else{
					Toast.makeText(PostActivity.this, "您还没添加任何邮箱", Toast.LENGTH_SHORT).show();
				}
					break;
			case R.id.add_mail_box:
				intent = new Intent(PostActivity.this,Addmailbox.class);
				PostActivity.this.startActivityForResult(intent, 1);
				PostActivity.this.slidingMenu.showContent();
				break;
			default:
				break;
			}
	}
	
	/**
	 * Each call starts a new thread that waits for the activity's monitor, so a call made inside
	 * another locked thread runs only after that thread's close and clear have finished.
	 */
	void getImapData(){
		
		
		
		new Thread(){
			
			public void run() {
				synchronized (PostActivity.this) {
				try {
						// The SSL branch adds SSL socket and TLS properties; both branches take
						// host and port from the account, and the store connects with its address
						// and password.
						if(store ==null){
							Properties props = new Properties();
							if("Y".equals(mailInfo.getPopSSL())){
								props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");  

								props.setProperty("mail.imap.socketFactory.fallback", "false");  

								props.setProperty("mail.imap.disabletop", "true");
								
								props.setProperty("mail.imap.ssl.enable", "true");
								props.setProperty("mail.imap.useStartTLS", "true");
								
								props.setProperty("mail.store.protocol", "imap");
								props.setProperty("mail.imap.host", mailInfo.getMailpop());
								props.setProperty("mail.imap.port", mailInfo.getPopPort());
							}else{
								props.setProperty("mail.store.protocol", "imap");
								props.setProperty("mail.imap.host", mailInfo.getMailpop());
								props.setProperty("mail.imap.port", mailInfo.getPopPort());
							}
							Session session = Session.getInstance(props);
							store = session.getStore();
							store.connect(mailInfo.getMailaddress(), mailInfo.getMailpassword());
						}
							
							if(folder == null){
								// flag0 chooses the folder: 0 the inbox, 1 the sent folder, whose
								// name depends on the host.
								switch (flag0) {
								case 0:
									folder = store.getFolder("INBOX");
									break;			
								case 1:
									if("mail.maker.example".equals(mailInfo.getMailpop())){
										folder = store.getFolder("已发送邮件");
									}else {
										folder = store.getFolder("Sent Items");
										
									}
									break;
								default:
									break;
								}
								 
								// Read-write mode is needed so the DELETED flag can be set and
								// close(true) can expunge.
								folder.open(Folder.READ_WRITE);
								mailcont = folder.getUnreadMessageCount();
								// The search keeps messages whose sent date is at or before now.
								SearchTerm isNew = new SentDateTerm(DateTerm.LE, 
										new Date());
				
								MimeMessage[] messages = (MimeMessage[]) folder
											.search(isNew);
								// The list is reversed in place, so index 0 is the last message
								// returned by the search and pull-up paging walks backwards from
								// it; deleting removes from it as from data1.
								msgs = new ArrayList<MimeMessage>(java.util.Arrays.asList(messages));
								Collections.reverse(msgs);
								loadedMsgs = msgs;
							
							}
							
							// A page holds up to eight rows; with 20 messages, three calls leave
							// data1 at 8, 16, then 20, the third loop breaking after four rows.
							for (int i = 0; i < 8; i++) {
								
								if(data1.size() >= msgs.size()){
									break;
								}

									try {
										MmailBean bean = new MmailBean();
										MimeMessage x = msgs.get(data1.size()); 
										bean.setMailbosID(mailInfo.getUsermailconfigid());
										bean.setMessage1(javax.mail.internet.MimeUtility.decodeText(x.getSubject() == null ? "" : x.getSubject()));
										Date sendDate =  x.getSentDate();
										if(sendDate == null){
										  	// A message without a sent date is shown with the
										  	// current time.
										  	bean.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date()));
										}else{
											bean.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(sendDate));
										}
										// The icon is chosen from the screen title: in the inbox
										// title, read or unread from isNew, otherwise the sent
										// icon.
										if("收件箱".equals(medi.getText().toString())){
											bean.setIcon(mailReceiver.isNew(x)?R.drawable.yidu:R.drawable.weidu);
										}else{
											bean.setIcon(R.drawable.yifa);
										}
										
										bean.setItem(mailReceiver.getMailAddress("", x));
										bean.setTo(mailReceiver.getMailAddress("TO", x));
										bean.setCopy(mailReceiver.getMailAddress("CC", x));
										bean.setMessageId(x.getMessageID());
										try {
											// A failure while reading attachment names is ignored
											// and the row is still added.
											bean.setAdjunctName(mailReceiver.getAdjunctName(x).replace("null,", ""));
										} catch (Exception e) {
										}
										
										data1.add(bean);
									} catch (Exception e) {
										e.printStackTrace();
										// A message that cannot be read is dropped so paging moves on.
										msgs.remove(data1.size());
									}
									
							}
						updata(1);
						
				} catch (Exception e) {
					// Any failure to connect, open or search lands here and resets the connection
					// through updata(0).
					updata(0);
				}
				}
			}}.start();
	}
	
	
	/**
	 * Runs on the UI thread, posting itself there when called from elsewhere. Flag 1 publishes
	 * data1 to the list; flag 0 shows an error, drops store, folder and msgs so the next load
	 * reconnects, and empties the list. Both end by dismissing the progress dialog.
	 */
	public void updata(final int flag){
		if(Looper.myLooper() == Looper.getMainLooper()){
			switch (flag) {
			case 0:
				Toast.makeText(PostActivity.this, "邮件读取异常：",Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
				
				// The store is captured before the field is cleared, and closed on its own thread
				// because closing talks to the server.
				final Store closing = store;
				new Thread(){
					@Override
					public void run() {
						try {
							closing.close();
						} catch (Exception e) {
							Log.e("Z", "关闭整个邮箱异常");
						}
					}
				}.start();
				store = null;
				folder = null;
				msgs = null;
				
				this.data.clear();
				adapter.notifyDataSetChanged();
				break;
			case 1:
				this.data.clear();
				this.data.addAll(data1);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				break;
			default:
				break;
			}
			if(PostActivity.this.app.mDialog !=null && PostActivity.this.app.mDialog.isShowing()){
				PostActivity.this.app.mDialog.cancel();
				
			}
		}else{
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					switch (flag) {
					case 0:
						Toast.makeText(PostActivity.this, "邮件读取异常：",Toast.LENGTH_SHORT).show();
						listView.onRefreshComplete();
						
						final Store closing = store;
						new Thread(){
							@Override
							public void run() {
								try {
									closing.close();
								} catch (Exception e) {
									Log.e("Z", "关闭整个邮箱异常");
								}
							}
						}.start();
						store = null;
						folder = null;
						msgs = null;
						
						PostActivity.this.data.clear();
						adapter.notifyDataSetChanged();
						break;
					case 1:
						PostActivity.this.data.clear();
						PostActivity.this.data.addAll(data1);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						break;
					default:
						break;
					}
					if(PostActivity.this.app.mDialog !=null && PostActivity.this.app.mDialog.isShowing()){
						PostActivity.this.app.mDialog.cancel();
						
					}
					
				}
			});
			
		}
			
	}


	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(
				this,
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// With an open folder, the close with expunge runs on a thread and the list reloads from
		// the first page; without one, loading starts at once.
		if(folder != null){
			new Thread(){
				public void run() {
					synchronized (PostActivity.this) {
					try {
						folder.close(true);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						folder = null;
					}
					data1.clear();
					getImapData();
					}
				};
			}.start();
		}else{
			data1.clear();
			getImapData();
		}
		
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Keeps data1, so the load appends the next page from the existing msgs when the folder is
		// still open.
		getImapData();
	}
	
        
}
