/*
 * Part of the stand-in backend (see Backend): project customers of the channel manager (xmzy),
 * the team leader and the living (ljzy) / overseas (hwzy) commissioners — lists with their
 * filters, project and clerk lists, the detail, report and allocation, follow-ups, the masked
 * number — and deals. Also the customer model the other parts use.
 */
package com.telretra.sojourn.server;

import com.telretra.sojourn.server.Backend.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.telretra.sojourn.server.Backend.fail;
import static com.telretra.sojourn.server.Backend.hasRole;
import static com.telretra.sojourn.server.Backend.list;
import static com.telretra.sojourn.server.Backend.strings;
import static com.telretra.sojourn.server.Backend.warn;

final class ProjectHandlers {

    static final String PCS = "/api/mobile/projectCommissionerService/";
    /** Status codes of the list filter, "1".."6", and their names (customerPrjStatusName). */
    static final String[] STATUS = {"", "待处理", "未上门", "已上门", "已签约", "已结佣", "终止"};
    static final String[] ROLES = {"xmzy", "teamLeader", "ljzy", "hwzy", "sale"};

    private ProjectHandlers() {
    }

    static void register(Backend b) {
        b.route(PCS + "getCustomerList/v2", r -> customers(r, "xmzy"));
        // The older list (ProjectSaleserActivity) lets a team leader in too: his projects' customers.
        b.route(PCS + "getCustomerList.json", r -> customers(r, hasRole(r.agent("token"), "xmzy") ? "xmzy" : "teamLeader"));
        b.route(PCS + "getTeamLeaderCustomerList", r -> customers(r, "teamLeader"));
        b.route(PCS + "getLivingCommissionerCustomerList", r -> customers(r, "ljzy"));
        b.route(PCS + "getOverSeaCommissionerCustomerList", r -> customers(r, "hwzy"));
        b.route(PCS + "getProjectList.json", r -> houses(r, "xmzy"));
        b.route(PCS + "getTeamLeaderProjectList.json", r -> houses(r, "teamLeader"));
        b.route(PCS + "getOverseaLivingProjectList/living.json", r -> houses(r, "ljzy"));
        b.route(PCS + "getOverseaLivingProjectList/oversea.json", r -> houses(r, "hwzy"));
        b.route(PCS + "getAgentProjectList", r -> clerks(r, "xmzy"));
        b.route(PCS + "getTeamLeaderAgentProjectList.json", r -> clerks(r, "teamLeader"));
        b.route(PCS + "getCustomerDetail.json", r -> detail(r, "xmzy", "teamLeader"));
        b.route(PCS + "getTeamLeaderCustomerDetail.json", r -> detail(r, "teamLeader"));
        b.route(PCS + "getLivingCommissionerCustomerDetail", r -> detail(r, "ljzy"));
        b.route(PCS + "getOverSeaCommissionerCustomerDetail", r -> detail(r, "hwzy"));
        b.route(PCS + "submitCustomerOperating/v2.json", ProjectHandlers::submit);
        b.route(PCS + "submitOverseaLivingCustomer", ProjectHandlers::submitLiving);
        b.route("/api/mobile/agentService/v4/updateApplyCustomerPhone", ProjectHandlers::completePhone);
        b.route("/api/mobile/deal/getDealInformation/v2", ProjectHandlers::dealInfo);
        b.route("/api/mobile/deal/addOrUpdateDeal", ProjectHandlers::saveDeal);
    }

    // ---- the customer model ----

    /** Whether agent a handles customer c in role (and holds the role). */
    static boolean in(Backend b, JSONObject a, JSONObject c, String role) {
        if (!hasRole(a, role)) {
            return false;
        }
        JSONObject p = b.project(c.optString("projectId"));
        String kind = p.optString("kind");
        boolean commissioner = strings(p.optJSONArray("commissioners")).contains(a.optString("agentId"));
        switch (role) {
            case "xmzy":
                return kind.equals("normal") && commissioner;
            case "ljzy":
                return kind.equals("living") && commissioner;
            case "hwzy":
                return kind.equals("oversea") && commissioner;
            case "teamLeader":
                return kind.equals("normal") && p.optString("leaderId").equals(a.optString("agentId"));
            case "sale":
                return !a.optString("salesId").isEmpty() && a.optString("salesId").equals(c.optString("salesId"));
            default:
                return false;
        }
    }

