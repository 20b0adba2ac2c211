/*
 * Part of the stand-in backend (see Backend): login (password or SMS code), password reset,
 * roles, profile, the message centre and its unread count, test pushes, WeChat bindings and
 * follow-up templates.
 */
package com.telretra.sojourn.server;

import com.telretra.sojourn.server.Backend.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.telretra.sojourn.server.Backend.fail;
import static com.telretra.sojourn.server.Backend.list;

/**
 * Routes each backend path to a handler through Backend.route. Each handler reads its parameters
 * from the Req and rejects bad input by throwing the exception that fail builds. Handlers read and
 * change the Backend's shared JSON state: agents found by phone number, SMS codes keyed by phone
 * number, messages, pushes, WeChat bindings and follow-up templates. A login or SMS login stores a
 * fresh token on the agent. Later calls find their agent through that token, so the agent must
 * sign in before using any token-based route.
 */
final class AccountHandlers {

    static final String ACC = "/api/mobile/accountService/";
    static final String AGENT = "/api/mobile/agentService/";
    static final String TPL = "/api/mobile/followTemplateService/";

    private AccountHandlers() {
    }

    static void register(Backend b) {
        b.route(ACC + "checkLogin", AccountHandlers::login);
        b.route(ACC + "checkSmsLogin", AccountHandlers::smsLogin);
        b.route(ACC + "resetPasswordFirstStep", AccountHandlers::sendCode);
        b.route("/account.do?command=verificationSMSCodeV24", AccountHandlers::checkCode);
        b.route("/password.do?command=resetPasswordThirdStep", AccountHandlers::resetPassword);
        b.route(ACC + "updateAgentLoginPassword", AccountHandlers::updatePassword);
        b.route("/api/mobile/userRolesService/getUserRolesV2", r -> new JSONObject().put("userRoles", r.agent("token").getJSONArray("roles")));
        b.route(AGENT + "v5/updateAgentInfoAll", AccountHandlers::updateInfo);
        b.route("/interface.do?command=getPushNotificationsList", AccountHandlers::messages);
        b.route("/interface.do?command=getUnReadPushNotificationsCount", AccountHandlers::unread);
        b.route("/api/mobile/verificationPush/verificationXfkAppPush", AccountHandlers::testPush);
        b.route("/api/mobile/verificationPush/verificationXfkWxPush", AccountHandlers::testWeChatPush);
        b.route(AGENT + "judgementBindingWxXfk", AccountHandlers::bindingStatus);
        b.route(AGENT + "getBindingAllWxList", AccountHandlers::bindings);
        b.route(AGENT + "untyingWx", AccountHandlers::unbind);
        b.route(TPL + "getMySelfFollowTemplate.json", r -> own(r.b, r.agent("token")));
        b.route(TPL + "getMySelfAndPublicFollowTemplate.json", AccountHandlers::templates);
        b.route(TPL + "addOrUpdateFollowTemplate.json", AccountHandlers::saveTemplate);
        b.route(TPL + "deleteFollowTemplate.json", AccountHandlers::deleteTemplates);
        b.route(TPL + "moveSortFollowTemplate.json", AccountHandlers::sortTemplates);
    }

    // ---- account ----

