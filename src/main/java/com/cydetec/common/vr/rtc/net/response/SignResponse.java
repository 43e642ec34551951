/*
 * Holds a response as a tree of plain data objects. SignResponse carries request and trace
 * identifiers, a numeric code, a status text, a cost and one DataBean. The DataBean holds user
 * signature and identity values plus three nested groups: attendance, configuration and vendor
 * meeting details. No method does more than store, return or print a value, so there is no shared
 * state, no validation and no required call order. Each class overrides toString, and nested
 * objects print through their own toString, so printing the root renders the whole tree.
 */
package com.cydetec.common.vr.rtc.net.response;

/**
 * 签名返回值
 */

public class SignResponse {

    /**
     * The six root fields are public and also have getters and setters, so callers may use either
     * route; both touch the same field with no checks.
     */
    public String request_id;
    public String trace_id;
    /**
     * code and cost are boxed Integers that stay null until set, so a caller that unboxes them, as
     * in int c = getCode(), throws NullPointerException when the value was never filled.
     */
    public Integer code;
    public String status;
    /**
     * data is null until set, and nothing in this class creates a DataBean, so callers must
     * null-check it before reading nested values.
     */
    public DataBean data;
    public Integer cost;

    @Override
    public String toString() {
        // Concatenation turns null fields into the text null, so a fresh instance prints as
        // SignResponse{request_id='null', trace_id='null', code=null, status='null', data=null,
        // cost=null}. A quoted 'null' here cannot be told apart from a string whose content is the
        // word null.
        return "SignResponse{" + "request_id='" + request_id + '\'' + ", trace_id='"
                + trace_id + '\'' + ", code=" + code + ", status='" + status + '\'' + ", data="
                + data + ", cost=" + cost + '}';
    }

    /**
     * Each getter returns the field as is and each setter overwrites it without copying, so an
     * object passed to a setter stays shared with the caller; the same pattern holds for every
     * accessor below.
     */
    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public Integer getCost() {
        return cost;
    }

    public void setCost(Integer cost) {
        this.cost = cost;
    }

    /**
     * Declared static, so it can be built with new SignResponse.DataBean() without an outer
     * instance; the same holds for every nested class below.
     */
    public static class DataBean {

        public Integer expire_time;
        public String user_sig;
        public String user_id;
        public ConfigBean config;
        /**
         * Unlike the five public fields around them, attendence and vendor_wrapper are private and
         * reachable only through their getter and setter.
         */
        private AttendenceBean attendence;
        private VendorWrapperBean vendor_wrapper;
        public String identifier;

        @Override
        public String toString() {
            // Prints fields in alphabetical order rather than declaration order. It also wraps
            // vendor_wrapper's printed text in single quotes like the string fields, giving
            // vendor_wrapper='null' when unset, while config prints unquoted.
            return "DataBean{" + "attendence=" + attendence + ", config=" + config
                    + ", expire_time=" + expire_time + ", identifier='" + identifier + '\''
                    + ", user_id='" + user_id + '\'' + ", user_sig='" + user_sig + '\''
                    + ", vendor_wrapper='" + vendor_wrapper + '\'' + '}';
        }

        public AttendenceBean getAttendence() {
            return attendence;
        }

        public void setAttendence(AttendenceBean attendence) {
            this.attendence = attendence;
        }

        public ConfigBean getConfig() {
            return config;
        }

        public void setConfig(ConfigBean config) {
            this.config = config;
        }