    static boolean any(Backend b, JSONObject a, JSONObject c) {
        for (String role : ROLES) {
            if (in(b, a, c, role)) {
                return true;
            }
        }
        return false;
    }

    static List<JSONObject> scope(Backend b, JSONObject a, String role) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list(b.customers)) {
            if (in(b, a, c, role)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The customer an agent may handle in any role, or resultCode 0 / 2. */
    static JSONObject mine(Req r, JSONObject me) {
        JSONObject c = r.b.customer0(r.need("applyId", "缺少客户编号"));
        if (c == null) {
            throw fail("客户不存在");
        }
        if (!any(r.b, me, c)) {
            throw warn("很抱歉，您无权操作该客户");
        }
        return c;
    }

    /** The list filter's status; a rejected report ends the customer like 终止. */
    static String status(JSONObject c) {
        if (c.optBoolean("terminated") || "0".equals(c.optString("recordStatus"))) {
            return "6";
        }
        if (c.optJSONObject("deal") != null) {
            return c.optBoolean("settled") ? "5" : "4";
        }
        if (c.optBoolean("visited")) {
            return "3";
        }
        return "1".equals(c.optString("recordStatus")) && !c.optString("salesId").isEmpty() ? "2" : "1";
    }

    static String recordName(String recordStatus) {
        return "1".equals(recordStatus) ? "报备通过" : "0".equals(recordStatus) ? "报备不通过" : "未报备";
    }

    static String masked(String tel) {
        return tel.contains("*") || tel.length() < 11 ? tel : tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4);
    }

    /** A deal can be signed once the report passed and the customer visited, unless terminated. */
    static boolean canSign(JSONObject c) {
        return c.optJSONObject("deal") != null
                || (!c.optBoolean("terminated") && "1".equals(c.optString("recordStatus")) && c.optBoolean("visited"));
    }

    /** Follow entries, newest first. */
    static List<JSONObject> follows(JSONObject c) {
        List<JSONObject> out = list(c.optJSONArray("follows"));
        java.util.Collections.reverse(out);
        out.sort((x, y) -> y.optString("createTime").compareTo(x.optString("createTime")));
        return out;
    }

    static boolean followedBy(JSONObject c, String agentId) throws JSONException {
        for (JSONObject f : list(c.getJSONArray("follows"))) {
            if (f.optString("createUser").equals(agentId)) {
                return true;
            }
        }
        return false;
    }

    static void addFollow(Backend b, JSONObject c, String category, String type, String content, JSONObject by) throws JSONException {
        c.getJSONArray("follows").put(new JSONObject().put("followId", b.newId("F")).put("followCategory", category)
                .put("followType", type).put("content", content).put("createTime", b.now())
                .put("createUser", by.optString("agentId")).put("createUserName", by.optString("agentName")));
    }

    /**
     * A list row: the fields of ProjectSalerEntity / HouseSalerEntity / SalerOutTimeEntity. Its
     * "status" is the application's state as the older list reads it: 0 未报备, 1 跟进中, 2 终止.
     */
    static JSONObject row(Backend b, JSONObject c) throws JSONException {
        JSONObject p = b.project(c.optString("projectId"));
        JSONObject rep = c.getJSONObject("reporter");
        JSONObject clerk = b.clerk(c.optString("salesId"));
        String st = status(c);
        String rs = c.optString("recordStatus");
        List<JSONObject> fl = follows(c);
        String level = c.optString("level");
        return new JSONObject().put("applyId", c.optString("applyId")).put("customerId", c.optString("customerId"))
                .put("projectId", p.optString("projectId")).put("projectName", p.optString("projectName"))
                .put("projectCityName", p.optString("cityName"))
                .put("customerName", c.optString("customerName")).put("customerTel", c.optString("customerTel"))
                .put("customerSecurityTel", masked(c.optString("customerTel")))
                .put("level", level).put("levelName", "a".equals(level) ? "紧急" : "b".equals(level) ? "重要" : "普通")
                .put("status", st.equals("6") ? "2" : "2".equals(rs) ? "0" : "1")
                .put("customerPrjStatusName", STATUS[Integer.parseInt(st)])
                .put("propertyDeveloperRecordStatus", rs).put("propertyDeveloperRecordStatusName", recordName(rs))
                .put("salesId", c.optString("salesId")).put("salesName", clerk == null ? "" : clerk.optString("salesName"))
                .put("agentId", rep.optString("agentId")).put("agentName", rep.optString("agentName"))
                .put("agentTel", rep.optString("agentTel")).put("sellerName", rep.optString("sellerName"))
                .put("createTimeStr", c.optString("createTime"))
                .put("customerVisitStatus", c.optBoolean("visited") ? "1" : "0")
                .put("transcationStatus", c.optJSONObject("deal") != null ? "1" : "0")
                .put("latestFollow", fl.isEmpty() ? "" : fl.get(0).optString("content"))
                .put("customerTags", SalesHandlers.plainTags(b, c)).put("regionalCascadeLabel", SalesHandlers.regional(b, c))
                .put("remindTime", c.optString("remindTime")).put("isRemindTime", c.optBoolean("isRemindTime"))
                .put("isDeal", canSign(c) ? "1" : "0");
    }

    /** The detail: a row plus followList, dealPrompts, contactCommissionerList and the project's salesList. */
    static JSONObject detailJson(Req r, JSONObject c, JSONObject me) throws JSONException {
        Backend b = r.b;
        JSONObject o = row(b, c);
        JSONArray fl = new JSONArray();
        for (JSONObject f : follows(c)) {
            fl.put(new JSONObject().put("followId", f.optString("followId")).put("applyId", c.optString("applyId"))
                    .put("followType", f.optString("followType")).put("content", f.optString("content"))
                    .put("createTimeStr", f.optString("createTime")).put("createTime", f.optString("createTime"))
                    .put("createUser", f.optString("createUser")).put("createUserName", f.optString("createUserName"))
                    .put("iconType", f.optString("followCategory")).put("isDelete", "0")
                    .put("permission", f.optString("createUser").equals(me.optString("agentId")) ? "1" : "0")
                    .put("followCategory", f.optString("followCategory")).put("fromSys", "app"));
        }
        o.put("followList", fl);
        // Why signing is not open yet: each condition, green when met, red when not.
        JSONArray prompts = new JSONArray();
        if (!canSign(c)) {
            boolean passed = "1".equals(c.optString("recordStatus"));
            prompt(r, prompts, passed, passed ? "报备已通过" : "0".equals(c.optString("recordStatus")) ? "报备未通过" : "报备尚未通过");
            prompt(r, prompts, c.optBoolean("visited"), c.optBoolean("visited") ? "客户已上门" : "客户尚未上门");
            prompt(r, prompts, !c.optBoolean("terminated"), c.optBoolean("terminated") ? "客户已终止" : "客户跟进中");
        }
        o.put("dealPrompts", prompts);
        JSONObject p = b.project(c.optString("projectId"));
        JSONArray contacts = new JSONArray();
        for (String id : strings(p.optJSONArray("commissioners"))) {
            JSONObject a = b.agentById(id);
            if (a != null && !id.equals(me.optString("agentId"))) {
                contacts.put(new JSONObject().put("saleTel", a.optString("agentTel")).put("saleName", a.optString("agentName"))
                        .put("agentAvatar", "").put("agentUid", a.optString("agentUid")));
            }
        }
        o.put("contactCommissionerList", contacts);
        o.put("salesList", clerksOf(b, p.optString("projectId")));
        return o;
    }

    private static void prompt(Req r, JSONArray into, boolean done, String title) throws JSONException {
        into.put(new JSONObject().put("title", title).put("color", done ? "43A047" : "E53935")
                .put("image", r.abs(done ? "/img/icon/done.png" : "/img/icon/todo.png")));
    }

    static JSONArray clerksOf(Backend b, String projectId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject k : list(b.clerks)) {
            if (strings(k.optJSONArray("projectIds")).contains(projectId)) {
                out.put(new JSONObject().put("salesId", k.optString("salesId")).put("salesName", k.optString("salesName")));
            }
        }
        return out;
    }

    /** The projects an agent works on in role (the list filter's projects). */
    static List<JSONObject> projectsOf(Backend b, JSONObject a, String role) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject clerk = b.clerk(a.optString("salesId"));
        for (JSONObject p : list(b.projects)) {
            String kind = p.optString("kind");
            boolean commissioner = strings(p.optJSONArray("commissioners")).contains(a.optString("agentId"));
            boolean ok;
            switch (role) {
                case "xmzy":
                    ok = kind.equals("normal") && commissioner;
                    break;
                case "ljzy":
                    ok = kind.equals("living") && commissioner;
                    break;
                case "hwzy":
                    ok = kind.equals("oversea") && commissioner;
                    break;
                case "teamLeader":
                    ok = kind.equals("normal") && p.optString("leaderId").equals(a.optString("agentId"));
                    break;
                default:
                    ok = clerk != null && strings(clerk.optJSONArray("projectIds")).contains(p.optString("projectId"));
            }
            if (ok && hasRole(a, role)) {
                out.add(p);
            }
        }
        return out;
    }

    /** Filters by every list parameter the app sends; newest first. */
    static List<JSONObject> filter(Backend b, List<JSONObject> in, Req r, JSONObject me) throws JSONException {
        String kw = r.p("keyword");
        String projectId = r.p("projectId");
        String level = r.p("level");
        String status = r.p("status");
        String salesId = r.p("agentId");
        int days = r.num("days", 0);
        long start = Backend.parse(r.p("startTime"));
        long end = Backend.parse(r.p("endTime"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : in) {
            long created = Backend.parse(c.optString("createTime"));
            boolean open = !"6".equals(status(c));
            if ((!kw.isEmpty() && !c.optString("customerName").contains(kw) && !c.optString("customerTel").contains(kw))
                    || (!projectId.isEmpty() && !projectId.equals(c.optString("projectId")))
                    || (!level.isEmpty() && !level.equals(c.optString("level")))
                    || (!status.isEmpty() && !status.equals(status(c)))
                    || (!salesId.isEmpty() && !salesId.equals(c.optString("salesId")))
                    || (days > 0 && created < b.today - days * Backend.DAY)
                    || (start >= 0 && created < start)
                    || (end >= 0 && created >= end + Backend.DAY)
                    || ("1".equals(r.p("noFiling")) && !(open && "2".equals(c.optString("recordStatus"))))
                    || ("1".equals(r.p("noAllot")) && !(open && c.optString("salesId").isEmpty()))
                    || ("1".equals(r.p("isMyFollowCustomer")) && !followedBy(c, me.optString("agentId")))
                    || ("1".equals(r.p("noFllow")) && followedBy(c, me.optString("agentId")))) {
                continue;
            }
            out.add(c);
        }
        out.sort((x, y) -> y.optString("createTime").compareTo(x.optString("createTime")));
        return out;
    }

    /** {"total", "list", "customerTotalTitle"} of one page. */
    static JSONObject rows(Backend b, List<JSONObject> found, Req r) throws JSONException {
        JSONArray arr = new JSONArray();
        int pending = 0;
        for (JSONObject c : found) {
            pending += "1".equals(status(c)) ? 1 : 0;
        }
        for (JSONObject c : Backend.page(found, r)) {
            arr.put(row(b, c));
        }
        return new JSONObject().put("total", found.size()).put("list", arr)
                .put("customerTotalTitle", "共" + found.size() + "批客户" + (pending > 0 ? "，其中待处理" + pending + "批" : ""));
    }

    // ---- handlers ----

    static Object customers(Req r, String role) throws JSONException {
        JSONObject me = r.agent("token");
        if (!hasRole(me, role)) {
            throw warn("很抱歉，您无此权限");
        }
        return rows(r.b, filter(r.b, scope(r.b, me, role), r, me), r);
    }

    static Object houses(Req r, String role) throws JSONException {
        JSONObject me = r.agent("token");
        if (!hasRole(me, role)) {
            throw warn("很抱歉，您无此权限");
        }
        return houseRows(me, projectsOf(r.b, me, role), scope(r.b, me, role), false);
    }

    /** HouseEntity per project: 未报备 / 未分配 counts (for sales noFilingCount is 未跟进) and all. */
    static JSONArray houseRows(JSONObject me, List<JSONObject> projects, List<JSONObject> scope, boolean sales) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : projects) {
            int all = 0, noFiling = 0, noAllot = 0;
            for (JSONObject c : scope) {
                if (!c.optString("projectId").equals(p.optString("projectId"))) {
                    continue;
                }
                boolean open = !"6".equals(status(c));
                all++;
                if (sales) {
                    noFiling += open && !followedBy(c, me.optString("agentId")) ? 1 : 0;
                } else {
                    noFiling += open && "2".equals(c.optString("recordStatus")) ? 1 : 0;
                    noAllot += open && c.optString("salesId").isEmpty() ? 1 : 0;
                }
            }
            out.put(new JSONObject().put("projectId", p.optString("projectId")).put("projectName", p.optString("projectName"))
                    .put("noFilingCount", String.valueOf(noFiling)).put("noAllotCount", String.valueOf(noAllot))
                    .put("allCount", String.valueOf(all)));
        }
        return out;
    }

    /** The clerks (售楼员) of the agent's projects, or of projectId. */
    static Object clerks(Req r, String role) throws JSONException {
        JSONObject me = r.agent("token");
        if (!hasRole(me, role)) {
            throw warn("很抱歉，您无此权限");
        }
        JSONArray out = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject p : projectsOf(r.b, me, role)) {
            if (!r.p("projectId").isEmpty() && !r.p("projectId").equals(p.optString("projectId"))) {
                continue;
            }
            JSONArray ks = clerksOf(r.b, p.optString("projectId"));
            for (int i = 0; i < ks.length(); i++) {
                if (!seen.contains(ks.getJSONObject(i).optString("salesId"))) {
                    seen.add(ks.getJSONObject(i).optString("salesId"));
                    out.put(ks.getJSONObject(i));
                }
            }
        }
        return out;
    }

    static Object detail(Req r, String... roles) throws JSONException {
        JSONObject me = r.agent("token");
        JSONObject c = r.b.customer0(r.need("applyId", "缺少客户编号"));
        if (c == null) {
            throw fail("客户不存在");
        }
        for (String role : roles) {
            if (in(r.b, me, c, role)) {
                return detailJson(r, c, me);
            }
        }
        throw warn("很抱歉，您无权查看该客户");
    }

    /** The reminder of a submit: null when off, else the checked "yyyy-MM-dd HH:mm". */
    static String remindTime(Req r) {
        if (!"1".equals(r.p("isRemindTime"))) {
            return null;
        }
        if (r.p("remindTime").length() != 16 || Backend.parse(r.p("remindTime")) < 0) {
            throw fail("提醒时间格式不正确");
        }
        return r.p("remindTime");
    }

    static void setRemind(JSONObject c, Req r, String time) throws JSONException {
        if (r.has("isRemindTime")) {
            c.put("isRemindTime", time != null);
            if (time != null) {
                c.put("remindTime", time);
            }
        }
    }

    static String level(Req r) {
        String level = r.need("level", "请选择客户等级");
        if (!level.matches("[abc]")) {
            throw fail("客户等级不正确");
        }
        return level;
    }

    /**
     * 报备分配 and 验客跟进 of a project customer: level, report result (0 not passed, 1 passed,
     * 2 undecided), clerk, note, continue / end, reminder. Answers {"isChooseAll": 1 when the
     * required labels are complete, else 0}.
     */
    static Object submit(Req r) throws JSONException {
        Backend b = r.b;
        JSONObject me = r.agent("token");
        JSONObject c = b.customer0(r.need("applyId", "缺少客户编号"));
        if (c == null) {
            throw fail("客户不存在");
        }
        boolean leader = "teamLeader".equals(r.p("roleName"));
        if (!(leader ? in(b, me, c, "teamLeader") : in(b, me, c, "xmzy") || in(b, me, c, "teamLeader"))) {
            throw warn("很抱歉，您无权操作该客户");
        }
        String level = level(r);
        String note = r.p("customerFollow");
        String conclusion = r.p("followConclusion");
        String record = r.p("propertyDeveloperRecordStatus");
        String oldRecord = c.optString("recordStatus");
        if (!record.isEmpty() && !record.matches("[012]")) {
            throw fail("报备状态不正确");
        }
        boolean decide = record.matches("[01]") && !record.equals(oldRecord);
        if (decide && !"2".equals(oldRecord)) {
            throw fail("报备结果已确定，不能修改");
        }
        String newRecord = decide ? record : oldRecord;
        String salesId = r.has("salesId") ? r.p("salesId") : c.optString("salesId");
        boolean assign = !salesId.equals(c.optString("salesId"));
        if (assign && !salesId.isEmpty()) {
            JSONObject k = b.clerk(salesId);
            if (k == null || !strings(k.optJSONArray("projectIds")).contains(c.optString("projectId"))) {
                throw fail("售楼员不存在");
            }
            if (!"1".equals(newRecord)) {
                throw fail("报备通过后才能分配售楼员");
            }
        }
        if (c.optBoolean("terminated") && ("1".equals(conclusion) || decide || assign)) {
            throw fail("客户已终止，不能继续操作");
        }
        String remind = remindTime(r);
        // checked: now change
        c.put("level", level);
        if (decide) {
            c.put("recordStatus", record);
            addFollow(b, c, "node", recordName(record), "项目专员" + me.optString("agentName") + "确认报备结果", me);
        }
        if (assign) {
            c.put("salesId", salesId);
            addFollow(b, c, "node", "分配售楼员", salesId.isEmpty() ? "取消分配售楼员" : "分配售楼员：" + b.clerk(salesId).optString("salesName"), me);
        }
        if (!note.isEmpty()) {
            addFollow(b, c, "follow", "验客跟进", note, me);
        }
        if ("0".equals(conclusion) && !c.optBoolean("terminated")) {
            c.put("terminated", true);
            addFollow(b, c, "node", "终止", "终止跟进", me);
        }
        setRemind(c, r, remind);
        return new JSONObject().put("isChooseAll", SalesHandlers.labelsComplete(b, c) ? 1 : 0);
    }

    /** Follow-up of a living (roleName ljzy) or overseas (hwzy) customer. */
    static Object submitLiving(Req r) throws JSONException {
        Backend b = r.b;
        JSONObject me = r.agent("token");
        JSONObject c = b.customer0(r.need("applyId", "缺少客户编号"));
        if (c == null) {
            throw fail("客户不存在");
        }
        String role = r.p("roleName");
        if (!(role.equals("ljzy") || role.equals("hwzy")) || !in(b, me, c, role)) {
            throw warn("很抱歉，您无权操作该客户");
        }
        String note = r.need("customerFollow", "跟进备注不能为空");
        String level = level(r);
        String conclusion = r.p("followConclusion");
        if (c.optBoolean("terminated") && "1".equals(conclusion)) {
            throw fail("客户已终止，不能继续操作");
        }
        c.put("level", level);
        addFollow(b, c, "follow", role.equals("ljzy") ? "旅居跟进" : "海外跟进", note, me);
        if ("0".equals(conclusion) && !c.optBoolean("terminated")) {
            c.put("terminated", true);
            addFollow(b, c, "node", "终止", "终止跟进", me);
        }
        return new JSONObject().put("isChooseAll", 1);
    }

    /** Completes a masked number ("138****5678"): the digits sent must agree with the shown ones. */
    static Object completePhone(Req r) throws JSONException {
        JSONObject me = r.agent("token");
        JSONObject c = mine(r, me);
        String phone = r.need("phone", "请补全号码");
        String old = c.optString("customerTel");
        if (!old.contains("*")) {
            throw fail("客户号码已完整，无需补全");
        }
        if (!phone.matches("\\d{11}") || phone.length() != old.length()) {
            throw fail("请输入11位手机号码");
        }
        for (int i = 0; i < old.length(); i++) {
            if (old.charAt(i) != '*' && old.charAt(i) != phone.charAt(i)) {
                throw fail("号码与客户号码不符");
            }
        }
        c.put("customerTel", phone);
        addFollow(r.b, c, "node", "补全号码", "补全客户号码", me);
        return "";
    }

    // ---- deals ----

    static String v(JSONObject d, String key, String def) {
        return d == null || !d.has(key) ? def : d.optString(key);
    }

    /** DealEntity: the saved deal, or the blank one a first signing starts from (dealId ""). */
    static JSONObject dealJson(Backend b, JSONObject c, JSONObject d) throws JSONException {
        JSONObject p = b.project(c.optString("projectId"));
        JSONObject rep = c.getJSONObject("reporter");
        return new JSONObject().put("dealId", v(d, "dealId", "")).put("applyId", c.optString("applyId")).put("dealType", "1")
                .put("dealNo", v(d, "dealNo", "")).put("xflbId", p.optString("xflbId")).put("xflbName", p.optString("xflbName"))
                .put("houseTypeId", v(d, "houseTypeId", "")).put("houseTypeName", v(d, "houseTypeName", ""))
                .put("roomNoStr", v(d, "roomNoStr", "")).put("isDeal", d == null ? "0" : "1").put("isCancel", "0")
                .put("isAccount", c.optBoolean("settled") ? "1" : "0").put("isAccountTime", "")
                .put("status", d == null ? "0" : "1").put("channelType", v(d, "channelType", "0".equals(p.optString("isRemote")) ? "0" : "1"))
                .put("createUser", v(d, "createUser", "")).put("createUserName", v(d, "createUserName", ""))
                .put("createTime", v(d, "createTime", "")).put("signTimeStr", v(d, "signTime", ""))
                .put("roomPriceTotal", v(d, "roomPriceTotal", "")).put("paymentMethod", v(d, "paymentMethod", ""))
                .put("paymentType", "").put("paymentRemark", "").put("payAmount", "")
                .put("commissionRate", v(d, "commissionRate", "")).put("commissionRatePrice", v(d, "commissionRatePrice", ""))
                .put("commissionPrice", v(d, "commissionPrice", "")).put("remark", v(d, "remark", "")).put("xflbOver", "0")
                .put("customerMobile", v(d, "customerMobile", c.optString("customerTel")))
                .put("customerName", v(d, "customerName", c.optString("customerName"))).put("dealPic", v(d, "dealPic", ""))
                .put("introducerPhone", rep.optString("agentTel")).put("introducerName", rep.optString("agentName"))
                .put("sellerName", rep.optString("sellerName")).put("agentType", "1").put("isOverseas", p.optString("isOverseas"))
                .put("sellerId", "").put("isRemote", p.optString("isRemote")).put("estateName", v(d, "estateName", p.optString("projectName")))
                .put("squareBuilding", v(d, "squareBuilding", "")).put("isFreezing", d != null && d.optBoolean("isFreezing"));
    }

    /** SignDetailEntity: every member a string of JSON text. */
    static Object dealInfo(Req r) throws JSONException {
        Backend b = r.b;
        JSONObject me = r.agent("token");
        JSONObject c = mine(r, me);
        JSONObject d = c.optJSONObject("deal");
        if (!canSign(c)) {
            throw fail("客户尚未满足签约条件");
        }
        JSONObject p = b.project(c.optString("projectId"));
        return new JSONObject().put("deal", dealJson(b, c, d).toString())
                .put("houseTypes", p.getJSONArray("houseTypes").toString())
                .put("paymentMethods", p.getJSONArray("paymentMethods").toString())
                .put("commissionSeller", d != null && d.has("commissionSeller") ? d.getJSONArray("commissionSeller").toString() : "[]")
                .put("commissionUnion", d != null && d.has("commissionUnion") ? d.getJSONArray("commissionUnion").toString() : "[]");
    }

    /** Signs (or corrects) a deal; new photos come as multipart parts file1..fileN. */
    static Object saveDeal(Req r) throws JSONException {
        Backend b = r.b;
        JSONObject me = r.agent("token");
        JSONObject c = mine(r, me);
        JSONObject old = c.optJSONObject("deal");
        if (!canSign(c)) {
            throw fail("客户尚未满足签约条件");
        }
        if (old != null && old.optBoolean("isFreezing")) {
            throw fail("该签约已冻结，不能修改");
        }
        String[][] need = {{"roomNoStr", "请填写房号"}, {"houseTypeId", "请选择户型"}, {"squareBuilding", "请填写面积"},
                {"roomPriceTotal", "请填写成交总价"}, {"signTime", "请选择签约日期"}, {"customerName", "请填写业主姓名"},
                {"customerMobile", "请填写业主电话"}, {"commissionRate", "请填写佣金比例"}, {"commissionPrice", "请填写佣金总额"},
                {"paymentMethod", "请选择付款方式"}};
        for (String[] n : need) {
            r.need(n[0], n[1]);
        }
        if (r.p("customerMobile").contains("*")) {
            throw fail("请补全手机号码后提交");
        }
        if (!r.p("customerMobile").matches("\\d{8,11}")) {
            throw fail("手机号码格式不正确");
        }
        JSONObject p = b.project(c.optString("projectId"));
        JSONObject type = Backend.find(p.getJSONArray("houseTypes"), "houseTypeId", r.p("houseTypeId"));
        if (type == null) {
            throw fail("户型不存在");
        }
        if (!strings(p.getJSONArray("paymentMethods")).contains(r.p("paymentMethod"))) {
            throw fail("付款方式不存在");
        }
        for (String key : new String[]{"squareBuilding", "roomPriceTotal", "commissionRate", "commissionPrice", "commissionRatePrice"}) {
            try {
                if (!r.p(key).isEmpty() && Double.parseDouble(r.p(key)) < 0) {
                    throw fail("请填写正确的金额和面积");
                }
            } catch (NumberFormatException e) {
                throw fail("请填写正确的金额和面积");
            }
        }
        if (r.p("signTime").length() != 10 || Backend.parse(r.p("signTime")) < 0) {
            throw fail("签约日期格式不正确");
        }
        List<String> pics = new ArrayList<>();
        List<String> had = java.util.Arrays.asList(v(old, "dealPic", "").split("#"));
        for (String pic : r.p("dealPic").split("#")) {
            if (!pic.isEmpty() && had.contains(pic)) {
                pics.add(pic);
            }
        }
        if (pics.size() + r.files.size() > 5) {
            throw fail("最多上传5张图片");
        }
        String dealId = v(old, "dealId", b.newId("D"));
        for (byte[] file : r.files.values()) {
            String path = "/img/deal/" + dealId + "_" + b.newId("") + ".jpg";
            b.images.put(path, file);
            pics.add(path);
        }
        JSONObject d = new JSONObject().put("dealId", dealId)
                .put("dealNo", v(old, "dealNo", "QY" + Calendar.getInstance().get(Calendar.YEAR) + b.newId("")))
                .put("houseTypeId", r.p("houseTypeId")).put("houseTypeName", type.optString("houseTypeName"))
                .put("estateName", r.p("estateName").isEmpty() ? p.optString("projectName") : r.p("estateName"))
                .put("roomNoStr", r.p("roomNoStr")).put("squareBuilding", r.p("squareBuilding"))
                .put("roomPriceTotal", r.p("roomPriceTotal")).put("signTime", r.p("signTime"))
                .put("customerName", r.p("customerName")).put("customerMobile", r.p("customerMobile"))
                .put("paymentMethod", r.p("paymentMethod")).put("commissionRate", r.p("commissionRate"))
                .put("commissionRatePrice", r.p("commissionRatePrice")).put("commissionPrice", r.p("commissionPrice"))
                .put("remark", r.p("remark")).put("channelType", "1".equals(r.p("channelType")) ? "1" : "0")
                .put("dealPic", String.join("#", pics)).put("isFreezing", false)
                .put("createUser", v(old, "createUser", me.optString("agentId")))
                .put("createUserName", v(old, "createUserName", me.optString("agentName")))
                .put("createTime", v(old, "createTime", b.now()));
        c.put("deal", d);
        addFollow(b, c, "node", old == null ? "签约" : "修改签约", "房号" + r.p("roomNoStr") + "，成交总价" + r.p("roomPriceTotal") + "元", me);
        return "";
    }
}
