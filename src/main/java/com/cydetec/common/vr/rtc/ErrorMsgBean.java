/*
 * Pairs an int error code with a message; the no-argument form holds -1 and an empty string.
 */
package com.cydetec.common.vr.rtc;

public class ErrorMsgBean {
    public static final ErrorMsgBean EMPTY_ARGS= new ErrorMsgBean(1, "参数为空!");
    public int trtcErrCode = -1;
    public String trtcErrMsg = "";

    public ErrorMsgBean(){

    }

    public ErrorMsgBean(int errCode, String errMsg){
        this.trtcErrCode = errCode;
        this.trtcErrMsg = errMsg;
    }
}
