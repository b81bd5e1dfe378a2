/*
 * Builds the platform's response body: a status code in retType, a message, a data payload and the
 * request's api and v parameters. Static factories pick the status code, and each handles a
 * missing message in its own way. The request-based variants copy api and v from query parameters.
 * The other variants set both to empty strings, and setBack can fill them in afterwards.
 */
package com.synefen.backend.dto;

import lombok.Data;

import javax.servlet.http.HttpServletRequest;

/**
 * 平台接口返回实体类
 */
@Data
public class Result {

    private String api;

    private String v;

    /**
     * Defaults to success so a Result built with the no-arg constructor reports success unless
     * changed.
     */
    private String retType = SUCCESS;

    private Object data;

    private String msg = SUCCESS_MSG;

    /**
     * 接口返回结构
     */
    public Result(){}

    /**
     * Argument order is v then api, which is the reverse of the field order.
     */
    private Result(String v, String api, String retType, String msg, Object data) {
        this.v = v;
        this.api = api;
        this.retType = retType;
        this.msg = msg;
        this.data = data;
    }
    /** 成功 */
    public static final String SUCCESS = "0";
    /** 失败 */
    public static final String ERROR = "-1";
    /** 业务错误 */
    public static final String BUSINESS_ERROR = "-2";
    /** token过期 */
    public static final String TOKEN_EXPIRED = "1";
    /** 协议升级 */
    public static final String SERVICE_UPGRADE = "2";

    /**
     * 成功信息提示
     */
    public static final String SUCCESS_MSG = "操作成功！";
    public static final String SUCCESS_QUERY_MSG = "";
    /**
     * 错误信息提示
     */
    public static final String ERROR_MSG = "操作失败:";

    /**
     * 成功的请求处理用这个接口
     * @param request
     * @param msg 消息
     * @param data 数据
     * @return
     */
    public static Result success(HttpServletRequest request, String msg, Object data){
        // A null msg becomes an empty string, and api or v is null when the request lacks that
        // parameter.
        return new Result(request.getParameter("v"), request.getParameter("api"),SUCCESS, msg == null ? "" : msg , data);
    }

    /**
     * 失败的请求处理用这个接口
     * @param request
     * @param msg 消息
     * @param data 数据
     * @return
     */
    public static Result fail(HttpServletRequest request, String msg, Object data){
        return new Result(request.getParameter("v"), request.getParameter("api"), ERROR, msg == null ? "" : msg, data);
    }
    public static Result success(String msg, Object data){
        // Unlike the other factories, msg is passed through unchanged, so a null msg stays null.
        return new Result("", "",SUCCESS, msg , data);
    }

    public static Result fail(String msg, Object data){
        // A null or empty msg falls back to ERROR_MSG, so fail(null, x) carries "操作失败:".
        return new Result("", "", ERROR, msg != null && !"".equals(msg) ? msg : ERROR_MSG, data);
    }
    public static Result success(String msg){
        // A null or empty msg falls back to SUCCESS_QUERY_MSG, and data is always null.
        return new Result("", "",SUCCESS, msg != null && !"".equals(msg) ? msg : SUCCESS_QUERY_MSG , null);
    }

    public static Result fail(String msg){
        return new Result("", "", ERROR, msg != null && !"".equals(msg) ? msg : ERROR_MSG, null);
    }

    /** TOKEN过期时的返回 */
    public static Result tokenExpired(String msg) {
        // Uses retType "1" instead of the error code, with the same fallback message as fail.
        return new Result("", "", TOKEN_EXPIRED, msg != null && !"".equals(msg) ? msg : ERROR_MSG, null);
    }

    //为了比较快速的生成返回参数
    public Result setBack (HttpServletRequest request){
        // Mutates this instance and returns it, so it can be chained after a factory call.
        this.setApi(request.getParameter("api"));
        this.setV(request.getParameter("v"));
        return this;
    }
}
