/*
 * Holds the app's shared constants and its switchable server configuration: request and timer
 * codes, broadcast action names, type-name strings, and the HTTP endpoint URLs. Each endpoint is a
 * base host plus a fixed path, and the base hosts are chosen by getDebug from the debug flag and
 * the IP index. Because static fields are initialized in textual order, getDebug runs after the
 * empty base fields are declared and before any endpoint is concatenated, so endpoints pick up the
 * chosen hosts at class load. changeIP saves a new index, reruns getDebug and then onRefreshUrl so
 * the endpoint strings are rebuilt from the new bases. getVerCode and getVerName read the
 * installed package's version through PackageManager.
 */
package com.telretra.sojourn.common;

import android.content.Context;

import com.telretra.sojourn.app.GlobalApplication;

/**
 * All members are static and, except the Glide cache directory, non-final, so any caller can
 * reassign them at runtime; getDebug and onRefreshUrl rely on that to swap URLs in place.
 */
public class Define {
    /**
     * The four message timer codes take the values 1 to 4, so each is distinct from the others in
     * this group.
     */
    public static int MESSAGE_TIMER = 1;        //本地获取消息通知定时器
    public static int MESSAGE_TIMER_Minute_1 = 2;        //本地获取消息通知定时器 1分钟
    public static int MESSAGE_TIMER_Minute_20 = 3;        //本地获取消息通知定时器 20分钟
    public static int MESSAGE_TIMER_Hour_1 = 4;        //本地获取消息通知定时器 1小时
    /**
     * This shares the value 1 with MESSAGE_TIMER, so wherever codes are compared by value the two
     * cannot be told apart.
     */
    public static int MESSAGE_TIMER_Second_10 = 1;     //请求服务器让进行添加定时器消息
    /**
     * Broadcast action name; a receiver only sees these broadcasts if its filter uses exactly this
     * string.
     */
    public static String MESSAGE_ACTION = "com.bjy.message";        //消息广播
    public static String MSGKEY = "message";

    public static String RECEIVER_USERID = "5112cffa-3566-45b7-899d-eaa3d9dccd0b";

    /**
     * Image source codes 1, 2 and 3 are distinct, so code that branches on them can tell camera,
     * gallery and network apart.
     */
    public static int PICK_FROM_CAMERA = 0x01;              //相机获取图片
    public static int PICK_FROM_FILE = 0x02;                //相册获取图片
    public static int PICK_FROM_NET = 0x03;                //网络图片显示

    /**
     * getDebug never assigns the update host or version file name, so they stay the same whatever
     * the debug flag or IP index.
     */
    static public String UPDATE_SERVER = "http://www.vendor.example/dl/xfk/";
    static public String UPDATE_VERJSON = "ver_xfk100.json";                    //版本控制信息

    /**
     * These two timer codes, 1 and 2, are distinct from each other but overlap numerically with
     * the message timer codes above.
     */
    public static int TIMER_THREAD_LOAD_BASEDATA = 1;       //加载基础数据定时器
    public static int TIMER_THREAD_LODA_MESSAGE = 2;        //消息定时器
    /**
     * A mutable counter starting at 0, shared by everything in the process since it is a plain
     * static field.
     */
    public static int GPS_NUM = 0;            //GPS循环次数


    //标记Intent
    public static String Activity_Deliver_Result = "option";

    /**
     * Search codes 1 to 6 are distinct, so one switch on the code can pick the matching search
     * source.
     */
    public static int SEARCH_CUSTOMER = 0x01;  //客户系统的搜索
    public static int SEARCH_HOUSE = 0x02;     //楼盘库的搜索
    public static int SEARCH_MARKET = 0x03;    //行情系统的搜索
    public static int SEARCH_SELF_HOUSE = 0x04;  //客户系统中自己楼盘的搜索
    public static int SEARCH_OTHER_HOUSE = 0x05;  //客户系统中其他经纪人楼盘的搜索
    public static int SEARCH_OTHER_CUSTOMER = 0x06;  //客户系统中其他经纪人楼盘下的客户的搜索

    public static String SAVE_USER = "saveUser";

