package com.cydetec.common.vr.net.keep;

/**
 * These are wire codes for keep-alive messages. The values are not contiguous (no 10, 11, 13-18,
 * 20), so ordinal() must never be used in place of getVal().
 */
public enum Command {
    PING(0),   // 心跳包
    DIG_LOG(1),  // 埋点
    EXCEPTION(2),  // 错误上报
    DIG(3),  // 用户注册
    API(4),  // SDK请求API
    CLOSE(5),  // 关闭连接
    PUSH(6),  // SDK推送
    CONNECT(7),  // 创建连接
    UPLOAD_APP(8),  // APP状态更改
    UPLOAD_SYSTEM(9),  // 系统状态更改
    UPLOAD_BRIDGE(12), // js bridge方法调用，加载渲染资源
    UPLOAD_VOICE_RATE(19), // 语音通话通过率
    UPLOAD_VOICE_VOLUME(21), // 语音通话音量
    UPLOAD_LOG(1000), // 日志上报
    UPLOAD_JS_EVENT(1001); // JS事件上报

    private Integer mVal;

    Command(Integer mVal) {
        this.mVal = mVal;
    }

    public Integer getVal() {
        return mVal;
    }

}
