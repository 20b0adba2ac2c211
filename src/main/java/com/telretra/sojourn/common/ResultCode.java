package com.telretra.sojourn.common;

/**
 * Description : ResultCode
 */
public class ResultCode {
    /**
     * Codes run from 0 to 4. FAIL and SUCCESS equal the StatusCode values.
     */
    public static final int FAIL = 0;//失败
    public static final int SUCCESS = 1;//成功
    public static final int TIP_WARN = 2;//提示警告
    public static final int NEED_LOGIN = 3;//需要登录
    public static final int NOT_AUTH = 4;//没有权限
}
