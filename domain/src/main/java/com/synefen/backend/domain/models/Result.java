/*
 * Response envelope that pairs a string code with a message and an optional payload. A new no-arg
 * instance starts as success with the default success message. The factory methods build new
 * instances and replace a null or empty message with the default success or error text.
 */
package com.synefen.backend.domain.models;

public class Result<T> {
    private String retType = SUCCESS;
    private T data;
    private String msg = SUCCESS_MSG;

    public final static String SUCCESS = "0";
    public final static String ERROR = "-1";
    public final static String SUCCESS_MSG = "操作成功！";
    public final static String ERROR_MSG = "操作失败:";

    public Result() {
    }

    private Result(String retType, String msg, T data) {
        this.retType = retType;
        this.msg = msg;
        this.data = data;
    }

    /**
     * This builds a fresh result instead of changing this object, so callers must use the returned
     * value; for example, success("", x) gives code "0" and message "操作成功！".
     */
    public Result success(String msg, T data) {
        return new Result(SUCCESS, (msg != null && !msg.equals("")) ? msg : SUCCESS_MSG, data);
    }

    public Result fail(String msg, T data) {
        return new Result(ERROR, (msg != null && !msg.equals("")) ? msg : ERROR_MSG, data);
    }

    public static Result success(String msg) {
        return new Result(SUCCESS, (msg != null && !msg.equals("")) ? msg : SUCCESS_MSG, null);
    }

    /**
     * The payload stays null, and fail(null) gives code "-1" with message "操作失败:".
     */
    public static Result fail(String msg) {
        return new Result(ERROR, (msg != null && !msg.equals("")) ? msg : ERROR_MSG, null);
    }

    public String getRetType() {
        return retType;
    }

    public void setRetType(String retType) {
        this.retType = retType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