    public static int GUIDE_VERSION_CODE = 4;
    public static String GUIDE_VERSION_NAME = "GUIDEVERSION";

    /**
     * debug is read during class initialization and again inside changeIP; changing it at any
     * other time has no effect on the URLs until changeIP runs.
     */
    public static boolean isPreview = false;
    public static boolean debug = false;
    /**
     * Index into the switch in getDebug: 0 to 4 set base hosts, while 5, 6 or any other value
     * leaves them as they were. It is only consulted when debug is true; with debug false the
     * production branch is taken and IP is ignored.
     */
    public static int IP = 3;            //配置默认使用的ip

    public static String CUSTOMER_SERVICE_PHONE = "4000000000";          //客服电话

    public static String EMPTY_STRING = "";

    /**
     * URL_XINGFUKE_v2 is assigned only in IP cases 0, 3 and 4, so in the production branch and in
     * the other cases it keeps its previous value, which is empty at startup.
     */
    public static String URL_XINGFUKE_v2 = "";
    /**
     * The base hosts start empty and are filled by getDebug during class initialization; if the
     * DEBUG initializer were moved below the endpoint fields, every endpoint would be built from
     * these empty strings and hold only its path.
     */
    static public String URL_XINGFUKE = "";
    static public String URL_PUSH = "";
    static public String URL_XINGFUTUAN = "";

    public static String URL_AGENT_ACCOUNT = "";
    /**
     * getDebug assigns the file server and new-house image hosts on every call, independent of the
     * debug flag and IP index.
     */
    static public String URL_FILE_SERVER = "";           //图片上传接口 ，公用服务器正式环境
    static public String URL_NEW_HOUSE_IMG = "";

    /**
     * No method in this class assigns this field, so it stays empty unless other code sets it.
     */
    static public String URL_XINFUJIA_NEWS = "";              //新房家的地址

    // must run after the base URLs above are initialized and before the endpoint URLs below
    public static boolean DEBUG = getDebug(debug, false);

    /**
     * Each endpoint is concatenated once when the class loads, copying the base host's value at
     * that moment; later changes to URL_XINGFUKE do not reach these strings until onRefreshUrl
     * runs. For example, with debug false at load, URL_XINGFUKE holds the production host, and
     * this field becomes that host followed by the submitFollowRemind path.
     */
    public static String URL_SUBMIT_REMIND_TIME = URL_XINGFUKE + "/api/mobile/salesService/submitFollowRemind";              //提交跟进时间至服务器
    public static String URL_GET_LEAD_SALER_LABEL = URL_XINGFUKE + "/api/mobile/salesService/getSaleCustomerGuideTagsV2";
    public static String URL_SUBMIT_SALER_LABEL = URL_XINGFUKE + "/api/mobile/salesService/saveSaleCustomerTags";
    public static String URL_GET_SALER_LABEL = URL_XINGFUKE + "/api/mobile/salesService/getSaleCustomerTagsV2";

    /**
     * The tag endpoints come in two families: salesService paths above, projectCommissionerService
     * paths here, each with a guide-tags, save and get call.
     */
    public static String URL_GET_LEAD_CUSTOMER_LABEL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectCommissionerCustomerGuideTags";
    public static String URL_SUBMIT_CUSTOMER_LABEL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/saveProjectCommissionerCustomerTags";
    public static String URL_GET_CUSTOMER_LABEL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectCommissionerCustomerTagsV2";

    //微信接口
    public static String URL_UNBIND_WECHAT = URL_XINGFUKE + "/api/mobile/agentService/untyingWx";
    public static String URL_GET_BIND_WECHAT_STATUS = URL_XINGFUKE + "/api/mobile/agentService/getBindingAllWxList";

    //微信推送
    public static String URL_SEND_WECHAT_PUSH = URL_XINGFUKE + "/api/mobile/verificationPush/verificationXfkWxPush";
    public static String URL_SEND_PUSH = URL_XINGFUKE + "/api/mobile/verificationPush/verificationXfkAppPush";
    public static String URL_GET_BINDING_STATUS = URL_XINGFUKE + "/api/mobile/agentService/judgementBindingWxXfk";


