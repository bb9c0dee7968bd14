package standin;

import static standin.State.map;
import static standin.State.s;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Outdoor visits (/wqgl: areas, customers with their distance, visit sign-in and sign-out, answer
 * code "0") and the day's sign-in (/pt/signin: the sign-in point and range, signing, records by day
 * or month, answer code 200), on the main server. Seed: data/outdoor.json.
 */
final class OutdoorApi {
    private OutdoorApi() {
    }

    static void add(Map<String, StandIn.Api> m) {
        MainApi.auth(m, "/wqgl/loginIn", OutdoorApi::loginIn);
        MainApi.auth(m, "/wqgl/getUserArea", OutdoorApi::getUserArea);
        MainApi.auth(m, "/wqgl/getList", r -> customers(r, ""));
        MainApi.auth(m, "/wqgl/searchInfo", r -> customers(r, r.p("companynmae")));
        MainApi.auth(m, "/wqgl/getSvae", r -> saveCustomer(r, null));
        MainApi.auth(m, "/wqgl/getUpdate", r -> saveCustomer(r, r.p("customId")));
        MainApi.auth(m, "/wqgl/getStatues", OutdoorApi::getStatues);
        MainApi.auth(m, "/wqgl/getSignIn", OutdoorApi::visitIn);
        MainApi.auth(m, "/wqgl/getSignOut", OutdoorApi::visitOut);
        MainApi.auth(m, "/pt/signin/getPostion.do", r -> map("code", 200, "data", seed().get("signPoint")));
        MainApi.auth(m, "/pt/signin/signin.do", OutdoorApi::signin);
        MainApi.auth(m, "/pt/signin/getSignIn.do", OutdoorApi::getSignIn);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> seed() {
        return StandIn.st.area("outdoor", Map.class);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) seed().get(name);
    }

    private static Map<String, Object> fail(String msg) {
        return map("code", "1", "msg", msg);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Distance in whole metres between two "lat","lng" pairs of decimal text. */
    static int metres(String lat1, String lng1, String lat2, String lng2) {
        double a = Math.toRadians(Double.parseDouble(lat1)), b = Math.toRadians(Double.parseDouble(lat2));
        double dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
        double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /** The outdoor account is the employee code of the signed-in user. */
    private static Object loginIn(StandIn.Req r) {
        Map<String, Object> u = StandIn.st.user(r.p("username"));
        if (u == null || !s(u, "usercode").equals(r.user)) {
            return fail("外勤账号不存在");
        }
        return map("code", "0", "msg", "登录成功");
    }

    private static List<Map<String, Object>> areasOf(String usercode) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : list("areas")) {
            if (State.list(a, "users").contains(usercode)) {
                out.add(map("menuId", s(a, "menuId"), "name", s(a, "name")));
            }
        }
        return out;
    }

    private static Object getUserArea(StandIn.Req r) {
        List<Map<String, Object>> areas = areasOf(s(StandIn.st.user(r.p("usercode")), "usercode"));
        return areas.isEmpty() ? fail("没有负责的区域") : map("code", "0", "data", areas);
    }

    /** The user's visit to a customer today, or null. */
    private static Map<String, Object> visit(String customid, String usercode) {
        for (Map<String, Object> v : list("visits")) {
            if (customid.equals(s(v, "customid")) && usercode.equals(s(v, "usercode")) && today().equals(s(v, "date"))) {
                return v;
            }
        }
        return null;
    }

