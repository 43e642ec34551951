package com.cydetec.common.vr.net.api.response;

/**
 * The fields every API response carries.
 */
public class BaseResponse {
    protected String request_id;
    protected String trace_id;
    protected Integer code;
    protected String status;
    protected Integer cost;

    public String getRequest_id() {
        return request_id;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public Integer getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public Integer getCost() {
        return cost;
    }
}
