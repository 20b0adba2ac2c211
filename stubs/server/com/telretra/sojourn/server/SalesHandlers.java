/*
 * Part of the stand-in backend (see Backend): the sales clerk's (售楼员) customers — list, detail,
 * follow-up with the paid-visit confirmation —, follow-up reminders, overdue (超时) customers and
 * customer labels.
 */
package com.telretra.sojourn.server;

import com.telretra.sojourn.server.Backend.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.telretra.sojourn.server.Backend.fail;
import static com.telretra.sojourn.server.Backend.hasRole;
import static com.telretra.sojourn.server.Backend.list;
import static com.telretra.sojourn.server.Backend.strings;
import static com.telretra.sojourn.server.Backend.warn;

/**
 * Serves the sales clerk's customer endpoints from in-memory JSON held on the shared Backend:
 * register maps the sales-service and commissioner paths to handlers, and each handler resolves
 * the calling agent from the token and limits the customers by role through ProjectHandlers.
 * submit changes the customer object in place: it adds follow records and sets level, visited,
 * terminated and the reminder. For the first visit to a paid-visit project, submit stores a random
 * visitSign on the customer and throws resultCode 2, and goes ahead only when a later call sends
 * that same sign back. The overdue lists count whole days from the first follow record's
 * createTime up to b.today. Labels are kept as tag strings on every customer record with the
 * customerId and are checked against b.tagDefs on save.
 */
final class SalesHandlers {

    static final String SS = "/api/mobile/salesService/";
    static final String PCS = ProjectHandlers.PCS;
    /** Days without a follow-up after which a customer counts as overdue. */
    static final int OVERDUE_DAYS = 7;

    private SalesHandlers() {
    }

    static void register(Backend b) {
        b.route(SS + "getCustomerList/v2.json", SalesHandlers::customers);
        b.route(SS + "getCustomerList.json", SalesHandlers::customers);
        b.route(SS + "getProjectList.json", SalesHandlers::projects);
        b.route(SS + "getCustomerDetail/v2", r -> ProjectHandlers.detail(r, "sale", "teamLeader"));
        b.route(SS + "submitCustomerOperating/v2.json", SalesHandlers::submit);
        b.route(SS + "submitFollowRemind", SalesHandlers::remind);
        b.prefix("/api/mobile/agentService/getMyOutApply/search/", SalesHandlers::overdueProjects);
        b.prefix("/api/mobile/agentService/getMyOutApply/", SalesHandlers::overdue);
        b.route(PCS + "getProjectCommissionerCustomerTagsV2", SalesHandlers::labels);
        b.route(SS + "getSaleCustomerTagsV2", SalesHandlers::labels);
        b.route(PCS + "getProjectCommissionerCustomerGuideTags", SalesHandlers::guideLabels);
        b.route(SS + "getSaleCustomerGuideTagsV2", SalesHandlers::guideLabels);
        b.route(PCS + "saveProjectCommissionerCustomerTags", SalesHandlers::saveLabels);
        b.route(SS + "saveSaleCustomerTags", SalesHandlers::saveLabels);
    }

    /** Sales follow-up customers: the clerk's own, and for a team leader those assigned to a clerk in his projects. */
    static List<JSONObject> salesScope(Backend b, JSONObject me) {
        if (!hasRole(me, "sale") && !hasRole(me, "teamLeader")) {
            throw warn("很抱歉，您无售楼员权限");
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list(b.customers)) {
            if (ProjectHandlers.in(b, me, c, "sale")
                    || (ProjectHandlers.in(b, me, c, "teamLeader") && !c.optString("salesId").isEmpty())) {
                out.add(c);
            }
        }
        return out;
    }

    static Object customers(Req r) throws JSONException {
        JSONObject me = r.agent("token");
        return ProjectHandlers.rows(r.b, ProjectHandlers.filter(r.b, salesScope(r.b, me), r, me), r);
    }

    static Object projects(Req r) throws JSONException {
        JSONObject me = r.agent("token");
        List<JSONObject> scope = salesScope(r.b, me);
        List<JSONObject> projects = ProjectHandlers.projectsOf(r.b, me, "sale");
        for (JSONObject p : ProjectHandlers.projectsOf(r.b, me, "teamLeader")) {
            if (!projects.contains(p)) {
                projects.add(p);
            }
        }
        return ProjectHandlers.houseRows(me, projects, scope, true);
    }