    /**
     * The team-leader endpoints end in .json while the plain customer-list v2 endpoint below does
     * not; the path strings must match the server exactly, so suffixes cannot be normalized.
     */
    public static String URL_LEADER_PROJECT_SALER_DETAIL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderCustomerDetail.json";     //领导-非贷客户详情
    public static String URL_LEADER_SALES_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderAgentProjectList.json";               //领导-非贷经纪人列表
    public static String URL_LEADER_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderProjectList.json";               //领导-非贷楼盘列表

    /**
     * The oversea and living project lists share one service method and differ only in the final
     * path segment.
     */
    public static String URL_LEADER_OVERSEA_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverseaLivingProjectList/oversea.json";        //领导-境外楼盘
    public static String URL_LEADER_LIVING_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverseaLivingProjectList/living.json";         //领导-现居楼盘
    public static String URL_LEADER_PROJECT_CUSTOMER_LIST_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderCustomerList";       //领导-现居境外客户列表

    public static String URL_AGENT_ROLE_V2 = URL_XINGFUKE + "/api/mobile/userRolesService/getUserRolesV2";               //取经纪人角色 MainActivity

    public static String URL_ADD_OR_UPDATE_SIGN = URL_XINGFUKE + "/api/mobile/deal/addOrUpdateDeal";
    public static String URL_GET_SIGN_DATA = URL_XINGFUKE + "/api/mobile/deal/getDealInformation/v2";

    public static String URL_UPDATE_CUSTOMER_PHONE = URL_XINGFUKE + "/api/mobile/agentService/v4/updateApplyCustomerPhone";
    public static String URL_UPDATE_FOLLOW_UP = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitOverseaLivingCustomer";
    public static String URL_BAOBEI_TEMPLATE = URL_XINGFUKE + "/api/mobile/followTemplateService/getMySelfAndPublicFollowTemplate.json";
    public static String URL_TEMPLATE_SORT = URL_XINGFUKE + "/api/mobile/followTemplateService/moveSortFollowTemplate.json";
    public static String URL_TEMPLATE_ADD_OR_UPDATA = URL_XINGFUKE + "/api/mobile/followTemplateService/addOrUpdateFollowTemplate.json";
    public static String URL_TEMPLATE_DELETE = URL_XINGFUKE + "/api/mobile/followTemplateService/deleteFollowTemplate.json";
    public static String URL_PRIVATE_TEMPLATE = URL_XINGFUKE + "/api/mobile/followTemplateService/getMySelfFollowTemplate.json";

    /**
     * Push endpoints are built on URL_PUSH rather than URL_XINGFUKE, so they follow the push host
     * chosen in getDebug.
     */
    public static String URL_GET_PUSH_NOTIFICATION_LIST = URL_PUSH + "/interface.do?command=getPushNotificationsList";
    public static String URL_AGENT_ROLE = URL_XINGFUKE + "/api/mobile/userRolesService/getUserRoles.json";
    /**
     * Account endpoints use URL_AGENT_ACCOUNT and mix two path styles on that host: command
     * parameters on .do pages and /api/mobile paths.
     */
    public static String URL_GET_SELLER_BY_SELLER_NO = URL_AGENT_ACCOUNT + "/account.do?command=getSellerBySellerNo";           //校验经纪人账号

    /**
     * The two login endpoints differ only in the final path segment: one checks a password, the
     * other an SMS code.
     */
    public static String URL_AGENT_LOGIN = URL_AGENT_ACCOUNT + "/api/mobile/accountService/checkLogin";                       //手机号、密码登录
    public static String URL_AGENT_LOGIN_WITH_VERIFYCODE = URL_AGENT_ACCOUNT + "/api/mobile/accountService/checkSmsLogin";       // 手机号、验证码登录

