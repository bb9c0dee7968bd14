/*
 * Builds a horizontal bar of menu buttons from a parsed JSON map and handles their clicks. setData
 * checks the response code, adds one equally weighted button per entry of the data list, and gives
 * all of them one shared click listener. Clicking a folder entry opens a popup of its children
 * above the clicked view; the popup items use the same listener, so folders can nest. Clicking a
 * leaf entry starts an activity and dismisses every popup opened since the same setData call.
 */
package root_menu.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adservice.AdYrgcActivity;

import com.google.gson.internal.LinkedTreeMap;
import com.yr.R;

import java.util.ArrayList;
import java.util.List;

import web.Browser.X5Browser;

public class UpMenuView extends LinearLayout {

    public UpMenuView(Context context) {
        super(context);
    }

    public UpMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Expects "data" to be a list of maps, each with "name", a boolean "isFolder", and either a
     * "Children" list or "url" and "native_head". A failed cast or missing key is caught by the
     * outer catch, and buttons not yet added stay missing.
     */
    public void setData(LinkedTreeMap<String, Object> webdata) {
        try {
            // One-slot array so the anonymous listener can reassign it; each folder click replaces
            // it with the newest popup.
            final PopupWindow[] popup = new PopupWindow[1];
            // Every popup shown, so nested popups can all be dismissed together.
            final List<PopupWindow> openPopups = new ArrayList<>();
            // Gson stores JSON numbers in a LinkedTreeMap as Double, hence the cast; a missing
            // "code" unboxes null and throws into the outer catch.
            if (webdata != null && 200 == (Double) webdata.get("code")) {
                setOrientation(HORIZONTAL);
                List<LinkedTreeMap<String, Object>> datas = (List<LinkedTreeMap<String, Object>>) webdata.get("data");
                final Resources res = getResources();
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinkedTreeMap<String, Object> childData = (LinkedTreeMap<String, Object>) v.getTag();
                        boolean isFolder = (boolean) childData.get("isFolder");
                        if (isFolder) {
                            try {
                                List<LinkedTreeMap<String, Object>> Children = (List<LinkedTreeMap<String, Object>>) childData.get("Children");
                                LinearLayout layout = new LinearLayout(getContext());
                                layout.setOrientation(VERTICAL);
                                layout.setBackgroundColor(getResources().getColor(R.color.help_button_view));
                                // Each popup item is this tall and as wide as the clicked view, so
                                // the popup lines up with the view it opens from.
                                int childHeight = (int) res.getDimension(R.dimen.text_size_forty_dip);
                                for (LinkedTreeMap<String, Object> item : Children) {
                                    TextView btn = new TextView(getContext());
                                    btn.setText(item.get("name") + "");
                                    btn.setTextColor(res.getColor(R.color.black));
                                    btn.setBackgroundColor(res.getColor(R.color.white));
                                    btn.setGravity(Gravity.CENTER);
                                    btn.setClickable(true);
                                    btn.setTag(item);
                                    btn.setOnClickListener(this);
                                    LinearLayout.LayoutParams lp = new LayoutParams(v.getWidth(), childHeight);
                                    // The one-pixel margins let the layout's background color show
                                    // between items as separator lines.
                                    lp.setMargins(1, 1, 1, 1);
                                    layout.addView(btn, lp);
                                }
                                // Focusable popup; with the outside-touchable flag and the
                                // background drawable set below, a touch outside it or the back
                                // key dismisses it.
                                popup[0] = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                                // Recorded so a later leaf click can dismiss this popup together
                                // with the popups it was opened from.
                                openPopups.add(popup[0]);
                                popup[0].setOutsideTouchable(true);
                                popup[0].setBackgroundDrawable(new ColorDrawable());
                                int[] arr = new int[2];
                                v.getLocationInWindow(arr);
                                popup[0].setAnimationStyle(R.style.img_change);
                                // Puts the popup's top edge above the clicked view by the items'
                                // total height plus five pixels; a view at y=1000 with three
                                // children of height 80 gives 1000 - 240 - 5 = 755.
                                popup[0].showAtLocation(v, Gravity.TOP | Gravity.START, arr[0], arr[1] - Children.size() * childHeight - 5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // One entry, matched by its exact name, opens a dedicated activity
                                // instead of the browser.
                                if((childData.get("name")+"").equals("永荣广场")){
                                    Intent intent = new Intent(getContext(), AdYrgcActivity.class);
                                    getContext().startActivity(intent);
                                }else{
                                    Intent intent = new Intent(getContext(), X5Browser.class);
                                    // Concatenating with an empty string turns a missing "url" or
                                    // "native_head" into the text "null" instead of throwing.
                                    intent.putExtra("weburl", childData.get("url") + "");
                                    intent.putExtra("NativeHead", childData.get("native_head") + "");
                                    getContext().startActivity(intent);
                                }
                            } catch (Exception e) {
                                Log.e("Z","打开浏览器异常：",e);
                            }
                            // Every popup shown so far, including nested ones, is dismissed.
                            for (PopupWindow shown : openPopups) {
                                shown.dismiss();
                            }
                            // Clearing keeps popups already dismissed here from being dismissed
                            // again on the next leaf click.
                            openPopups.clear();
                        }
                    }
                };
                setBackgroundColor(getResources().getColor(R.color.rgnomal));

                for (LinkedTreeMap<String, Object> child : datas) {
                    DrawableTextView button =new DrawableTextView(getContext());
                    button.setText(child.get("name") + "");
                    button.setmLeftWith((int) getResources().getDimension(R.dimen.dp10));
                    button.setmLeftHeight((int) getResources().getDimension(R.dimen.dp10));
                    button.setCompoundDrawables(res.getDrawable(R.drawable.sevise_icon),null,null,null);
                    button.setPadding((int) res.getDimension(R.dimen.text_size_ten_dip),0,(int) res.getDimension(R.dimen.text_size_ten_dip),0);
                    button.setTextColor(res.getColor(R.color.gray_bold));
                    button.setClickable(true);
                    button.setGravity(Gravity.CENTER);
                    button.setBackgroundColor(getResources().getColor(R.color.border_line));
                    button.setTag(child);
                    // Weight 1 with MATCH_PARENT gives each top-level button an equal share of the
                    // bar's width.
                    LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
                    lp.setMargins(1, 1, 1, 1);
                    lp.gravity = Gravity.CENTER;
                    addView(button, lp);
                    button.setOnClickListener(listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
