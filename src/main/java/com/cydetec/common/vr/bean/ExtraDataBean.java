package com.cydetec.common.vr.bean;

/**
 * Extra data of an upload, e.g. {"key":"onCreate"} for a page action.
 */
public class ExtraDataBean {
    private String key;

    private ExtraDataBean(Builder builder) {
        key = builder.key;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String key;

        public Builder key(String val) {
            key = val;
            return this;
        }

        public ExtraDataBean build() {
            return new ExtraDataBean(this);
        }
    }
}
