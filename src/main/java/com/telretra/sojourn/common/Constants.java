/*
 * String keys and integer codes for the IM flow. The four keys name the login, status,
 * incoming-message and logout events; the four codes mark a connection, a login success, a login
 * on another device and a wrong password.
 */
package com.telretra.sojourn.common;

public class Constants {
    public static final String IM_LOGIN = "im_login";               // im登录
    public static final String IM_STATUS = "im_status";             // im登录状态
    public static final String IM_MESSAGING = "im_messaging";       // im接受消息
    public static final String IM_LOGOUT = "im_logout";             // im退出

    public static final int CONNECT_SUCCESS = 101;                  // im成功连接
    public static final int LOGIN_SUCCESS = 102;                    // 登录im成功
    public static final int LOGIN_OTHER = 108;                      // 账号已在其它设备登录
    public static final int WRONG_PASSWORD = 109;                   // 密码错误
}
