/*
 * Generic envelope for service replies that callers check before using value. A reply with no code
 * field leaves the int at its default 0, which counts as success.
 */
package com.pridador.bdk.conf.dbms;

/**
 * 服务响应，code 为 0 表示成功
 */
public class SOAResponse<T> {
    private int code;
    private String msg;
    private T value;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