    /** AgentEntity, every field a string; the password is echoed back for the app's auto-login. */
    static JSONObject agentJson(JSONObject a) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"agentId", "agentUid", "agentName", "agentRealName", "agentTel", "sellerId", "sellerNo",
                "sellerShortName", "agentSex", "agentIdCard", "newLoginTime"}) {
            o.put(k, a.optString(k));
        }
        return o.put("agentLoginPassword", a.optString("password")).put("agentToken", a.optString("token"))
                .put("rolesType", String.join(",", Backend.strings(a.getJSONArray("roles"))));
    }

    /** Every login issues a new token; the old one then answers "login again". */
    static JSONObject signIn(Backend b, JSONObject a) throws JSONException {
        a.put("token", UUID.randomUUID().toString().replace("-", ""));
        a.put("newLoginTime", b.now());
        return agentJson(a);
    }

    static Object login(Req r) throws JSONException {
        String tel = r.need("agentTel", "手机或密码不能为空");
        String password = r.need("agentLoginPassword", "手机或密码不能为空");
        JSONObject a = r.b.agentByTel(tel);
        if (a == null || !password.equals(a.optString("password"))) {
            throw fail("手机号或密码错误");
        }
        return signIn(r.b, a);
    }

    static Object smsLogin(Req r) throws JSONException {
        String tel = r.need("agentTel", "请输入手机号");
        JSONObject a = agentWithCode(r, tel);
        r.b.smsCodes.remove(tel);
        return signIn(r.b, a);
    }

    /** The code check shared by SMS login and the reset steps. */
    static JSONObject agentWithCode(Req r, String tel) throws JSONException {
        String code = r.need("verifyCode", "请输入验证码");
        JSONObject a = r.b.agentByTel(tel);
        if (a == null) {
            throw fail("该手机号未注册");
        }
        if (!code.equals(r.b.smsCodes.get(tel))) {
            throw fail("验证码错误或已失效");
        }
        return a;
    }

    /** Sends a 4-digit SMS code (login by SMS and reset step 1 share it). */
    static Object sendCode(Req r) throws JSONException {
        String tel = r.need("agentTel", "手机号不能为空");
        if (r.b.agentByTel(tel) == null) {
            throw fail("该手机号未注册");
        }
        r.b.sendSms(tel);
        return "";
    }

    static Object checkCode(Req r) throws JSONException {
        agentWithCode(r, r.need("agentTel", "手机号不能为空"));
        return "";
    }

    static String newPassword(Req r, String key) throws JSONException {
        String password = r.need(key, "请输入您的新密码");
        if (password.length() < 6 || password.length() > 16) {
            throw fail("密码长度应为6-16位");
        }
        return password;
    }

    static Object resetPassword(Req r) throws JSONException {
        String tel = r.need("agentTel", "手机号不能为空");
        JSONObject a = agentWithCode(r, tel);
        String password = newPassword(r, "newPassword");
        if (!password.equals(r.p("verifyPassword"))) {
            throw fail("两次输入的密码不一致");
        }
        a.put("password", password);
        r.b.smsCodes.remove(tel);
        return "";
    }

    /** agentUid, agentToken, agentLoginPassword (the old one), newPassword, verifyPassword. */
    static Object updatePassword(Req r) throws JSONException {
        JSONObject a = self(r);
        if (!r.need("agentLoginPassword", "请输入原密码").equals(a.optString("password"))) {
            throw fail("原密码不正确");
        }
        String password = newPassword(r, "newPassword");
        if (!password.equals(r.p("verifyPassword"))) {
            throw fail("两次输入的密码不一致");
        }
        a.put("password", password);
        return "";
    }

    /** The agent of agentToken, who must also be agentUid. */
    static JSONObject self(Req r) throws JSONException {
        JSONObject a = r.agent("agentToken");
        if (!a.optString("agentUid").equals(r.p("agentUid"))) {
            throw fail("用户信息不匹配");
        }
        return a;
    }

    /** Changes whichever of agentName, agentRealName, agentSex ("0" 男, "1" 女) is sent. */
    static Object updateInfo(Req r) throws JSONException {
        JSONObject a = self(r);
        boolean any = false;
        for (String k : new String[]{"agentName", "agentRealName", "agentSex"}) {
            if (r.has(k)) {
                if (r.p(k).isEmpty() || (k.equals("agentSex") && !r.p(k).matches("[01]"))) {
                    throw fail("请填写正确的" + (k.equals("agentSex") ? "性别" : "名字"));
                }
                a.put(k, r.p(k));
                any = true;
            }
        }
        if (!any) {
            throw fail("没有要修改的内容");
        }
        return "";
    }

    // ---- messages and pushes ----

    static JSONObject byAlias(Req r) throws JSONException {
        r.need("pushSystem", "缺少推送系统");
        JSONObject a = r.b.agentByTel(r.need("alias", "缺少用户"));
        if (a == null) {
            throw fail("用户不存在");
        }
        return a;
    }

    static List<JSONObject> messagesOf(Backend b, String tel) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : list(b.messages)) {
            if (m.optString("alias").equals(tel)) {
                out.add(m);
            }
        }
        out.sort((x, y) -> y.optString("pushTime").compareTo(x.optString("pushTime")));
        return out;
    }

    /** {"Total", "List": [PushEntity]}, newest first; reading the first page reads them all. */
    static Object messages(Req r) throws JSONException {
        JSONObject a = byAlias(r);
        List<JSONObject> all = messagesOf(r.b, a.optString("agentTel"));
        JSONArray arr = new JSONArray();
        for (JSONObject m : Backend.page(all, r)) {
            arr.put(new JSONObject().put("pushTitle", m.optString("pushTitle")).put("pusherName", m.optString("pusherName"))
                    .put("pusherContent", m.optString("pusherContent")).put("pushTime", m.optString("pushTime"))
                    .put("operateObject", new JSONObject().put("operateId", m.optString("operateId"))
                            .put("operateType", m.optString("operateType")).toString()));
        }
        if (r.num("pageNum", 1) <= 1) {
            for (JSONObject m : all) {
                m.put("read", true);
            }
        }
        return new JSONObject().put("Total", all.size()).put("List", arr);
    }

    static Object unread(Req r) throws JSONException {
        JSONObject a = byAlias(r);
        int n = 0;
        for (JSONObject m : messagesOf(r.b, a.optString("agentTel"))) {
            n += m.optBoolean("read") ? 0 : 1;
        }
        return String.valueOf(n);
    }

    static Object testPush(Req r) throws JSONException {
        JSONObject a = r.agent("token");
        Backend b = r.b;
        JSONObject m = new JSONObject().put("id", b.newId("M")).put("alias", a.optString("agentTel")).put("pushTitle", "测试推送")
                .put("pusherName", "系统通知").put("pusherContent", "这是一条测试推送，收到说明推送设置正常")
                .put("pushTime", b.now()).put("operateType", "").put("operateId", "").put("read", false);
        b.messages.put(m);
        b.pushes.put(Backend.copy(m).put("channel", "app"));
        return "";
    }

    static Object testWeChatPush(Req r) throws JSONException {
        JSONObject a = r.agent("token");
        List<JSONObject> bound = bound(r.b, a);
        if (bound.isEmpty()) {
            throw fail("您尚未绑定微信，请先绑定");
        }
        for (JSONObject w : bound) {
            r.b.pushes.put(new JSONObject().put("channel", "wechat").put("alias", a.optString("agentTel"))
                    .put("openId", w.optString("openId")).put("pushTitle", "测试推送")
                    .put("pusherContent", "这是一条微信测试推送").put("pushTime", r.b.now()));
        }
        return "";
    }

    static List<JSONObject> bound(Backend b, JSONObject a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : list(b.wechat)) {
            if (w.optString("agentId").equals(a.optString("agentId"))) {
                out.add(w);
            }
        }
        return out;
    }

    static Object bindingStatus(Req r) throws JSONException {
        JSONObject a = r.agent("token");
        return new JSONObject().put("flag", !bound(r.b, a).isEmpty())
                .put("shareInfoEntity", new JSONObject().put("mainTitle", "绑定微信，及时接收客户消息")
                        .put("subTitle", a.optString("agentName") + "邀请您绑定微信服务号").put("image", r.abs("/img/share/bind.png"))
                        .put("url", r.abs("/wx/bind/" + a.optString("agentUid"))).put("price", "").put("content", ""));
    }

    /** {"isAnalysis": bound, "sources": [BindWeChatEntity], "QRcode": the binding QR picture}. */
    static Object bindings(Req r) throws JSONException {
        JSONObject a = r.agent("agentToken");
        JSONArray sources = new JSONArray();
        for (JSONObject w : bound(r.b, a)) {
            JSONObject o = Backend.copy(w);
            o.put("headImgUrl", r.abs(w.optString("headImgUrl")));
            sources.put(o);
        }
        String qr = "/img/qrcode/" + a.optString("agentId") + ".png";
        r.b.placeholder(qr);
        return new JSONObject().put("isAnalysis", sources.length() > 0).put("sources", sources).put("QRcode", r.abs(qr));
    }

    static Object unbind(Req r) throws JSONException {
        JSONObject a = r.agent("agentToken");
        List<JSONObject> mine = bound(r.b, a);
        List<String> ids = Arrays.asList(r.need("agentWxIdsStr", "请选择要解绑的微信").split(","));
        for (String id : ids) {
            if (Backend.find(new JSONArray(mine), "agentWxId", id.trim()) == null) {
                throw fail("微信账号不存在");
            }
        }
        JSONArray keep = new JSONArray();
        for (JSONObject w : list(r.b.wechat)) {
            if (!(mine.contains(w) && ids.contains(w.optString("agentWxId")))) {
                keep.put(w);
            }
        }
        r.b.wechat = keep;
        return "";
    }

    // ---- templates ----

    static JSONObject templateJson(JSONObject t) throws JSONException {
        return new JSONObject().put("followTemplateId", t.optString("followTemplateId")).put("followTemplate", t.optString("followTemplate"));
    }

    static JSONArray own(Backend b, JSONObject a) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : list(b.templates)) {
            if (t.optString("owner").equals(a.optString("agentId"))) {
                out.put(templateJson(t));
            }
        }
        return out;
    }

    /** Own templates and the public ones of followTemplateType (1 sales clerk, 2 commissioner). */
    static Object templates(Req r) throws JSONException {
        JSONObject a = r.agent("token");
        String type = r.need("followTemplateType", "缺少模板类型");
        JSONArray pub = new JSONArray();
        for (JSONObject t : list(r.b.templates)) {
            if (t.optString("owner").isEmpty() && type.equals(t.optString("type"))) {
                pub.put(templateJson(t));
            }
        }
        return new JSONObject().put("mySelfFollowTemplateList", own(r.b, a)).put("publicFollowTemplateList", pub);
    }

    static JSONObject ownTemplate(Backend b, JSONObject a, String id) throws JSONException {
        JSONObject t = Backend.find(b.templates, "followTemplateId", id);
        if (t == null || !t.optString("owner").equals(a.optString("agentId"))) {
            throw fail("模板不存在");
        }
        return t;
    }

    /** Adds (followTemplateId "") or edits a template; answers its id. */
    static Object saveTemplate(Req r) throws JSONException {
        JSONObject a = r.agent("token");
        String text = r.need("followTemplate", "模板内容不能为空");
        if (text.length() > 400) {
            throw fail("模板内容不能超过400字");
        }
        if (!r.p("followTemplateId").isEmpty()) {
            ownTemplate(r.b, a, r.p("followTemplateId")).put("followTemplate", text);
            return r.p("followTemplateId");
        }
        String id = r.b.newId("T");
        r.b.templates.put(new JSONObject().put("followTemplateId", id).put("owner", a.optString("agentId")).put("followTemplate", text));
        return id;
    }

    static List<String> ids(Req r, JSONObject a) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (String id : r.need("followTemplateIds", "请选择模板").split(",")) {
            ownTemplate(r.b, a, id.trim());
            ids.add(id.trim());
        }
        return ids;
    }

    static Object deleteTemplates(Req r) throws JSONException {
        List<String> ids = ids(r, r.agent("token"));
        JSONArray keep = new JSONArray();
        for (JSONObject t : list(r.b.templates)) {
            if (!ids.contains(t.optString("followTemplateId"))) {
                keep.put(t);
            }
        }
        r.b.templates = keep;
        return "";
    }

    /** The ids sent take the places those templates hold, in the order sent; the others stay. */
    static Object sortTemplates(Req r) throws JSONException {
        List<String> ids = ids(r, r.agent("token"));
        List<JSONObject> all = list(r.b.templates);
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (ids.contains(all.get(i).optString("followTemplateId"))) {
                slots.add(i);
            }
        }
        JSONArray sorted = new JSONArray();
        for (int i = 0, k = 0; i < all.size(); i++) {
            sorted.put(slots.contains(i) ? Backend.find(r.b.templates, "followTemplateId", ids.get(k++)) : all.get(i));
        }
        r.b.templates = sorted;
        return "";
    }
}
