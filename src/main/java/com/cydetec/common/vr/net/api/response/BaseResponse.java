package com.cydetec.common.vr.net.api.response;

/**
 * Common fields of the API's replies. Field names are the JSON keys.
 */
public class BaseResponse {
    protected String request_id;
    protected int code;
    protected String status;
    protected int cost;
}
