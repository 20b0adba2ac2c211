/*
 * Public-field holder for a result: ResultCode and StatusCode as ints, plus Title, Extend and
 * Content as strings.
 */
package com.telretra.sojourn.common;

public class MobileJsonResult {
    /**
     * 处理结果代码
     */
    public int ResultCode;
    /**
     * 相关提示信息
     */
    public String Title;
    /**
     * 补充数据列表
     */
    public String Extend;
    /**
     * 操作代码
     */
    public int StatusCode;
    /**
     * 数据
     */
    public String Content;
}
