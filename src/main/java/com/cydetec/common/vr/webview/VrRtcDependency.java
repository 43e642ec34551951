package com.cydetec.common.vr.webview;

/**
 * RTC依赖
 */
public interface VrRtcDependency {

    /**
     * 获取麦克风状态
     *
     * @param listener 事件回调
     */
    void getMicState(RtcEventCallback listener);

    /**
     * 控制麦克风是否打开
     *
     * @param enable          是否打开
     * @param enableMicListener 事件回调
     */
    void enableMic(boolean enable, RtcEventCallback enableMicListener);

    /**
     * 创建RTC房间
     *
     * @param roomType   房间类型 2V2 / 1V1(大小房间)
     * @param roomId     房间号
     * @param uid        用户id
     * @param token      语音服务token  Rtm Rtc
     * @param createRoom 各种事件回调。例如房间创建成功、连接成功
     */
    void createRtcRoom(int roomType, String roomId, String uid, String token, RtcEventCallback createRoom);

    /**
     * 设置弱网模式
     *
     * @param listener 回调监听器。可以获得用户当前网络是否正常
     */
    void setWeakNetWork(RtcEventCallback listener);

    /**
     * 设置音量
     *
     * @param listener 回调监听器
     */
    void setUserVoiceVolume(RtcEventCallback listener);

    /**
     * 退出房间
     *
     * @param quiteRoom 事件回调
     */
    void quitRoom(RtcEventCallback quiteRoom);

    /**
     * Lifecycle hooks for the RTC side. Implementers must override this exact spelling,
     * rtcOnDestory, or the class will not compile.
     */
    void rtcOnDestory();

    void rtcOnPause();

    void rtcOnResume();
}
