/*
 * A RecyclerView adapter that shows a group's members as text cells with a top icon, followed by
 * action cells. The constructor appends these cells to the caller's list: one whose uHeadImg is
 * "jia0" always, and one marked "jia1" only when isGroupMain is true. A click is routed by that
 * marker. "jia0" opens GroupInviteActivity and "jia1" opens GroupRemoveMemberActivity, both with
 * request code 4. A member cell opens FriendImgActivity, filled from the current user's data, the
 * Friend itself, or a profile fetched from the server. Binding shows a default icon first, then
 * swaps in a round avatar once the async download returns.
 */
package root_menu.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import bean.Colleagues;
import bean.Group;

import com.ralvevan.im.bean.Friend;
import com.ralvevan.im.bean.UserInfo;
import com.ralvevan.im.bean.WrapUserInfo;
import com.fn.AsyncImageLoader;
import com.fn.FNApplication;
import com.fn.IRequestCallback;
import com.google.gson.Gson;
import com.yr.R;

import constant.Global;

import java.io.Serializable;
import java.util.List;

import root_menu.view.DrawableTextView;

import tools.StringUtil;

public class GroupInfoAdapter extends RecyclerView.Adapter<GroupInfoAdapter.ViewHolder> {

	Group group;
	List<Friend> groupdata;
	FNApplication app = FNApplication.getContext();
	/**
	 * Changes the given list in place, so the caller's list gains the placeholder entries too. The
	 * "jia1" entry exists only when isGroupMain is true, so a list handed to
	 * GroupRemoveMemberActivity always ends in both placeholders.
	 */
	public GroupInfoAdapter(Group groupDetail, List<Friend> groupDate,
			boolean isGroupMain) {
		group = groupDetail;
		groupdata = groupDate;
		Friend jia = new Friend();
		jia.setuHeadImg("jia0");
		groupdata.add(jia);
		if (isGroupMain) {
			Friend jian = new Friend();
			jian.setuHeadImg("jia1");
			groupdata.add(jian);
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public DrawableTextView name;

		public ViewHolder(DrawableTextView view) {
			super(view);
			name = view;
			// One shared listener serves every cell; it finds its Friend through the view tag set
			// in onBindViewHolder.
			name.setOnClickListener(OnClick);
		}

	}

	View.OnClickListener OnClick = new View.OnClickListener() {
		public void onClick(View v) {
			final Friend cell = (Friend) v.getTag();
			// Prefixing "" turns a null uHeadImg into the text "null", so the string switch gets
			// no null and falls to default.
			switch ("" + cell.getuHeadImg()) {
			case "jia0":
				Intent i = new Intent(v.getContext(), GroupInviteActivity.class);
				i.putExtra("Group", group);
				((Activity) v.getContext()).startActivityForResult(i, 4);
				break;
			case "jia1":
				Intent ii = new Intent(v.getContext(),
						GroupRemoveMemberActivity.class);
				// Passes the whole list, including the two trailing placeholders, which the
				// receiving activity cuts off.
				ii.putExtra("Group", (Serializable) groupdata);
				ii.putExtra("GroupID", group.getId());
				ii.putExtra("GroupUserID", group.getUserId());
				((Activity) v.getContext()).startActivityForResult(ii, 4);
				break;
			default:
				// The tapped member is the signed-in user, so the profile is built from the
				// locally held Global.userInfo without a request.
				if (Global.userInfo.getUsercode().equals( cell.getId())) {
					Colleagues colleagues = new Colleagues();
					colleagues.setUsercode(cell.getId());
					// A uSex of 0 maps to "F" and any other value to "M"; the same rule is used
					// for fetched profiles below.
					colleagues.setSex((cell.getuSex() == 0) ? "F" : "M");
					colleagues.setMobile(cell.getMobile());
					colleagues.setName(cell.getuName());
					colleagues.setuHeadImg(cell.getuHeadImg());
					try {
						colleagues.setEmail(Global.userInfo.getEmail());
						colleagues.setOrgname(Global.userInfo.getOrgname());
						colleagues.setDeptname(Global.userInfo.getDeptname());
						colleagues.setGangwei(Global.userInfo.getGangwei());
						colleagues.setZhiwu(Global.userInfo.getZhiwu());
						colleagues.setLargeAvatar(Global.userInfo
								.getLargeAvatar());
						colleagues.setImid(Global.userInfo.getImid());
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent fi = new Intent(v.getContext(),FriendImgActivity.class);
					fi.putExtra("Colleagues", colleagues);
					((Activity) v.getContext()).startActivity(fi);
				} else {
					// A member found in the friend list is passed as the Friend object itself, and
					// return skips the network lookup.
					for (Friend f : Global.FriendsDataList) {
						if (  cell.getId().equals(f.getId())) {
							Intent fi = new Intent(v.getContext(),FriendImgActivity.class);
							fi.putExtra("Friend", cell);
							((Activity) v.getContext()).startActivity(fi);
							return;
						}
					}
					// not a friend: fetch the member's profile first
					app.showProgress(v.getContext(), "获取群成员信息中..", true);
					app.NetRequest(String.format(
							Global.mapUrl.get("queryUserInfo.do"), cell.getId()),
							0, new IRequestCallback() {

								@Override
								public void success(Object data, int tag) {
									// The progress dialog is closed before parsing, so it also
									// goes away when the reply is not a success.
									if (app.mDialog != null
											&& app.mDialog.isShowing()) {
										app.mDialog.cancel();
									}
									WrapUserInfo wreg = new Gson().fromJson(
											(String) data, WrapUserInfo.class);
									if (wreg != null
											&& "200".equals(wreg.getCode() + "")) {
											// Only the first UserInfo in the reply is used; name,
											// sex, mobile and avatar still come from the group
											// cell.
											UserInfo userInfo = wreg.getData()
													.get(0);
											Colleagues colleagues = new Colleagues();
											colleagues.setUsercode(cell.getId());
											colleagues.setSex((cell
													.getuSex() == 0) ? "F" : "M");
											colleagues.setMobile(cell
													.getMobile());
											colleagues.setName(cell
													.getuName());
											colleagues.setuHeadImg(cell
													.getuHeadImg());
											try {
												colleagues.setEmail(userInfo
														.getEmail());
												colleagues.setOrgname(userInfo
														.getOrgname());
												colleagues.setDeptname(userInfo
														.getDeptname());
												colleagues.setGangwei(userInfo
														.getGangwei());
												colleagues.setZhiwu(userInfo
														.getZhiwu());
												colleagues
														.setLargeAvatar(userInfo
																.getLargeAvatar());
												colleagues.setImid(userInfo
														.getImid());
											} catch (Exception e) {
												e.printStackTrace();
											}
											Intent fi = new Intent(v.getContext(),FriendImgActivity.class);
											fi.putExtra("Colleagues",colleagues);
											((Activity) v.getContext()).startActivity(fi);
										}

								}
							});

				}
				break;

			}
		}
	};

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		DrawableTextView child = new DrawableTextView(parent.getContext());
		child.setGravity(Gravity.CENTER_HORIZONTAL);
		// The 10dp top padding and 50x50dp top-drawable size give each cell its icon-over-name
		// layout.
		child.setPadding(0, app.dip2px(10), 0, 0);
		child.setmTopHeight(app.dip2px(50));
		child.setmTopWith(app.dip2px(50));
		child.setBackgroundResource(R.drawable.selector_hui_wu);
		ViewHolder holder = new ViewHolder(child);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int index) {
		final Friend cell = groupdata.get(index);
		holder.name.setTag(cell);
		holder.name.setText(cell.getuName());
		if ("jia0".equals(cell.getuHeadImg())) {
			Drawable drawable = holder.name.getContext().getResources().getDrawable(R.drawable.jia0);
			holder.name.setCompoundDrawables(null, drawable, null, null);

		} else if ("jia1".equals(cell.getuHeadImg())) {
			Drawable drawable = holder.name.getContext().getResources().getDrawable(R.drawable.jia1);
			holder.name.setCompoundDrawables(null, drawable, null, null);
		} else {
			// The default icon is set first so a recycled cell never keeps a previous member's
			// avatar while the new one loads.
			Drawable drawable = holder.name.getContext().getResources().getDrawable(R.drawable.women);
			holder.name.setCompoundDrawables(null, drawable, null, null);
			if (!StringUtil.isNull(cell.getuHeadImg())) {
				app.loader.downloadImage(cell.getuHeadImg(),new AsyncImageLoader.ImageCallback() {

									@Override
									public void onImageLoaded(
											final Bitmap bitmap,
											String imageUrl, final int flag) {
										// When the callback runs on the main thread, the bitmap is
										// rounded and applied straight away. Otherwise nothing is
										// applied here; a refresh of the adapter position is
										// posted to the app handler, so the row rebinds on the
										// main thread.
										if (Looper.getMainLooper() == Looper.myLooper()) {
											BitmapDrawable bm = new BitmapDrawable(
													app.getcircleBitmap(bitmap));
											holder.name.setCompoundDrawables(null, bm, null, null);
										} else {
											app.handler.post(new Runnable() {
												@Override
												public void run() {
													if (bitmap != null)
														notifyItemChanged(flag + 1);

												}
											});
										}

									}
								}, index);
			}

		}
	}

	@Override
	public int getItemCount() {
		// The count includes the one or two action placeholders appended by the constructor.
		return groupdata.size();
	}
}
