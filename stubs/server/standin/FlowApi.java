package standin;

import static standin.State.find;
import static standin.State.list;
import static standin.State.map;
import static standin.State.s;

import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * To-do approvals (/mb/flow/*.do on Global.IP). A task (seed.json "flows") is one bill waiting on one
 * user at one node of the bill's route; the bills, with their fields, bodies, route and history, are in
 * data/backlog.json. An action closes the task and moves the bill on: approve (to the next node's
 * chosen people, or to the end), refuse (ends it), reject (back to an earlier node).
 */
final class FlowApi {
    private FlowApi() {
    }

    static void add(Map<String, StandIn.Api> m) {
        MainApi.auth(m, "/mb/flow/getTaskSysType.do", r -> map("code", 200, "status", 0, "msg", "", "data", systems()));
        MainApi.auth(m, "/mb/flow/getTaskList.do", FlowApi::getTaskList);
        MainApi.auth(m, "/mb/flow/getLastTask.do", FlowApi::getLastTask);
        MainApi.auth(m, "/mb/flow/getBillInfo.do", FlowApi::getBillInfo);
        MainApi.auth(m, "/mb/flow/getFlowHis.do", FlowApi::getFlowHis);
        MainApi.auth(m, "/mb/flow/getRejectNodes.do", FlowApi::getRejectNodes);
        MainApi.auth(m, "/mb/flow/getAssignPsnList.do", FlowApi::getAssignPsnList);
        MainApi.auth(m, "/mb/flow/flowAction.do", FlowApi::flowAction);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> area() {
        return StandIn.st.area("backlog", Map.class);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> systems() {
        return (List<Map<String, Object>>) area().get("systems");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> bill(Map<String, Object> task) {
        return find((List<Map<String, Object>>) area().get("bills"), "billPk", s(task, "billPk"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<Map<String, Object>>();
    }

    private static int node(Map<String, Object> task) {
        return ((Number) task.get("node")).intValue();
    }

    private static String name(String usercode) {
        return s(StandIn.st.user(usercode), "name");
    }

    private static boolean ended(Map<String, Object> bill) {
        return "end".equals(s(bill, "state"));
    }

    /** T: waiting on the user; Y: handled by the user, bill still running; F: ended bills the user sent or handled. */
    private static Object getTaskList(StandIn.Req r) {
        String type = r.p("taskType"), sys = r.p("taskSysType"), title = r.p("title");
        List<Map<String, Object>> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<Map<String, Object>> tasks = new ArrayList<>(StandIn.st.flows);
        Collections.reverse(tasks);
        for (Map<String, Object> t : tasks) {
            Map<String, Object> b = bill(t);
            boolean mine = r.user.equals(s(t, "assignee"));
            boolean in;
            switch (type) {
                case "T":
                    in = mine && "todo".equals(s(t, "state"));
                    break;
                case "Y":
                    in = mine && "done".equals(s(t, "state")) && !ended(b);
                    break;
                case "F":
                    in = ended(b) && (mine || r.user.equals(s(t, "senderman")));
                    break;
                default:
                    in = false;
            }
            if (in && !"T".equals(type) && seen.contains(s(t, "billPk"))) {
                in = false;
            }
            if (in && (sys.isEmpty() || "all".equals(sys) || sys.equals(s(b, "asCode"))) && s(t, "title").contains(title)) {
                seen.add(s(t, "billPk"));
                out.add(taskBean(t, r.user));
            }
        }
        out.sort((a, c) -> s(c, "sendtime").compareTo(s(a, "sendtime")));
        int start = Math.max(0, num(r.p("startNo"), 0)), end = Math.min(out.size(), num(r.p("endNo"), out.size()));
        return MainApi.ok(start < end ? new ArrayList<>(out.subList(start, end)) : new ArrayList<>());
    }

    private static int num(String v, int dflt) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** app.backlog.TaskBean as the list reads it. */
    private static Map<String, Object> taskBean(Map<String, Object> t, String viewer) {
        Map<String, Object> b = bill(t);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("pk_task", s(t, "pk_task"));
        o.put("pk_group", s(b, "pk_group"));
        o.put("pk_taskuser", "tu_" + s(t, "pk_task"));
        o.put("murl", s(b, "murl"));
        o.put("token", s(b, "token"));
        o.put("preUser", s(t, "from").equals(s(t, "senderman")) ? "" : name(s(t, "from")));
        o.put("preProcess", s(maps(b, "route").size() > node(t) ? maps(b, "route").get(node(t)) : null, "name"));
        o.put("billPk", s(t, "billPk"));
        o.put("userCode", viewer);
        o.put("billType", s(b, "billType"));
        o.put("billTypeName", s(t, "billTypeName"));
        o.put("title", s(t, "title"));
        o.put("sendtime", s(t, "sendtime"));
        o.put("senderman", name(s(t, "senderman")));
        o.put("asCode", s(b, "asCode"));
        Map<String, Object> sys = find(systems(), "id", s(b, "asCode"));
        o.put("asCodeName", s(sys, "text"));
        o.put("taskTag", s(b, "taskTag"));
        return o;
    }

    /** The number of tasks waiting on the user, in one system or all. */
    private static Object getLastTask(StandIn.Req r) {
        String sys = r.p("taskSysType");
        int n = 0;
        for (Map<String, Object> t : StandIn.st.flows) {
            if (r.user.equals(s(t, "assignee")) && "todo".equals(s(t, "state"))
                && (sys.isEmpty() || "all".equals(sys) || sys.equals(s(bill(t), "asCode")))) {
                n++;
            }
        }
        return map("code", "200", "data", map("taskQty", n)); // the code as text: DaibanZuye compares it with "200"
    }

    /** The task by pk_task if the user may see its bill (assignee, sender or one who acted on it). */
    private static Map<String, Object> visibleTask(StandIn.Req r) {
        Map<String, Object> t = find(StandIn.st.flows, "pk_task", r.p("pk_task"));
        if (t == null || bill(t) == null || !s(bill(t), "asCode").equals(r.p("asCode"))) {
            return null;
        }
        return participant(bill(t), r.user) ? t : null;
    }

    private static boolean participant(Map<String, Object> bill, String uc) {
        for (Map<String, Object> t : StandIn.st.flows) {
            if (s(bill, "billPk").equals(s(t, "billPk")) && (uc.equals(s(t, "assignee")) || uc.equals(s(t, "senderman")))) {
                return true;
            }
        }
        return false;
    }

    /** app.backlog.BillInfoBean: header groups, bodies, link, attachments and the approver's extension fields. */
    private static Object getBillInfo(StandIn.Req r) {
        Map<String, Object> t = visibleTask(r);
        if (t == null) {
            return map("code", 404, "msg", "单据不存在或无权查看");
        }
        Map<String, Object> b = bill(t);
        Map<String, Object> o = new LinkedHashMap<>();
        for (String k : new String[] {"billPk", "billType", "asCode", "pk_group", "bodyname", "bodyname1", "bodyname2",
            "bodyname3", "bodyname4"}) {
            o.put(k, s(b, k));
        }
        o.put("billTypeName", s(t, "billTypeName"));
        o.put("pk_task", s(t, "pk_task"));
        for (String k : new String[] {"billHeadGroups", "billBodys", "billBodys1", "billBodys2", "billBodys3", "billBodys4",
            "attachments"}) {
            o.put(k, maps(b, k));
        }
        o.put("link", b.get("link"));
        List<Object> exts = new ArrayList<>();
        for (Map<String, Object> e : maps(b, "actionExts")) {
            Map<String, Object> x = new LinkedHashMap<>();
            for (String k : new String[] {"colcode", "colname", "colvalues", "coldefault", "ismust", "placeholder", "coltype"}) {
                x.put(k, s(e, k));
            }
            exts.add(x);
        }
        o.put("actionExts", exts);
        return MainApi.ok(o);
    }

    /** Newest first: the pending approvers (未审批) or 结束, then the actions from the latest to the first. */
    private static Object getFlowHis(StandIn.Req r) {
        Map<String, Object> b = null;
        for (Map<String, Object> x : maps(area(), "bills")) {
            if (s(x, "billPk").equals(r.p("billPk")) && s(x, "billType").equals(r.p("billType"))
                && s(x, "asCode").equals(r.p("asCode"))) {
                b = x;
            }
        }
        if (b == null || !participant(b, r.user)) {
            return map("code", 404, "msg", "单据不存在或无权查看");
        }
        List<Object> data = new ArrayList<>();
        if (ended(b)) {
            data.add(map("userName", "", "nodeName", "结束", "appTime", "", "appNote", "", "userCode", ""));
        }
        for (Map<String, Object> t : StandIn.st.flows) {
            if (s(b, "billPk").equals(s(t, "billPk")) && "todo".equals(s(t, "state"))) {
                data.add(map("userName", name(s(t, "assignee")), "nodeName", "未审批", "appTime", "",
                    "appNote", s(maps(b, "route").get(node(t)), "name"), "userCode", s(t, "assignee")));
            }
        }
        List<Map<String, Object>> his = maps(b, "history");
        for (int i = his.size() - 1; i >= 0; i--) {
            Map<String, Object> h = his.get(i);
            data.add(map("userName", name(s(h, "userCode")), "nodeName", s(h, "nodeName"), "appTime", s(h, "appTime"),
                "appNote", s(h, "appNote"), "userCode", s(h, "userCode")));
        }
        return MainApi.ok(data);
    }

    /** The task the user may act on now, or an error answer (which has a code). */
    private static Map<String, Object> actionable(StandIn.Req r) {
        Map<String, Object> t = find(StandIn.st.flows, "pk_task", r.p("pk_task"));
        if (t == null || bill(t) == null || !("tu_" + s(t, "pk_task")).equals(r.p("pk_taskuser"))) {
            return map("code", 404, "msg", "待办事项不存在");
        }
        if (!r.user.equals(s(t, "assignee"))) {
            return map("code", 403, "msg", "无权处理该待办事项");
        }
        if (!"todo".equals(s(t, "state"))) {
            return map("code", 409, "msg", "该事项已处理，不能重复提交");
        }
        return t;
    }

    /** The earlier nodes of the bill's route that it can go back to. */
    @SuppressWarnings("unchecked")
    private static Object getRejectNodes(StandIn.Req r) {
        Map<String, Object> task = actionable(r);
        if (task.containsKey("code")) {
            return task;
        }
        List<Object> data = new ArrayList<>();
        List<Map<String, Object>> route = maps(bill(task), "route");
        for (int i = 0; i < node(task); i++) {
            data.add(map("id", s(route.get(i), "id"), "name", s(route.get(i), "name") + "（" + names(list(route.get(i), "users")) + "）"));
        }
        return MainApi.ok(data);
    }

    private static String names(List<String> users) {
        List<String> n = new ArrayList<>();
        for (String u : users) {
            n.add(name(u));
        }
        return String.join("、", n);
    }

    /** Who an approval can go to: the next node's people (none when it is the last node, or for a refusal). */
    @SuppressWarnings("unchecked")
    private static Object getAssignPsnList(StandIn.Req r) {
        Map<String, Object> t = actionable(r);
        return t.containsKey("code") ? t : MainApi.ok(candidates(t, r.p("flowaction")));
    }

    private static List<Object> candidates(Map<String, Object> task, String action) {
        List<Object> data = new ArrayList<>();
        List<Map<String, Object>> route = maps(bill(task), "route");
        if ("A".equals(action) && node(task) + 1 < route.size()) {
            for (String u : list(route.get(node(task) + 1), "users")) {
                data.add(map("id", u, "name", name(u)));
            }
        }
        return data;
    }

    /** A (approve), D (refuse) or R (reject to rejNode); the note comes URL-encoded twice. */
    @SuppressWarnings("unchecked")
    private static Object flowAction(StandIn.Req r) throws Exception {
        Map<String, Object> t = actionable(r);
        if (t.containsKey("code")) {
            return t;
        }
        Map<String, Object> b = bill(t);
        String action = r.p("flowaction"), note = URLDecoder.decode(r.p("appNote"), "UTF-8");
        List<Map<String, Object>> route = maps(b, "route");
        List<String> next = new ArrayList<>();
        int to;
        String nodeName;
        if ("A".equals(action)) {
            Map<String, String> exts;
            try {
                exts = State.GSON.fromJson(r.p("actionExts"), new TypeToken<Map<String, String>>() { }.getType());
            } catch (RuntimeException e) {
                return map("code", 400, "msg", "扩展字段格式错误");
            }
            for (Map<String, Object> e : maps(b, "actionExts")) {
                String v = exts == null ? null : exts.get(key(s(e, "colcode"), s(e, "colname")));
                if ("Y".equals(s(e, "ismust")) && (v == null || v.trim().isEmpty())) {
                    return map("code", 400, "msg", s(e, "colname") + "不能为空");
                }
            }
            List<String> allowed = new ArrayList<>();
            for (Object c : candidates(t, "A")) {
                allowed.add(s((Map<String, Object>) c, "id"));
            }
            for (String id : r.p("ids").split(",")) {
                if (!id.trim().isEmpty()) {
                    if (!allowed.contains(id.trim())) {
                        return map("code", 400, "msg", "指派对象不在下一环节的处理人中");
                    }
                    next.add(id.trim());
                }
            }
            if (next.isEmpty()) {
                next.addAll(allowed);
            }
            to = node(t) + 1;
            nodeName = "同意";
        } else if ("D".equals(action)) {
            to = route.size();
            nodeName = "不同意";
        } else if ("R".equals(action)) {
            to = -1;
            for (int i = 0; i < node(t); i++) {
                if (s(route.get(i), "id").equals(r.p("rejNode"))) {
                    to = i;
                }
            }
            if (to < 0) {
                return map("code", 400, "msg", "请选择要驳回到的环节");
            }
            next.addAll(list(route.get(to), "users"));
            nodeName = "驳回";
        } else {
            return map("code", 400, "msg", "不支持的审批动作：" + action);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (Map<String, Object> o : StandIn.st.flows) {
            if (s(o, "billPk").equals(s(b, "billPk")) && "todo".equals(s(o, "state")) && node(o) == node(t)) {
                o.put("state", "done");
            }
        }
        t.put("action", action);
        maps(b, "history").add(map("userCode", r.user, "nodeName", nodeName, "appTime", now, "appNote", note));
        if (to >= route.size()) {
            b.put("state", "end");
        } else {
            for (String u : next) {
                int k = StandIn.st.flows.size() + 1;
                while (find(StandIn.st.flows, "pk_task", "t" + k) != null) {
                    k++;
                }
                Map<String, Object> n = new LinkedHashMap<>(t);
                n.put("pk_task", "t" + k);
                n.put("assignee", u);
                n.put("from", r.user);
                n.put("sendtime", now);
                n.put("state", "todo");
                n.put("node", to);
                n.remove("action");
                StandIn.st.flows.add(n);
            }
        }
        return map("code", 200, "msg", "");
    }

    /** The actionExts key a field's value is sent under (DaibanChildActivity's JSON). */
    private static String key(String colcode, String colname) {
        switch (colname) {
            case "车间改纺成本(元/kg)":
                return "cjgfcb";
            case "品管包装增加成本(元/kg)":
                return "pgbzzjcb";
            case "标准成本(元/kg)":
                return "bzcb";
            default:
                return colcode;
        }
    }
}
