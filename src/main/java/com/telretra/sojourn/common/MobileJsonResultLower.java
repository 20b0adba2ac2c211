/*
 * Same five fields and types as MobileJsonResult; only the first letter of each name differs,
 * being lower case here.
 */
package com.telretra.sojourn.common;

public class MobileJsonResultLower {
    /**
     * 处理结果代码
     */
    public int resultCode;
    /**
     * 相关提示信息
     */
    public String title;
    /**
     * 补充数据列表
     */
    public String extend;
    /**
     * 操作代码
     */
    public int statusCode;
    /**
     * 数据
     */
    public String content;
}
