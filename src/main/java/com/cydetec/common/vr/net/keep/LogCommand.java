/*
 * Holds one structured log record and turns itself into JSON with Gson in toString, so its field
 * names are the JSON keys. Unlike the keep-alive commands it does not extend BaseCommand. The
 * Builder sets request, app, scheme, room, user, ticket, timestamp, summary and info, while
 * system, logLevel and logType keep fixed values.
 */
package com.cydetec.common.vr.net.keep;

import com.google.gson.Gson;

public class LogCommand {

    /**
     * Not settable through the Builder, so every record carries AppSDK, debug and system.
     */
    private String system = "AppSDK";
    private String logLevel = "debug";
    private String logType = "system";
    private String requestId;
    private String appId;
    private String scheme;
    private String roomCode;
    private String userId;
    private String ticket;
    /**
     * An int tops out at 2147483647, which fits seconds since the epoch but not milliseconds;
     * callers must pass a value in that range.
     */
    private int timeStamp;
    private String summary;
    private String info;


    private LogCommand(Builder builder) {
        requestId = builder.requestId;
        appId = builder.appId;
        scheme = builder.scheme;
        roomCode = builder.roomCode;
        userId = builder.userId;
        ticket = builder.ticket;
        timeStamp = builder.timeStamp;
        summary = builder.summary;
        info = builder.info;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String requestId;
        private String appId;
        private String scheme;
        private String roomCode;
        private String userId;
        private String ticket;
        private int timeStamp;
        private String summary;
        private String info;

        public Builder requestId(String val) {
            requestId = val;
            return this;
        }

        public Builder appId(String val) {
            appId = val;
            return this;
        }

        public Builder scheme(String val) {
            scheme = val;
            return this;
        }

        public Builder roomCode(String val) {
            roomCode = val;
            return this;
        }

        public Builder userId(String val) {
            userId = val;
            return this;
        }

        public Builder ticket(String val) {
            ticket = val;
            return this;
        }

        public Builder timeStamp(int val) {
            timeStamp = val;
            return this;
        }

        public Builder summary(String val) {
            summary = val;
            return this;
        }

        public Builder info(String val) {
            info = val;
            return this;
        }

        public LogCommand build() {
            return new LogCommand(this);
        }
    }

    @Override
    public String toString() {
        // Gson skips null fields by default, so unset builder strings are left out of the JSON,
        // while timeStamp, a primitive, is always written and is 0 when unset.
        return new Gson().toJson(this);
    }
}
