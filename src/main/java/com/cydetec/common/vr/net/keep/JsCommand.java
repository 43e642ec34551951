/*
 * Builds a JS event upload command (code 1001 from Command.UPLOAD_JS_EVENT) whose payload is a
 * plain string.
 */
package com.cydetec.common.vr.net.keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;

public class JsCommand extends BaseCommand {

    private String data;

    public static final class JsCommandBuilder {
        private String data;
        protected String event;

        /**
         * Private, so builders come only from aJsCommand().
         */
        private JsCommandBuilder() {
        }

        public static JsCommandBuilder aJsCommand() {
            return new JsCommandBuilder();
        }

        public JsCommandBuilder withData(String data) {
            this.data = data;
            return this;
        }

        public JsCommandBuilder withEvent(String event) {
            this.event = event;
            return this;
        }

        /**
         * Unlike the other commands, the fields are set here on a no-argument JsCommand rather
         * than in a private constructor; each build() stamps its own time and reads the connection
         * id at that moment.
         */
        public JsCommand build() {
            JsCommand jsCommand = new JsCommand();
            jsCommand.event = this.event;
            jsCommand.data = this.data;
            jsCommand.command = Command.UPLOAD_JS_EVENT.getVal();
            jsCommand.client_time = TimeUtils.getCurrentTimeFull();
            jsCommand.source = VrBaseInProcess.scheme();
            jsCommand.connection_id = KeepAliveService.getInstance().getConnectionId();
            return jsCommand;
        }
    }
}
