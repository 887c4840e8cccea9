// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.bean.base;

/** A reply of the open API: code "100000" is success. */
public class BaseRes<T> {

    public static final String SUCCESS = "100000";

    private String code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