    public static String URL_PROJECT_CUSTOMER_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerList.json";             //非贷客户列表
    public static String URL_PROJECT_CUSTOMER_LIST_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerList/v2";
    public static String URL_PROJECT_Living = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getLivingCommissionerCustomerList";  // 国内客户
    public static String URL_PROJECT_Living_Detail = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getLivingCommissionerCustomerDetail";
    public static String URL_PROJECT_Over_Sea = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverSeaCommissionerCustomerList";  // 国外 客户
    public static String URL_PROJECT_Over_Sea_Detail = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverSeaCommissionerCustomerDetail";

    public static String URL_SALES_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getAgentProjectList";                        //非贷经纪人列表
    /**
     * The expired-application list and its search path both end with a slash, so callers
     * presumably append further path segments after them.
     */
    public static String URL_SALER_OUTTIME_LIST = URL_XINGFUKE + "/api/mobile/agentService/getMyOutApply/";                //客户系统下的失效客户列表
    public static String URL_SALER_OUTTIME_CUSTOMER_SERACH = URL_XINGFUKE + "/api/mobile/agentService/getMyOutApply/search/";     //失效客户搜索
    public static String URL_PROJECT_CUSTOMER_FEIPEI = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerDetail.json";           //非贷客户详情
    public static String URL_AGENT_UPDATE_SELLER_NO = URL_AGENT_ACCOUNT + "/account.do?command=updateAgentSellerNo";            //更新经纪人sellerNo

    public static String URL_PROJECT_CUSTOMER_FORM = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating.json";             //非贷客户 表单操作
    public static String URL_PROJECT_CUSTOMER_FORM_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating/v2.json";          //非贷客户 表单操作

    public static String URL_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectList.json";                        //非贷楼盘列表
    public static String URL_SALES_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/salesService/getProjectList.json";                  //非贷楼盘列表
    public static String URL_HOUSE_SALER_LIST = URL_XINGFUKE + "/api/mobile/salesService/getCustomerList.json";                  //非贷客户列表
    public static String URL_HOUSE_SALER_LIST_v2 = URL_XINGFUKE + "/api/mobile/salesService/getCustomerList/v2.json";               //非贷客户列表
    public static String URL_PROJECT_SALER_DETAIL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerDetail.json";              //非贷客户详情
    public static String URL_HOUSE_SALER_DETAIL = URL_XINGFUKE + "/api/mobile/salesService/getCustomerDetail.json";              //非贷客户详情
    public static String URL_HOUSE_SALER_DETAIL_v2 = URL_XINGFUKE + "/api/mobile/salesService/getCustomerDetail/v2";             //新房客户详情

    public static String URL_HOUSE_SALER_FORM = URL_XINGFUKE + "/api/mobile/salesService/submitCustomerOperating.json";                  //新房客户表单
    public static String URL_HOUSE_SALER_FORM_v2 = URL_XINGFUKE + "/api/mobile/salesService/submitCustomerOperating/v2.json";            //新房客户表单
    public static String URL_PROJECT_SALER_FORM = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating.json";                //非贷客户 表单
    public static String URL_PROJECT_SALER_FORM_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating/v2.json";
    /**
     * Although the path says agentService, this endpoint is built on the account host, not on
     * URL_XINGFUKE.
     */
    public static String URL_AGENT_UPDATE_INFO = URL_AGENT_ACCOUNT + "/api/mobile/agentService/v5/updateAgentInfoAll";                 //更新经纪人信息
    public static String URL_AGENT_UPDATE_LOGIN_PASSWORD = URL_AGENT_ACCOUNT + "/api/mobile/accountService/updateAgentLoginPassword";       //更新经纪人登陆密码
    /**
     * Unread-count lookup rides on the push host alongside the notification list.
     */
    public static String URL_GET_UN_READ_MESSAGE = URL_PUSH + "/interface.do?command=getUnReadPushNotificationsCount";               // 获取未读消息数目
    /**
     * The three password-reset steps all use the account host but three different path styles, one
     * per step.
     */
    public static String URL_RESET_PASSWORD_FIRST_STEP = URL_AGENT_ACCOUNT + "/api/mobile/accountService/resetPasswordFirstStep";         //忘记密码第一步：手机号验证
    public static String URL_RESET_PASSWORD_SECOND_STEP = URL_AGENT_ACCOUNT + "/account.do?command=verificationSMSCodeV24";        //忘记密码第二步：验证码验证
    public static String URL_RESET_PASSWORD_THIRD_STEP = URL_AGENT_ACCOUNT + "/password.do?command=resetPasswordThirdStep";         //重置密码


