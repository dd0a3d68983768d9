/*
 * Result holder that a requester and its parser fill: status codes, the body's retCode and retMsg,
 * raw text, parsed data and a cache flag. SUCCESS_MARKER serves as non-null data when there is no
 * payload.
 */
package com.taldatec.requester;

public class Response<T> {
    public static final Object SUCCESS_MARKER = new Object();

    public Requester requester;
    /**
     * 是否成功
     */
    public boolean success;
    /**
     * 错误码
     */
    public int errorCode;
    /**
     * http状态码
     */
    public int httpCode;
    /**
     * 返回业务码
     */
    public int retCode;
    /**
     * 返回业务消息
     */
    public String retMsg;
    /**
     * 网络原始数据
     */
    public String rawBody;
    /**
     * 用户数据
     */
    public T data;
    /**
     * 是否来自于缓存
     */
    public boolean fromCache;
}
