/*
 * Holds the server's reply to a keep-alive command: a status code, the numeric command it answers,
 * message fields, request and trace ids, and an optional data block. The data block reports the
 * connection id and the results of connection creation and ping. It may also carry ws_config, the
 * server settings for ping interval, app connection life cycle, a CDN file link and the voice rate
 * and volume reporting switches. All types are plain holders with toString for logging.
 */
package com.cydetec.common.vr.net.keep;

public class CommandResult {

    /**
     * code : -1
     * command : 0
     * data : null
     * message :
     * module : web_socket
     * request_id : 1627875926c379772df9876
     * system_message :
     * trace_id :
     */

    private int code;
    /**
     * Numeric command code, to be compared with Command values through getVal(); for example 0 is
     * PING and 7 is CONNECT.
     */
    private int command;
    /**
     * Null when no data was set, so getData() must be checked before reading the connection id or
     * ws_config.
     */
    private DataBean data;
    private String message;
    private String module;
    private String request_id;
    private String system_message;
    private String trace_id;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getSystem_message() {
        return system_message;
    }

    public void setSystem_message(String system_message) {
        this.system_message = system_message;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    @Override
    public String toString() {
        return "CommandResult{" +
                "code=" + code +
                ", command=" + command +
                ", data=" + data +
                ", message='" + message + '\'' +
                ", module='" + module + '\'' +
                ", request_id='" + request_id + '\'' +
                ", system_message='" + system_message + '\'' +
                ", trace_id='" + trace_id + '\'' +
                '}';
    }

    /**
     * Connection-level part of a reply; each of its fields stays null until set.
     */
    public static class DataBean {

        /**
         * connection_id : 1627875926c379772e1893a
         * create_connection : success
         * ws_ping_result : success
         */

        private WsConfigDataBean ws_config;
        private String ws_ping_result;
        private String connection_id;
        private String create_connection;

        /**
         * Returns null when no ws_config was set, so a caller reading ping_interval or any other
         * setting must check for it first.
         */
        public WsConfigDataBean getWs_config() {
            return ws_config;
        }

        public void setWs_config(WsConfigDataBean ws_config) {
            this.ws_config = ws_config;
        }

        public String getWs_ping_result() {
            return ws_ping_result;
        }

        public void setWs_ping_result(String ws_ping_result) {
            this.ws_ping_result = ws_ping_result;
        }

        public String getConnection_id() {
            return connection_id;
        }

        public void setConnection_id(String connection_id) {
            this.connection_id = connection_id;
        }

        public String getCreate_connection() {
            return create_connection;
        }

        public void setCreate_connection(String create_connection) {
            this.create_connection = create_connection;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "connection_id='" + connection_id + '\'' +
                    ", create_connection='" + create_connection + '\'' +
                    ", ws_config=" + ws_config +
                    ", ws_ping_result='" + ws_ping_result + '\'' +
                    '}';
        }

        /**
         * Primitive fields default to 0 and false, so a zero interval or a false switch cannot be
         * told apart from a value that was never set.
         */
        public static class WsConfigDataBean {

            private int ping_interval;
            private int app_ws_life_cycle;
            private String cdn_file_link;
            /**
             * The voice fields have getters but no setters, so other code can read them but cannot
             * assign them through this class.
             */
            private boolean voice_rate_enable;
            private boolean voice_volume_enable;
            private int voice_volume_interval;

            public int getApp_ws_life_cycle() {
                return app_ws_life_cycle;
            }

            public void setApp_ws_life_cycle(int app_ws_life_cycle) {
                this.app_ws_life_cycle = app_ws_life_cycle;
            }

            public String getCdn_file_link() {
                return cdn_file_link;
            }

            public void setCdn_file_link(String cdn_file_link) {
                this.cdn_file_link = cdn_file_link;
            }

            public int getPing_interval() {
                return ping_interval;
            }

            public void setPing_interval(int ping_interval) {
                this.ping_interval = ping_interval;
            }

            public boolean isVoice_rate_enable() {
                return voice_rate_enable;
            }

            public boolean isVoice_volume_enable() {
                return voice_volume_enable;
            }

            public int getVoice_volume_interval() {
                return voice_volume_interval;
            }

            @Override
            public String toString() {
                return "WsConfigDataBean{" +
                        "ping_interval=" + ping_interval +
                        ", app_ws_life_cycle=" + app_ws_life_cycle +
                        ", cdn_file_link='" + cdn_file_link + '\'' +
                        ", voice_rate_enable=" + voice_rate_enable +
                        ", voice_volume_enable=" + voice_volume_enable +
                        ", voice_volume_interval=" + voice_volume_interval +
                        '}';
            }
        }
    }
}