    /**
     * A clerk's follow-up (followType 1 phone, 2 visit). The first visit of a project that pays for
     * visits needs a confirmation: resultCode 2 whose content is {"pay","content"} and whose title
     * is the sign the app sends back with the confirmed submit.
     */
    static Object submit(Req r) throws JSONException {
        Backend b = r.b;
        JSONObject me = r.agent("token");
        JSONObject c = b.customer0(r.need("applyId", "缺少客户编号"));
        if (c == null) {
            throw fail("客户不存在");
        }
        if (!ProjectHandlers.in(b, me, c, "sale") && !ProjectHandlers.in(b, me, c, "teamLeader")) {
            throw warn("很抱歉，您无权操作该客户");
        }
        String note = r.need("customerFollow", "跟进备注不能为空");
        String level = ProjectHandlers.level(r);
        String conclusion = r.p("followConclusion");
        boolean visit = "2".equals(r.p("followType"));
        if (c.optBoolean("terminated") && "1".equals(conclusion)) {
            throw fail("客户已终止，不能继续操作");
        }
        String remind = ProjectHandlers.remindTime(r);
        JSONObject p = b.project(c.optString("projectId"));
        if (visit && !c.optBoolean("visited") && !p.optString("visitPay").isEmpty()
                && (r.p("sign").isEmpty() || !r.p("sign").equals(c.optString("visitSign")))) {
            String sign = "V" + c.optString("applyId") + "-" + b.random.nextInt(1000000);
            c.put("visitSign", sign);
            throw new Backend.Fail(2, sign, new JSONObject().put("pay", p.optString("visitPay"))
                    .put("content", p.optString("visitPayNote")).toString(), "");
        }
        c.put("level", level);
        ProjectHandlers.addFollow(b, c, "follow", visit ? "上门跟进" : "电话跟进", note, me);
        if (visit && !c.optBoolean("visited")) {
            c.put("visited", true);
            c.remove("visitSign");
            ProjectHandlers.addFollow(b, c, "node", "客户上门", "客户到访售楼处", me);
        }
        if ("0".equals(conclusion) && !c.optBoolean("terminated")) {
            c.put("terminated", true);
            ProjectHandlers.addFollow(b, c, "node", "终止", "终止跟进", me);
        }
        ProjectHandlers.setRemind(c, r, remind);
        return new JSONObject().put("isChooseAll", labelsComplete(b, c) ? 1 : 0);
    }

    static Object remind(Req r) throws JSONException {
        JSONObject me = r.agent("token");
        JSONObject c = ProjectHandlers.mine(r, me);
        if (!r.has("isRemindTime")) {
            throw fail("缺少提醒开关");
        }
        ProjectHandlers.setRemind(c, r, ProjectHandlers.remindTime(r));
        return "";
    }

    // ---- overdue (超时) ----

