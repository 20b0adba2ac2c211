package com.telretra.sojourn.common;

/**
 * 返回代码
 */
public class StatusCode {
    /**
     * 失败
     */
    public static final int FAIL = 0;
    /**
     * 成功
     */
    public static final int SUCCESS = 1;
}