    /**
     * Fixed type-name strings keyed by Java type; DB_STRING is lowercase while the rest are
     * capitalized, and they are compared as given.
     */
    public static String DB_INTEGER = "Integer";
    public static String DB_BYTES = "Blob";
    public static String DB_FLOAT = "Float";
    public static String DB_DOUBLE = "Double";
    public static String DB_SHORT = "Short";
    public static String DB_STRING = "text";
    public static String DB_LONG = "Long";

    /**
     * Back and home key broadcast actions share the same prefix as MESSAGE_ACTION; receivers must
     * register these exact strings.
     */
    public static String BACKKEY_ACTION = "com.bjy.backKey";
    public static String HOMEKEY_ACTION = "com.bjy.homeKey";
    /**
     * A key string whose value equals its own name.
     */
    public static String GPS_CODE = "GPS_CODE";

    /**
     * Chooses the base hosts and returns its second argument unchanged, so the result never
     * depends on flag; with the calls in this class DEBUG is always set to false. It has side
     * effects only on the static base URL fields and must be followed by onRefreshUrl for existing
     * endpoint strings to change.
     */
    static boolean getDebug(boolean flag, boolean debug) {
        // The image hosts are set first and on every path, so they are filled even when the switch
        // below matches no case.
        URL_FILE_SERVER = "http://img.vendor.example";
        URL_NEW_HOUSE_IMG = "http://image.vendor.example";
        // With flag false the production hosts are used and IP is never read; this is the path
        // taken at class load since debug starts false.
        if (!flag) {
            URL_AGENT_ACCOUNT = "https://sojourn-ws.vendor.example";
            URL_XINGFUKE = "https://sojourn-ws.vendor.example";
            URL_XINGFUTUAN = "http://xf.vendor.example";
            URL_PUSH = "http://push.vendor.example";
        } else {
            // Each case assigns its own set of hosts; fields a case does not mention keep whatever
            // value they had, so switching from case 0 to case 1 leaves URL_XINGFUKE_v2 at the
            // case 0 value.
            switch (IP) {
                case 0://本地测试
                    URL_AGENT_ACCOUNT = "http://192.168.10.22:8085";
                    URL_XINGFUKE = "http://192.168.10.22:8089";
                    URL_PUSH = "http://192.168.10.22:8084";
                    URL_XINGFUTUAN = "http://192.168.10.62/xft100";
                    URL_XINGFUKE_v2 = "http://192.168.10.113:9090";
                    break;
                case 1://外网测试环境
                    URL_AGENT_ACCOUNT = "http://test-sojourn-ws.vendor.example";
                    URL_XINGFUKE = "http://test-sojourn-ws.vendor.example";
                    URL_XINGFUTUAN = "http://xf.test-vendor.example";
                    URL_PUSH = "http://push.test-vendor.example";
                    break;
                case 2://正式环境
                    URL_AGENT_ACCOUNT = "https://sojourn-ws.vendor.example";
                    URL_XINGFUKE = "https://sojourn-ws.vendor.example";
                    URL_PUSH = "http://push.vendor.example";
                    URL_XINGFUTUAN = "http://xf.vendor.example";
                    break;
                case 3://本地服务
                    URL_AGENT_ACCOUNT = "http://192.168.10.22:8085";
                    URL_XINGFUKE = "http://192.168.10.181:9090";
                    URL_PUSH = "http://192.168.10.22:8084";
                    URL_XINGFUTUAN = "http://192.168.10.62/xft100";
                    URL_XINGFUKE_v2 = "http://192.168.10.113:9090";
                    break;
                // In this case the account and main service share one host, as they also do in
                // cases 1 and 2.
                case 4://发布环境
                    URL_AGENT_ACCOUNT = "http://192.168.10.173:9099";
                    URL_XINGFUKE = "http://192.168.10.173:9099";
                    URL_PUSH = "http://192.168.10.22:8084";
                    URL_XINGFUTUAN = "http://192.168.10.62/xft100";
                    URL_XINGFUKE_v2 = "http://192.168.10.113:9090";
                    break;
                // Cases 5 and 6, like any unlisted index, change nothing, so the base hosts from
                // the previous call remain in effect.
                case 5:
                    break;
                case 6:
                    break;
            }
        }
        // Returns the caller's second argument, not flag; both calls in this class pass false.
        return debug;
    }


