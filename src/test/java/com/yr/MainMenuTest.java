package com.yr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fn.FNApplication;

import constant.Global;
import root_menu.APPAdapter;
import root_menu.RootMenuActivity;
import root_menu.view.AppView;
import standin.StandIn;
import standin.State;

/** What the main menu loads when it opens, over OkHttp calls that first have to renew the session. */
public class MainMenuTest extends AppTest {

    static String badge(String appName) {
        for (View tile : AppView.appview.getTouchables()) {
            if (tile.getTag() != null && tile.findViewById(R.id.name) != null
                    && appName.equals(((TextView) tile.findViewById(R.id.name)).getText().toString())) {
                TextView badge = tile.findViewById(R.id.badge_number);
                return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
            }
        }
        throw new AssertionError("no tile " + appName);
    }

    @Test
    public void badgesFriendsAndGroupsArriveAfterTheSessionIsRenewed() {
        // a fresh start has no counts yet (APPAdapter); earlier tests in this JVM leave theirs, which would show "2"
        // before this start's answer arrives and let the tab click join that still pending request
        APPAdapter.begNomber = null;
        RootMenuActivity menu = LoginTest.signIn();
        waitFor("the to-do badge", () -> "2".equals(badge("待办事项")));
        waitFor("friends and groups", () -> Global.FriendsDataList != null && Global.GroupDataList != null
                && !Global.GroupDataList.isEmpty());
        menu.findViewById(R.id.address).performClick();
        waitFor("the contacts list", () -> LoginTest.texts(menu.findViewById(R.id.list_view), 0).contains("李娜"));
        assertEquals("项目协调群", Global.GroupDataList.get(0).getgName());

        State state = StandIn.state();
        synchronized (state) {
            state.sessions.clear();
            State.find(state.flows, "pk_task", "t1").put("state", "done");
        }
        menu.findViewById(R.id.app).performClick();
        waitFor("the badge after renewing the session again", () -> "1".equals(badge("待办事项")));
        synchronized (state) {
            assertTrue(state.sessions.size() >= 1);
            State.find(state.flows, "pk_task", "t1").put("state", "todo");
            state.sessions.clear();
        }
        // two screens waiting on the same address when the session has expired both get the answer
        List<Object> answers = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            FNApplication.getContext().NetRequest2(Global.mapUrl.get("getAppQty.do"), 0, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    answers.add(msg.obj);
                }
            }, "String");
        }
        waitFor("both answers after renewing the session", () -> answers.size() == 2);
    }
}
