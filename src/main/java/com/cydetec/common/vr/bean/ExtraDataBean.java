package com.cydetec.common.vr.bean;

/**
 * The extra of a reported app action: the key (such as the page's url) it concerns.
 */
public class ExtraDataBean {
    private String key;

    private ExtraDataBean(Builder builder) {
        key = builder.key;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getKey() {
        return key;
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