    /**
     * Reassigns the endpoint fields from the current base hosts, repeating the concatenations made
     * at class load. It reads URL_XINGFUKE, URL_PUSH and URL_AGENT_ACCOUNT as they stand, so it
     * must run after getDebug; run before it, the endpoints would keep the old hosts. It does not
     * touch the base fields themselves.
     */
    public static void onRefreshUrl() {

        URL_SUBMIT_REMIND_TIME = URL_XINGFUKE + "/api/mobile/salesService/submitFollowRemind";              //提交跟进时间至服务器
        URL_GET_LEAD_SALER_LABEL = URL_XINGFUKE + "/api/mobile/salesService/getSaleCustomerGuideTagsV2";
        URL_SUBMIT_SALER_LABEL = URL_XINGFUKE + "/api/mobile/salesService/saveSaleCustomerTags";
        URL_GET_SALER_LABEL = URL_XINGFUKE + "/api/mobile/salesService/getSaleCustomerTagsV2";


        URL_GET_LEAD_CUSTOMER_LABEL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectCommissionerCustomerGuideTags";
        URL_SUBMIT_CUSTOMER_LABEL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/saveProjectCommissionerCustomerTags";
        URL_GET_CUSTOMER_LABEL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectCommissionerCustomerTagsV2";


        //微信接口
        URL_UNBIND_WECHAT = URL_XINGFUKE + "/api/mobile/agentService/untyingWx";
        URL_GET_BIND_WECHAT_STATUS = URL_XINGFUKE + "/api/mobile/agentService/getBindingAllWxList";

        //微信推送
        URL_SEND_WECHAT_PUSH = URL_XINGFUKE + "/api/mobile/verificationPush/verificationXfkWxPush";
        URL_SEND_PUSH = URL_XINGFUKE + "/api/mobile/verificationPush/verificationXfkAppPush";
        URL_GET_BINDING_STATUS = URL_XINGFUKE + "/api/mobile/agentService/judgementBindingWxXfk";


        URL_LEADER_PROJECT_SALER_DETAIL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderCustomerDetail.json";     //领导-非贷客户详情
        URL_LEADER_SALES_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderAgentProjectList.json";               //领导-非贷经纪人列表
        URL_LEADER_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderProjectList.json";               //领导-非贷楼盘列表
        URL_LEADER_OVERSEA_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverseaLivingProjectList/oversea.json";
        URL_LEADER_LIVING_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverseaLivingProjectList/living.json";
        URL_LEADER_PROJECT_CUSTOMER_LIST_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getTeamLeaderCustomerList";       //领导-现居境外客户列表
        URL_AGENT_ROLE_V2 = URL_XINGFUKE + "/api/mobile/userRolesService/getUserRolesV2";               //取经纪人角色 MainActivity

        URL_ADD_OR_UPDATE_SIGN = URL_XINGFUKE + "/api/mobile/deal/addOrUpdateDeal";             //新增/更改签约信息
        URL_GET_SIGN_DATA = URL_XINGFUKE + "/api/mobile/deal/getDealInformation/v2";           //获取最新的签约信息


        URL_UPDATE_CUSTOMER_PHONE = URL_XINGFUKE + "/api/mobile/agentService/v4/updateApplyCustomerPhone";          //修改申请客户的电话信息
        URL_UPDATE_FOLLOW_UP = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitOverseaLivingCustomer";               //修改跟进信息
        URL_BAOBEI_TEMPLATE = URL_XINGFUKE + "/api/mobile/followTemplateService/getMySelfAndPublicFollowTemplate.json";                  //获取跟进模版
        URL_TEMPLATE_SORT = URL_XINGFUKE + "/api/mobile/followTemplateService/moveSortFollowTemplate.json";                           //修改模版排序
        URL_TEMPLATE_ADD_OR_UPDATA = URL_XINGFUKE + "/api/mobile/followTemplateService/addOrUpdateFollowTemplate.json";               //添加或编辑跟进模版
        URL_TEMPLATE_DELETE = URL_XINGFUKE + "/api/mobile/followTemplateService/deleteFollowTemplate.json";                        //删除跟进模版
        URL_PRIVATE_TEMPLATE = URL_XINGFUKE + "/api/mobile/followTemplateService/getMySelfFollowTemplate.json";                           //获取私人跟进模版

        // Rebuilt from URL_PUSH, so a push host change in getDebug reaches both push endpoints
        // only through this method.
        URL_GET_PUSH_NOTIFICATION_LIST = URL_PUSH + "/interface.do?command=getPushNotificationsList";  //获取消息列表数据
        URL_AGENT_ROLE = URL_XINGFUKE + "/api/mobile/userRolesService/getUserRoles.json";               //取经纪人角色 MainActivity
        // Account-host endpoints are rebuilt here from URL_AGENT_ACCOUNT, which getDebug may set
        // to a different host from URL_XINGFUKE, as in cases 0 and 3.
        URL_GET_SELLER_BY_SELLER_NO = URL_AGENT_ACCOUNT + "/account.do?command=getSellerBySellerNo";     //校验经纪人账号

        URL_AGENT_LOGIN = URL_AGENT_ACCOUNT + "/api/mobile/accountService/checkLogin";                   //手机号、密码登录
        URL_AGENT_LOGIN_WITH_VERIFYCODE = URL_AGENT_ACCOUNT + "/api/mobile/accountService/checkSmsLogin";  // 手机号、验证码登录

        URL_PROJECT_CUSTOMER_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerList.json";  //非贷客户列表
        URL_PROJECT_CUSTOMER_LIST_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerList/v2";
        URL_PROJECT_Living = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getLivingCommissionerCustomerList";
        URL_PROJECT_Living_Detail = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getLivingCommissionerCustomerDetail";
        URL_PROJECT_Over_Sea = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverSeaCommissionerCustomerList";    // 国外 客户列表
        URL_PROJECT_Over_Sea_Detail = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getOverSeaCommissionerCustomerDetail";    // 客户详情
        URL_SALES_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getAgentProjectList";      //非贷经纪人列表
        URL_SALER_OUTTIME_LIST = URL_XINGFUKE + "/api/mobile/agentService/getMyOutApply/";                //客户系统下的失效客户列表
        URL_SALER_OUTTIME_CUSTOMER_SERACH = URL_XINGFUKE + "/api/mobile/agentService/getMyOutApply/search/";               //失效客户搜索
        URL_PROJECT_CUSTOMER_FEIPEI = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerDetail.json";  //非贷客户详情
        URL_AGENT_UPDATE_SELLER_NO = URL_AGENT_ACCOUNT + "/account.do?command=updateAgentSellerNo";		//更新经纪人sellerNo

        URL_PROJECT_CUSTOMER_FORM = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating.json";  //非贷客户 表单
        URL_PROJECT_CUSTOMER_FORM_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating/v2.json";  //非贷客户 表单

        URL_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getProjectList.json";  //非贷楼盘列表
        URL_SALES_HOUSE_LIST = URL_XINGFUKE + "/api/mobile/salesService/getProjectList.json";  //非贷楼盘列表
        URL_HOUSE_SALER_LIST = URL_XINGFUKE + "/api/mobile/salesService/getCustomerList.json";   //新房客户列表(非贷客户列表)
        URL_HOUSE_SALER_LIST_v2 = URL_XINGFUKE + "/api/mobile/salesService/getCustomerList/v2.json";   //新房客户列表(非贷客户列表)
        URL_PROJECT_SALER_DETAIL = URL_XINGFUKE + "/api/mobile/projectCommissionerService/getCustomerDetail.json";  //非贷客户详情
        URL_HOUSE_SALER_DETAIL = URL_XINGFUKE + "/api/mobile/salesService/getCustomerDetail.json";  //非贷客户详情
        URL_HOUSE_SALER_DETAIL_v2 = URL_XINGFUKE + "/api/mobile/salesService/getCustomerDetail/v2"; //新房客户详情

        URL_HOUSE_SALER_FORM = URL_XINGFUKE + "/api/mobile/salesService/submitCustomerOperating.json"; //新房客户表单 非贷客服输入表单
        URL_HOUSE_SALER_FORM_v2 = URL_XINGFUKE + "/api/mobile/salesService/submitCustomerOperating/v2.json";
        URL_PROJECT_SALER_FORM = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating.json"; //非贷客户 表单
        URL_PROJECT_SALER_FORM_v2 = URL_XINGFUKE + "/api/mobile/projectCommissionerService/submitCustomerOperating/v2.json";
        URL_AGENT_UPDATE_INFO = URL_AGENT_ACCOUNT + "/api/mobile/agentService/v5/updateAgentInfoAll";

        // Like the other account endpoints, this follows URL_AGENT_ACCOUNT rather than the main
        // service host.
        URL_AGENT_UPDATE_LOGIN_PASSWORD = URL_AGENT_ACCOUNT + "/api/mobile/accountService/updateAgentLoginPassword";		//更新经纪人登陆密码

        URL_GET_UN_READ_MESSAGE = URL_PUSH + "/interface.do?command=getUnReadPushNotificationsCount";               // 获取未读消息数目

        URL_RESET_PASSWORD_FIRST_STEP = URL_AGENT_ACCOUNT + "/password.do?command=resetPasswordFirstStep";               // 忘记密码第一步：手机号验证
        URL_RESET_PASSWORD_FIRST_STEP = URL_AGENT_ACCOUNT + "/api/mobile/accountService/resetPasswordFirstStep";               // 忘记密码第一步：手机号验证
        // The second and third reset steps keep their .do command style after a refresh, matching
        // their declarations.
        URL_RESET_PASSWORD_SECOND_STEP = URL_AGENT_ACCOUNT + "/account.do?command=verificationSMSCodeV24";               // 忘记密码第二步：验证码验证
        URL_RESET_PASSWORD_THIRD_STEP = URL_AGENT_ACCOUNT + "/password.do?command=resetPasswordThirdStep";                // 重置密码
    }