    /** An area's customers whose company name holds the text, nearest to (lat, lng) first. */
    private static Object customers(StandIn.Req r, String text) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : list("customers")) {
            if (s(c, "areaid").equals(r.p("salesman")) && s(c, "companynmae").contains(text)) {
                Map<String, Object> o = map("distance", metres(r.p("lat"), r.p("lng"), s(c, "latitude"), s(c, "longitude")),
                    "creattime", s(visit(s(c, "customid"), r.user), "statues"));
                for (String k : new String[] {"customid", "companynmae", "customname", "address", "customarea", "creatby",
                    "customphone", "latitude", "longitude"}) {
                    o.put(k, s(c, k));
                }
                out.add(o);
            }
        }
        out.sort(Comparator.comparingInt(o -> (Integer) o.get("distance")));
        return map("code", "0", "data", out);
    }

    /** Adds a customer (id null) or changes one; the area must be one of the user's. */
    private static Object saveCustomer(StandIn.Req r, String id) {
        Map<String, Object> c;
        if (id == null) {
            c = map("customid", "C" + (1001 + list("customers").size()));
        } else if ((c = State.find(list("customers"), "customid", id)) == null) {
            return fail("客户不存在");
        }
        if (r.p("companynmae").trim().isEmpty()) {
            return fail("公司名称不能为空");
        }
        boolean mine = false;
        for (Map<String, Object> a : areasOf(r.user)) {
            mine |= s(a, "menuId").equals(r.p("areaid"));
        }
        if (!mine) {
            return fail("不是你负责的区域");
        }
        try {
            Double.parseDouble(r.p("latitude"));
            Double.parseDouble(r.p("longitude"));
        } catch (NumberFormatException e) {
            return fail("请在地图上选择客户位置");
        }
        for (String k : new String[] {"companynmae", "customname", "address", "customarea", "creatby", "customphone",
            "latitude", "longitude", "salesman", "areaid"}) {
            c.put(k, r.p(k));
        }
        if (id == null) {
            list("customers").add(c);
        }
        return map("code", "0", "msg", id == null ? "添加成功" : "保存成功");
    }

    /** statues "0" not signed in today, "1" signed in, "2" signed out; distance is the sign range. */
    private static Object getStatues(StandIn.Req r) {
        if (State.find(list("customers"), "customid", r.p("customId")) == null) {
            return fail("客户不存在");
        }
        Map<String, Object> v = visit(r.p("customId"), r.user);
        return map("code", "0", "statues", v == null ? "0" : s(v, "statues"), "signId", s(v, "signid"),
            "distance", s(seed(), "signRange").replaceAll("\\.0$", ""));
    }

    private static Object visitIn(StandIn.Req r) {
        if (State.find(list("customers"), "customid", r.p("customId")) == null) {
            return fail("客户不存在");
        }
        if (visit(r.p("customId"), r.user) != null) {
            return fail("今天已在该客户签到");
        }
        Map<String, Object> v = map("signid", "V" + (1001 + list("visits").size()), "customid", r.p("customId"),
            "usercode", r.user, "date", today(), "signin", now(), "statues", "1");
        list("visits").add(v);
        return map("code", "0", "statues", "1", "signId", s(v, "signid"));
    }

    /** Sign-out of a visit signed in and not yet out; message is the reason given, if any. */
    private static Object visitOut(StandIn.Req r) {
        Map<String, Object> v = State.find(list("visits"), "signid", r.p("signid"));
        if (v == null || !r.user.equals(s(v, "usercode"))) {
            return fail("尚未签到，不能签退");
        }
        if ("2".equals(s(v, "statues"))) {
            return fail("已签退");
        }
        v.put("statues", "2");
        v.put("signout", now());
        v.put("message", r.p("message"));
        return map("code", "0", "statues", "2", "result", r.p("message").isEmpty() ? "签退成功" : "签退成功：" + r.p("message"));
    }

    /** Refused when the position is farther from the sign-in point than its range (0: any place). */
    private static Object signin(StandIn.Req r) {
        @SuppressWarnings("unchecked")
        Map<String, Object> p = (Map<String, Object>) seed().get("signPoint");
        int range = (int) Double.parseDouble(s(p, "signRang"));
        int d = metres(s(p, "lat"), s(p, "lng"), r.p("lat"), r.p("lng"));
        if (range > 0 && d > range) {
            return map("code", 500, "msg", "不在签到范围内（距签到点" + d + "米）");
        }
        list("signins").add(map("usercode", r.user, "creat_on", now(), "address", r.p("address"), "errormsg", "正常"));
        return map("code", 200, "msg", "签到成功");
    }

    /** The user's sign-in records of a day (date yyyy-MM-dd) or else of a month (month yyyy-MM). */
    private static Object getSignIn(StandIn.Req r) {
        String prefix = r.p("date").isEmpty() ? r.p("month") + "-" : r.p("date") + " ";
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : list("signins")) {
            if (r.user.equals(s(x, "usercode")) && s(x, "creat_on").startsWith(prefix)) {
                out.add(map("address", s(x, "address"), "errormsg", s(x, "errormsg"), "creat_on", s(x, "creat_on")));
            }
        }
        out.sort(Comparator.comparing(o -> s(o, "creat_on")));
        return map("code", 200, "data", out);
    }
}
