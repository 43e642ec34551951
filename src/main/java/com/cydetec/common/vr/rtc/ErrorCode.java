/*
 * Collects int codes for room, mic and connection results and for event reporting, as public
 * constants with no behavior. The values are grouped only by the surrounding comments, not by an
 * enum. Some groups reuse the same numbers, as the global codes do with 1 to 3, so a code means
 * something only together with where it came from.
 */
package com.cydetec.common.vr.rtc;

public class ErrorCode {
    //成功
    public static final int Cydetec_OK = 0;
    //create 成功
    public static final int Cydetec_Errno_Create_Success = 1;
    //create 失败，房间号被占用
    public static final int Cydetec_Errno_Create_Roomid_Has_Existed = 2;
    //create 失败，未知
    public static final int Cydetec_Errno_Create_Failed_Unknown = 3;
    //直接进入房间
    public static final int Cydetec_Errno_Join_Success = 4;
    //加入房间不存在
    public static final int Cydetec_Errno_Join_Roomid_Not_Existed = 5;
    //加入房间失败,未知
    public static final int Cydetec_Errno_Join_Failed_Unknown = 6;

    //语音上麦成功
    public static final int Cydetec_Errno_Change_Mic_Success = 7;
    //语音上麦失败
    public static final int Cydetec_Errno_Change_Mic_Failed = 8;

    //退出直播间成功
    public static final int Cydetec_Errno_Quit_Success = 9;
    //退出直播间失败
    public static final int Cydetec_Errno_Quit_Failed = 10;

    /**
     * 11 and 12 continue the 0 to 10 sequence above, so 0 through 12 are distinct within this
     * first group.
     */
    public static final int Cydetec_Errno_Mic_State_Open = 11;
    public static final int Cydetec_Errno_Mic_State_Closed = 12;

    //-------------------------------------------以下为TRTC的全局错误码
    //网络断开，退出直播间
    public static final int Cydetec_Errno_Global_Disconnect = 1;
    //被踢出直播间
    public static final int Cydetec_Errno_Global_Kick = 2;
    //没有权限，退出直播间
    public static final int Cydetec_Errno_Global_No_Audio_Permission = 3;
    //-----------------------------------------------

    //-------------------以下为TRTC&mirs请求业务层的提示错误码，不做API回调------------------
    // 300: 进入直播getToken为空
    public static final int Cydetec_Errno_Join_Failed_TokenNull = 300;
    // 301: 创建直播getToken为空
    public static final int Cydetec_Errno_Create_Failed_TokenNull = 301;
    /**
     * 114 to 120 here and 111 to 113 at the end of the class together fill 111 through 120 with no
     * gaps or repeats.
     */
    public static final int ON_ATTENDEES_UNMUTED_CODE = 114; //用户麦克风取消静音
    public static final int ON_CONNECTION_POOR_CODE = 115; //用户网络质量变差
    public static final int ON_AUDIO_SESSION_STOP_CODE = 116; //语音会话结束
    public static final int ON_AUDIO_SESSION_STARTED_CONNECTING_CODE = 117; //音频会话开始中(无论是首次加入还是中间失败重连，都会回调)
    public static final int ON_AUDIO_SESSION_STARTED_RECONNECTED_CODE = 118; //音频重连会话已经开始
    public static final int ON_AUDIO_SESSION_STARTED_DROPPED_CODE = 119; //音频掉线会话已经开始
    public static final int ON_AUDIO_SESSION_CANCELLED_RECONNECT_CODE = 120; //音频会话已经开始，由于频繁重连失败，已经取消重连
    // TRTC错误码处理说明
    public static final int KNEWUSERSIGSUCCESSERRCODE = 50;   //键：初始化sign成功
    public static final int KNEWUSERSIGSUCCESSUSERIDNULLERRCODE = 51;   //键：初始化sign成功，但是identifier为NULL
    public static final int KNEWUSERSIGSUCCESSUSERSIGNULLERRCODE = 52;   //键：初始化sign成功，但是usersign为NULL
    public static final int KNEWUSERSIGFAILUREERRCODE = 53;   //键：初始化sign失败,
    public static final int KNEWENTERERRCODE = 54;//键：enterRoom失败
    public static final int KNOTSUPPORTAVVERSION = 55; //键：版本不支持
    //以下错误不Callback，但是要给调度埋点
    public static final int KNEWAUDIONFIRSTAUDIOFRAME = 104;//首帧音频帧渲染
    /**
     * 100 to 104 here and 105 to 110 below, in mixed order, cover 100 through 110 once each;
     * onWarning alone sits at 200.
     */
    public static final int KNEWAUDIOONUSERAUDIOAVAILABLE = 103; //某个用户的音频流可用状态发生变化
    public static final int KNEWAUDIOONREMOTEUSERLEAVEROOM = 102;//远端用户离开
    public static final int KNEWAUDIOONREMOTEUSERENTERROOM = 101;//远端用户进入
    public static final int KNEWAUDIOONMICDIDREADY = 100;//麦克风就绪
    //状态机状态异常
    public static final int KSTATUSERROR = 56;
    //警告或异常
    public static final int KNEWAUDIOONWARNING = 200;//键：onWarning
    public static final int KNEWAUDIOONAUDIOINTERRUPT = 110;//回调音频中断事件
    public static final int KNEWAUDIOONAUDIOROUTECHANGED = 109;//系统推荐的扬声器变化通知
    public static final int KNEWAUDIOONTRYTORECONNECT = 107;//SDK 正在尝试重新连接到服务器
    public static final int KNEWAUDIOONSENDFIRSTLOCALAUDIOFRAME = 105;//首帧音频发送
    public static final int KNEWAUDIOONCONNECTIONLOST = 106;//SDK网络断开
    //网络状态
    public static final int KNEWAUDIOONCONNECTIONRECOVERY = 108;//SDK网络状态恢复
    /**
     * After this family and the block above, the next free value is 121.
     */
    public static final int ONSIGNAL_STRENGTH_CHANGED_CODE = 111; //语音通话期间的网络信号强度
    public static final int ON_ATTENDEES_DROPPED_CODE = 112; //用户网络断开 SDK 时回调该事件
    public static final int ON_ATTENDEES_MUTED_CODE = 113; //用户麦克风静音时回调该事件
}