    /**
     * Switches the server environment at runtime. The order matters: IP must be set before
     * getDebug reads it, and onRefreshUrl must follow getDebug so the endpoints use the new bases.
     * Because getDebug is passed the current debug flag, the new index only changes hosts when
     * debug is true.
     */
    static public void changeIP(int flag) {
        // The chosen index is stored through the application's preference helper before anything
        // else changes, so the saved value is updated even if the later steps fail.
        GlobalApplication.sharePreferenceUtil.SetDebugIP(flag);
        IP = flag;
        // Re-runs host selection; the result assigned to DEBUG is the constant false passed as the
        // second argument.
        DEBUG = getDebug(debug, false);
        // Without this call the endpoint fields would still hold strings concatenated from the
        // previous hosts.
        onRefreshUrl();
    }

    /**
     * Returns the installed versionCode for the caller's own package, or -1 if the lookup throws;
     * -1 lets callers tell a failed lookup from a real code.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            // Looks up the package named by the given context, so it reports the version of
            // whatever package that context belongs to.
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Returns the versionName, or an empty string if the lookup throws, such as when no package
     * with the fixed name is installed.
     */
    public static String getVerName(Context context) {
        String verName = "";

        try {
            // Unlike getVerCode, this looks up a fixed package name instead of the context's own
            // package, so the two methods can disagree if the names differ.
            verName = context.getPackageManager().getPackageInfo("com.telretra.sojourn", 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * The only final field in the class, so unlike the URLs it cannot be reassigned at runtime; it
     * names the directory Glide caches images in.
     */
    public static final String GLIDE_CARCH_DIR = "xfk_image_catch";        //glide缓存路径


}
