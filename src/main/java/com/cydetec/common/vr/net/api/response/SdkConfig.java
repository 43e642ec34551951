/*
 * Models the response of the SDK startup configuration request made by ApiRequest.fetchConfig: the
 * request_id, code, status and cost inherited from BaseResponse, plus a data block holding the
 * HTTP core address and the WebSocket endpoint and heartbeat period. The nested beans are plain
 * holders with getters and setters, and toString prints the whole tree for logging.
 */
package com.cydetec.common.vr.net.api.response;

public class SdkConfig extends BaseResponse{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SdkConfig{" +
                "data=" + data +
                ", request_id='" + request_id + '\'' +
                ", code=" + code +
                ", status='" + status + '\'' +
                ", cost=" + cost +
                '}';
    }

    /**
     * Both sub-objects stay null until set, so callers must check them before reading core or
     * endpoint.
     */
    public static class DataBean {

        private HttpBean http;
        private WebsocketBean websocket;

        public HttpBean getHttp() {
            return http;
        }

        public void setHttp(HttpBean http) {
            this.http = http;
        }

        public WebsocketBean getWebsocket() {
            return websocket;
        }

        public void setWebsocket(WebsocketBean websocket) {
            this.websocket = websocket;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "http=" + http +
                    ", websocket=" + websocket +
                    '}';
        }

        public static class HttpBean {

            /**
             * HTTP core address kept exactly as received; nothing here checks that it is a
             * well-formed URL.
             */
            private String core;

            public String getCore() {
                return core;
            }

            public void setCore(String core) {
                this.core = core;
            }

            @Override
            public String toString() {
                return "HttpBean{" +
                        "core='" + core + '\'' +
                        '}';
            }
        }

        public static class WebsocketBean {

            private String endpoint;
            /**
             * Kept as a String, so any caller needing a number must parse it and handle a null or
             * non-numeric value.
             */
            private String heartbeat_period;

            public String getEndpoint() {
                return endpoint;
            }

            public void setEndpoint(String endpoint) {
                this.endpoint = endpoint;
            }

            public String getHeartbeat_period() {
                return heartbeat_period;
            }

            public void setHeartbeat_period(String heartbeat_period) {
                this.heartbeat_period = heartbeat_period;
            }

            @Override
            public String toString() {
                return "WebsocketBean{" +
                        "endpoint='" + endpoint + '\'' +
                        ", heartbeat_period='" + heartbeat_period + '\'' +
                        '}';
            }
        }
    }
}