    /** Open, unsigned customers of any of the agent's roles (normal projects) without a follow-up for OVERDUE_DAYS. */
    static List<JSONObject> overdueOf(Backend b, JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list(b.customers)) {
            if ((ProjectHandlers.in(b, me, c, "xmzy") || ProjectHandlers.in(b, me, c, "teamLeader")
                    || ProjectHandlers.in(b, me, c, "sale")) && Integer.parseInt(ProjectHandlers.status(c)) < 4
                    && interval(b, c) >= OVERDUE_DAYS) {
                out.add(c);
            }
        }
        return out;
    }

    /** Days since the day of the last follow-up (0 when it was today). */
    static int interval(Backend b, JSONObject c) {
        long last = Backend.parse(ProjectHandlers.follows(c).get(0).optString("createTime"));
        return (int) Math.max(0, Math.floorDiv(b.today - last + Backend.DAY - 1, Backend.DAY));
    }

    /** SalerOutTimeEntity rows: keyword, projectId, isMyFollowCustomer; orderType 0 longest first, 1 shortest first. */
    static Object overdue(Req r) throws JSONException {
        Backend b = r.b;
        JSONObject me = r.agent("token");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : overdueOf(b, me)) {
            if ((r.p("keyword").isEmpty() || c.optString("customerName").contains(r.p("keyword"))
                    || c.optString("customerTel").contains(r.p("keyword")))
                    && (r.p("projectId").isEmpty() || r.p("projectId").equals(c.optString("projectId")))
                    && (!"1".equals(r.p("isMyFollowCustomer")) || ProjectHandlers.followedBy(c, me.optString("agentId")))) {
                found.add(c);
            }
        }
        boolean asc = "1".equals(r.p("orderType"));
        found.sort((x, y) -> asc ? interval(b, x) - interval(b, y) : interval(b, y) - interval(b, x));
        JSONArray arr = new JSONArray();
        for (JSONObject c : Backend.page(found, r)) {
            boolean project = ProjectHandlers.in(b, me, c, "xmzy") || ProjectHandlers.in(b, me, c, "teamLeader");
            arr.put(ProjectHandlers.row(b, c).put("applyInterval", String.valueOf(interval(b, c)))
                    .put("projectAgent", project ? "1" : "0")
                    .put("projectSales", ProjectHandlers.in(b, me, c, "sale") ? "1" : "0"));
        }
        return new JSONObject().put("total", found.size()).put("list", arr);
    }

    /** TimeOutCustomerEntity per project with overdue customers: 7-14 days and 15 days or more. */
    static Object overdueProjects(Req r) throws JSONException {
        Backend b = r.b;
        JSONObject me = r.agent("token");
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> overdue = overdueOf(b, me);
        for (JSONObject p : list(b.projects)) {
            int seven = 0, fifteen = 0;
            for (JSONObject c : overdue) {
                if (c.optString("projectId").equals(p.optString("projectId"))) {
                    if (interval(b, c) >= 15) {
                        fifteen++;
                    } else {
                        seven++;
                    }
                }
            }
            if (seven + fifteen > 0) {
                rows.add(new JSONObject().put("projectId", p.optString("projectId")).put("projectName", p.optString("projectName"))
                        .put("sevenDay", String.valueOf(seven)).put("fifteenDay", String.valueOf(fifteen)));
            }
        }
        return new JSONArray(Backend.page(rows, r));
    }

    // ---- labels ----
    // A customer's tags are strings: an option of a single / multi choice label ("刚需"), or a
    // cascade label as "tagName:省#市#区".

    static JSONObject def(Backend b, String tagName) {
        return Backend.find(b.tagDefs, "tagName", tagName);
    }

    static List<String> tags(JSONObject c) {
        return strings(c.optJSONArray("tags"));
    }

    /** The picks of one label: options, or the cascade's parts. */
    static List<String> picks(JSONObject def, List<String> tags) {
        List<String> out = new ArrayList<>();
        for (String t : tags) {
            if (def.optInt("tagChoicType") == 3) {
                if (t.startsWith(def.optString("tagName") + ":")) {
                    for (String part : t.substring(t.indexOf(':') + 1).split("#")) {
                        out.add(part);
                    }
                }
            } else if (strings(def.optJSONArray("options")).contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** customerTags of the detail: the plain tags joined with "@". */
    static String plainTags(Backend b, JSONObject c) {
        List<String> out = new ArrayList<>();
        for (String t : tags(c)) {
            if (!t.contains(":")) {
                out.add(t);
            }
        }
        return String.join("@", out);
    }

    /** regionalCascadeLabel of the detail: the cascade picks, e.g. "广东省深圳市南山区". */
    static String regional(Backend b, JSONObject c) {
        List<String> out = new ArrayList<>();
        for (String t : tags(c)) {
            if (t.contains(":")) {
                out.add(t.substring(t.indexOf(':') + 1).replace("#", ""));
            }
        }
        return String.join("@", out);
    }

    static boolean labelsComplete(Backend b, JSONObject c) {
        for (JSONObject d : list(b.tagDefs)) {
            if (d.optBoolean("required") && picks(d, tags(c)).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** A cascade tree as the picker reads it: cascadeList is JSON text of the next level. */
    static JSONArray cascade(JSONArray tree) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject n : list(tree)) {
            out.put(new JSONObject().put("cascadeName", n.optString("cascadeName"))
                    .put("cascadeList", cascade(n.optJSONArray("cascadeList")).toString()));
        }
        return out;
    }

    /** CustomerLabelEntity: the list members are strings of JSON text. */
    static JSONObject label(JSONObject def, List<String> selected) throws JSONException {
        boolean cascade = def.optInt("tagChoicType") == 3;
        return new JSONObject().put("tagName", def.optString("tagName")).put("tagChoicType", def.optInt("tagChoicType"))
                .put("tagOption", (cascade ? cascade(def.getJSONArray("cascade")) : def.getJSONArray("options")).toString())
                .put("selectedTagOption", new JSONArray(selected).toString())
                .put("defaultSelectedTagOption", def.has("defaultSelected") ? def.getJSONArray("defaultSelected").toString() : "[]")
                .put("cascadeNum", def.optInt("cascadeNum")).put("isOpenAllShow", def.optInt("isOpenAllShow"))
                .put("isProjectCommissionerTag", 1);
    }

    static Object labels(Req r) throws JSONException {
        JSONObject c = ProjectHandlers.mine(r, r.agent("token"));
        JSONArray list = new JSONArray();
        for (JSONObject d : list(r.b.tagDefs)) {
            list.put(label(d, picks(d, tags(c))));
        }
        return new JSONObject().put("tagsContent", String.join("@", tags(c))).put("customerTagsList", list.toString());
    }

    /** The required labels still unpicked, after a follow-up answered isChooseAll 0. */
    static Object guideLabels(Req r) throws JSONException {
        JSONObject c = ProjectHandlers.mine(r, r.agent("token"));
        JSONArray list = new JSONArray();
        for (JSONObject d : list(r.b.tagDefs)) {
            if (d.optBoolean("required") && picks(d, tags(c)).isEmpty()) {
                list.put(label(d, new ArrayList<>()));
            }
        }
        return new JSONObject().put("tagsContent", String.join("@", tags(c))).put("customerTagsList", list.toString());
    }

    /** Replaces the customer's tags with customerTags ("a@b@区域:省#市#区"); every tag must be a label's option. */
    static Object saveLabels(Req r) throws JSONException {
        Backend b = r.b;
        JSONObject me = r.agent("token");
        String customerId = r.need("customerId", "缺少客户编号");
        List<JSONObject> targets = new ArrayList<>();
        for (JSONObject c : list(b.customers)) {
            if (customerId.equals(c.optString("customerId"))) {
                if (!ProjectHandlers.any(b, me, c)) {
                    throw warn("很抱歉，您无权操作该客户");
                }
                targets.add(c);
            }
        }
        if (targets.isEmpty()) {
            throw fail("客户不存在");
        }
        Set<String> tags = new LinkedHashSet<>();
        for (String t : r.p("customerTags").split("@")) {
            if (t.isEmpty()) {
                continue;
            }
            JSONObject d = t.contains(":") ? def(b, t.substring(0, t.indexOf(':'))) : null;
            if (t.contains(":")) {
                if (d == null || d.optInt("tagChoicType") != 3 || !onPath(d.getJSONArray("cascade"), t.substring(t.indexOf(':') + 1).split("#"), 0)) {
                    throw fail("标签不存在：" + t);
                }
            } else {
                boolean known = false;
                for (JSONObject def : list(b.tagDefs)) {
                    known |= strings(def.optJSONArray("options")).contains(t);
                }
                if (!known) {
                    throw fail("标签不存在：" + t);
                }
            }
            tags.add(t);
        }
        for (JSONObject d : list(b.tagDefs)) {
            if (d.optInt("tagChoicType") == 1 && picks(d, new ArrayList<>(tags)).size() > 1) {
                throw fail(d.optString("tagName") + "只能选择一个");
            }
        }
        for (JSONObject c : targets) {
            c.put("tags", new JSONArray(tags));
        }
        return "";
    }

    /** Whether the parts name a path in the tree (empty trailing parts, from a two-level pick, are allowed). */
    static boolean onPath(JSONArray tree, String[] parts, int i) {
        if (i >= parts.length || parts[i].isEmpty()) {
            return i > 0;
        }
        JSONObject n = Backend.find(tree, "cascadeName", parts[i]);
        return n != null && onPath(n.optJSONArray("cascadeList"), parts, i + 1);
    }
}
