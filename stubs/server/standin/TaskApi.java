package standin;

import static standin.State.map;
import static standin.State.s;

import java.util.HashMap;
import java.util.Map;

/**
 * Task and maintenance server endpoints (Global.RWIP, RWIP2): zsylLogin hands out the token that the
 * other endpoints take as their token parameter; success is code 0.
 */
final class TaskApi {
    private TaskApi() {
    }

    static Map<String, StandIn.Api> routes() {
        Map<String, StandIn.Api> m = new HashMap<>();
        m.put("/api/user/zsylLogin", TaskApi::zsylLogin);
        RearApi.add(m);
        TaskInfoApi.add(m);
        TaskAuditApi.add(m);
        return m;
    }

    /** The usercode behind the request's token, or null (for endpoints that need one). */
    static String tokenUser(StandIn.Req r) {
        return StandIn.st.tokens.get(r.p("token"));
    }

    /** usercode = the employee code (or usercode); the task server's numeric user id is the usercode. */
    private static Object zsylLogin(StandIn.Req r) {
        State st = StandIn.st;
        Map<String, Object> u = st.user(r.p("usercode"));
        if (u == null || Boolean.TRUE.equals(u.get("disabled"))) {
            return map("code", 500, "message", u == null ? "用户不存在" : "该用户已停用");
        }
        String uc = s(u, "usercode");
        return map("code", 0, "message", "success", "data", map("token", st.newToken(uc), "id", Integer.parseInt(uc),
            "username", s(u, "code"), "deptId", s(u, "pk_dept"), "mobile", s(u, "mobile"), "realname", s(u, "name")));
    }
}