        public Integer getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(Integer expire_time) {
            this.expire_time = expire_time;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_sig() {
            return user_sig;
        }

        public void setUser_sig(String user_sig) {
            this.user_sig = user_sig;
        }

        public VendorWrapperBean getVendor_wrapper() {
            return vendor_wrapper;
        }

        public void setVendor_wrapper(
                VendorWrapperBean vendor_wrapper) {
            this.vendor_wrapper = vendor_wrapper;
        }

        /**
         * Three private string fields with plain accessors; toString prints them in declaration
         * order and shows each unset one as 'null'.
         */
        public static class AttendenceBean {

            private String attendee_id;
            private String external_user_id;
            private String join_token;

            @Override
            public String toString() {
                return "AttendenceBean{" + "attendee_id='" + attendee_id + '\''
                        + ", external_user_id='" + external_user_id + '\'' + ", join_token='"
                        + join_token + '\'' + '}';
            }

            public String getAttendee_id() {
                return attendee_id;
            }

            public void setAttendee_id(String attendee_id) {
                this.attendee_id = attendee_id;
            }

            public String getExternal_user_id() {
                return external_user_id;
            }

            public void setExternal_user_id(String external_user_id) {
                this.external_user_id = external_user_id;
            }

            public String getJoin_token() {
                return join_token;
            }

            public void setJoin_token(String join_token) {
                this.join_token = join_token;
            }
        }

        /**
         * Groups four configuration values. bypass is a further nested object that prints through
         * BypassBean's toString, or as bypass=null without quotes when unset.
         */
        public static class ConfigBean {

            private String app_id;
            private String vendor;
            private String passport;
            private BypassBean bypass;

            @Override
            public String toString() {
                return "ConfigBean{" + "app_id='" + app_id + '\'' + ", bypass=" + bypass +
                        ", passport='" + passport + '\'' +
                        ", vendor='" + vendor + '\'' + '}';
            }

            public String getApp_id() {
                return app_id;
            }

            public void setApp_id(String app_id) {
                this.app_id = app_id;
            }

            public BypassBean getBypass() {
                return bypass;
            }

            public void setBypass(BypassBean bypass) {
                this.bypass = bypass;
            }

            public String getPassport() {
                return passport;
            }

            public void setPassport(String passport) {
                this.passport = passport;
            }

            public String getVendor() {
                return vendor;
            }

            public void setVendor(String vendor) {
                this.vendor = vendor;
            }

            /**
             * Holds its own app_id apart from ConfigBean's app_id; the two are independent fields,
             * so setting one leaves the other unchanged.
             */
            public static class BypassBean {

                private String app_id;
                private String biz_id;

                @Override
                public String toString() {
                    return "BypassBean{" + "app_id='" + app_id + '\'' + ", biz_id='" + biz_id + '\'' + '}';
                }

                public String getApp_id() {
                    return app_id;
                }

                public void setApp_id(String app_id) {
                    this.app_id = app_id;
                }

                public String getBiz_id() {
                    return biz_id;
                }

                public void setBiz_id(String biz_id) {
                    this.biz_id = biz_id;
                }
            }
        }

        public static class VendorWrapperBean {

            /**
             * These fields start with a capital letter, unlike the rest of the tree, and the
             * accessor parameters reuse the same capitalized names; this.MeetingId therefore
             * refers to the field and plain MeetingId refers to the parameter.
             */
            private String MeetingId;
            private MediaPlacementBean MediaPlacement;

            @Override
            public String toString() {
                return "VendorWrapperBean{" + "MediaPlacement=" + MediaPlacement +
                        ", MeetingId='" + MeetingId + '\'' + '}';
            }

            public MediaPlacementBean getMediaPlacement() {
                return MediaPlacement;
            }

            public void setMediaPlacement(MediaPlacementBean MediaPlacement) {
                this.MediaPlacement = MediaPlacement;
            }

            public String getMeetingId() {
                return MeetingId;
            }

            public void setMeetingId(String MeetingId) {
                this.MeetingId = MeetingId;
            }

            /**
             * Seven URL strings with no parsing or checks; any value, including null, is stored
             * and returned exactly as given.
             */
            public static class MediaPlacementBean {

                private String ScreenViewingUrl;
                private String AudioFallbackUrl;
                private String AudioHostUrl;
                private String ScreenSharingUrl;
                private String SignalingUrl;
                private String ScreenDataUrl;
                private String TurnControlUrl;

                @Override
                public String toString() {
                    // Prints the seven values in alphabetical order of name rather than
                    // declaration order, each inside single quotes.
                    return "MediaPlacementBean{" + "AudioFallbackUrl='" + AudioFallbackUrl + '\''
                            + ", AudioHostUrl='" + AudioHostUrl
                            + '\'' + ", ScreenDataUrl='" + ScreenDataUrl + '\''
                            + ", ScreenSharingUrl='" + ScreenSharingUrl + '\''
                            + ", ScreenViewingUrl='" + ScreenViewingUrl + '\''
                            + ", SignalingUrl='" + SignalingUrl + '\''
                            + ", TurnControlUrl='" + TurnControlUrl + '\''
                            + '}';
                }

                public String getAudioFallbackUrl() {
                    return AudioFallbackUrl;
                }

                public void setAudioFallbackUrl(String AudioFallbackUrl) {
                    this.AudioFallbackUrl = AudioFallbackUrl;
                }

                public String getAudioHostUrl() {
                    return AudioHostUrl;
                }

                public void setAudioHostUrl(String AudioHostUrl) {
                    this.AudioHostUrl = AudioHostUrl;
                }

                public String getScreenDataUrl() {
                    return ScreenDataUrl;
                }

                public void setScreenDataUrl(String ScreenDataUrl) {
                    this.ScreenDataUrl = ScreenDataUrl;
                }

                public String getScreenSharingUrl() {
                    return ScreenSharingUrl;
                }

                public void setScreenSharingUrl(String ScreenSharingUrl) {
                    this.ScreenSharingUrl = ScreenSharingUrl;
                }

                public String getScreenViewingUrl() {
                    return ScreenViewingUrl;
                }

                public void setScreenViewingUrl(String ScreenViewingUrl) {
                    this.ScreenViewingUrl = ScreenViewingUrl;
                }

                public String getSignalingUrl() {
                    return SignalingUrl;
                }

                public void setSignalingUrl(String SignalingUrl) {
                    this.SignalingUrl = SignalingUrl;
                }

                public String getTurnControlUrl() {
                    return TurnControlUrl;
                }

                public void setTurnControlUrl(String TurnControlUrl) {
                    this.TurnControlUrl = TurnControlUrl;
                }
            }
        }
    }
}
