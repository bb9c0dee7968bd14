package root_menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import bean.Group;

import com.fn.FNApplication;
import com.fn.RW;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ralvevan.im.bean.Friend;
import com.yr.R;

import constant.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import root_menu.im.ChatingActivity;
import root_menu.im.FriendRequst;

/**
 * 消息页的会话列表：来自 RW.getNewMsgList（当前用户、最新在前），显示会话名、最后一条消息、时间和未读数，
 * 未读总数显示在"消息"标签的角标 sign 上；收到 chat.newmessage / add.friend / chat.addgroup 广播时重读。
 * 点一行打开该会话的聊天，最后一条是好友请求时打开 FriendRequst。
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {
    private final Context context;
    private final RadioGroup rg;
    private final Handler main = new Handler(Looper.getMainLooper());
    private List<LinkedTreeMap<String, Object>> list = new ArrayList<LinkedTreeMap<String, Object>>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    public MsgAdapter(Context context, RadioGroup rg) {
        this.context = context;
        this.rg = rg;
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat.newmessage");
        filter.addAction("add.friend");
        filter.addAction("chat.addgroup");
        context.registerReceiver(receiver, filter);
        reload();
    }

    /** 重新读取会话列表并更新"消息"标签上的未读总数 */
    void reload() {
        List<LinkedTreeMap<String, Object>> l = RW.getNewMsgList(context);
        list = l == null ? new ArrayList<LinkedTreeMap<String, Object>>() : l;
        int total = 0;
        for (LinkedTreeMap<String, Object> m : list) {
            total += unread(m);
        }
        TextView sign = FNApplication.getContext().sign;
        if (sign != null) {
            sign.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
            sign.setText(total > 99 ? "99+" : String.valueOf(total));
        }
        notifyDataSetChanged();
    }

    /** 删除某会话的行（可在工作线程调用），然后在主线程刷新 */
    public void removeNewMsg(String targetId) {
        RW.deleteNewMsg(context, targetId + "_" + Global.userInfo.getUsercode());
        main.post(new Runnable() {
            public void run() {
                reload();
            }
        });
    }

    private static int unread(LinkedTreeMap<String, Object> m) {
        return (int) (num(m.get("online_count")) + num(m.get("offline_count")));
    }

    private static double num(Object o) {
        return o instanceof Double ? Math.max(0, (Double) o) : 0;
    }

    /** 存储的 targetid 为 "<id>_<usercode>"，取出 id */
    private static String targetOf(LinkedTreeMap<String, Object> m) {
        String t = "" + m.get("targetid");
        String suffix = "_" + Global.userInfo.getUsercode();
        return t.endsWith(suffix) ? t.substring(0, t.length() - suffix.length()) : t;
    }

    public static Group findGroup(String id) {
        if (Global.GroupDataList != null) {
            for (Group g : Global.GroupDataList) {
                if (id.equals(g.getId())) {
                    return g;
                }
            }
        }
        return null;
    }

    /** 好友名或群名，找不到时用 id */
    public static String nameOf(String id) {
        Group g = findGroup(id);
        if (g != null) {
            return g.getgName();
        }
        if (Global.FriendsDataList != null) {
            for (Friend f : Global.FriendsDataList) {
                if (id.equals(f.getId())) {
                    return f.getuName();
                }
            }
        }
        return id;
    }

    /** 今天的消息显示 时:分，更早的显示 月-日 */
    private static String timeText(String creationtime) {
        if (creationtime == null || creationtime.length() < 16) {
            return creationtime == null ? "" : creationtime;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return creationtime.startsWith(today) ? creationtime.substring(11, 16) : creationtime.substring(5, 10);
    }

    private static String msgText(String msg) {
        if (msg == null) {
            return "";
        }
        if (msg.startsWith("{")) {
            try {
                LinkedTreeMap<?, ?> rich = new Gson().fromJson(msg, LinkedTreeMap.class);
                if (rich != null && rich.get("title") != null) {
                    return "[" + rich.get("title") + "]";
                }
            } catch (Exception e) {
                // 不是 JSON 时按普通文本显示
            }
        }
        return msg.split("#@bl;")[0];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(parent.getContext(), R.layout.msg_item, null);
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LinkedTreeMap<String, Object> m = list.get(position);
        String id = targetOf(m);
        holder.itemView.setTag(id);
        holder.itemView.setTag(R.id.msg_item_msg, m.get("status"));
        String name = nameOf(id);
        String[] parts = ("" + m.get("msg")).split("#@bl;");
        if (name.equals(id) && Double.valueOf(206).equals(m.get("status")) && parts.length > 1) {
            name = parts[1]; // 还不是好友的人发来的请求：名字在请求内容里
        }
        holder.name.setText(name);
        holder.msg.setText(msgText((String) m.get("msg")));
        holder.time.setText(timeText((String) m.get("creationtime")));
        int n = unread(m);
        holder.count.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
        holder.count.setText(n > 99 ? "99+" : String.valueOf(n));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();
            // 最后一条是好友请求（206）时打开请求页，其余打开聊天
            boolean request = Double.valueOf(206).equals(v.getTag(R.id.msg_item_msg));
            Intent intent = new Intent(context, request ? FriendRequst.class : ChatingActivity.class);
            intent.putExtra("target", id);
            intent.putExtra("isGroup", findGroup(id) != null);
            context.startActivity(intent);
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, msg, time, count;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.msg_item_name);
            msg = (TextView) view.findViewById(R.id.msg_item_msg);
            time = (TextView) view.findViewById(R.id.msg_item_time);
            count = (TextView) view.findViewById(R.id.msg_item_count);
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(0xFFFF3B30);
            dot.setCornerRadius(100);
            count.setBackgroundDrawable(dot);
            view.setOnClickListener(onClick);
        }
    }
}
