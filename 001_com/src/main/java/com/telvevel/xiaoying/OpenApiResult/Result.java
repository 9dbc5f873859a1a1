/*
 * Holds one decoded reply element, filled and read through plain getters and setters. The caller
 * picks T to match the payload its command carries, and nothing here checks that data fits cmd.
 */
package com.telvevel.xiaoying.OpenApiResult;

/**
 * One element of an open API reply: its type ("text"), the command it answers, the reply text
 * (value) and the command's payload (data). pageIdx keeps the page a paged card shows.
 */
public class Result<T> {
    private String type;
    private String cmd;
    private String value;
    private T data;
    /**
     * Starts at 0 and changes only through setPageIdx.
     */
    private int pageIdx;

    public Result() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getPageIdx() {
        return pageIdx;
    }

    public void setPageIdx(int pageIdx) {
        this.pageIdx = pageIdx;
    }
}
