/*
 * Builds the command that uploads a device status snapshot: network type, a network quality score,
 * battery, memory and a create_connection string. Callers build the four measurement beans through
 * their own builders, put them into a DataBean through its builder, then pass that DataBean to
 * SystemInfoCommand.Builder and call build. At build time the constructor fills the inherited
 * header fields with the UPLOAD_SYSTEM command value, the current client time, the scheme from
 * VrBaseInProcess and the connection id held by the KeepAliveService singleton. A part left unset
 * on any builder stays null, or zero for the numeric fields.
 */
package com.cydetec.common.vr.net.keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;

public class SystemInfoCommand extends BaseCommand {
    /**
     * Payload of the command; null when the builder was given no data, since neither the builder
     * nor the constructor supplies a default.
     */
    private DataBean data;

    /**
     * Reached only through Builder.build. The header values are read at this moment, not when the
     * builder was created, so connection_id is whatever KeepAliveService reports at build time and
     * does not follow later changes.
     */
    private SystemInfoCommand(Builder builder) {
        command = Command.UPLOAD_SYSTEM.getVal();
        event = builder.event;
        // Unlike the voice commands, which take client_time from their builder, this command
        // always stamps the time itself.
        client_time = TimeUtils.getCurrentTimeFull();
        source = VrBaseInProcess.scheme();
        connection_id = KeepAliveService.getInstance().getConnectionId();
        // The reference is stored as given, so changes made to the DataBean after build show up in
        // this command.
        setData(builder.data);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Replaces the payload after build; passing null clears it.
     */
    public void setData(DataBean data) {
        this.data = data;
    }


    /**
     * Its constructor is private, so newBuilder is the only way to get one; build can be called
     * more than once, and each call makes a new command with a fresh time and connection id.
     */
    public static final class Builder {
        private String event;
        private DataBean data;

        private Builder() {
        }

        /**
         * Copied into the inherited event field; that field stays null if this is never called.
         */
        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder data(DataBean val) {
            data = val;
            return this;
        }

        public SystemInfoCommand build() {
            return new SystemInfoCommand(this);
        }
    }

    /**
     * Groups the four measurement beans and create_connection. It is built once through its
     * Builder but stays mutable through the public setters.
     */
    public static class DataBean {

        private NetTypeBean net_type;
        private NetQualityBean net_quality;
        private BatteryBean battery;
        private MemoryBean memory;
        private String create_connection;

        /**
         * Each builder field goes through its setter; builder fields that were never set pass
         * null.
         */
        private DataBean(Builder builder) {
            setNet_type(builder.net_type);
            setNet_quality(builder.net_quality);
            setBattery(builder.battery);
            setMemory(builder.memory);
            setCreate_connection(builder.create_connection);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public NetTypeBean getNet_type() {
            return net_type;
        }

        public void setNet_type(NetTypeBean net_type) {
            this.net_type = net_type;
        }

        public NetQualityBean getNet_quality() {
            return net_quality;
        }

        public void setNet_quality(NetQualityBean net_quality) {
            this.net_quality = net_quality;
        }

        public BatteryBean getBattery() {
            return battery;
        }

        public void setBattery(BatteryBean battery) {
            this.battery = battery;
        }

        public MemoryBean getMemory() {
            return memory;
        }

        public void setMemory(MemoryBean memory) {
            this.memory = memory;
        }

        public String getCreate_connection() {
            return create_connection;
        }

        public void setCreate_connection(String create_connection) {
            this.create_connection = create_connection;
        }


        /**
         * Each method returns the builder for chaining, and a later call for the same field
         * overwrites the earlier value.
         */
        public static final class Builder {
            private NetTypeBean net_type;
            private NetQualityBean net_quality;
            private BatteryBean battery;
            private MemoryBean memory;
            private String create_connection;

            private Builder() {
            }

            public Builder net_type(NetTypeBean val) {
                net_type = val;
                return this;
            }

            public Builder net_quality(NetQualityBean val) {
                net_quality = val;
                return this;
            }

            public Builder battery(BatteryBean val) {
                battery = val;
                return this;
            }

            public Builder memory(MemoryBean val) {
                memory = val;
                return this;
            }

            public Builder create_connection(String val) {
                create_connection = val;
                return this;
            }

            public DataBean build() {
                return new DataBean(this);
            }
        }


        /**
         * Network type kept as a free-form string, plus an extra bean.
         */
        public static class NetTypeBean {
            private String type;
            private ExtraBean extra;

            private NetTypeBean(Builder builder) {
                setType(builder.type);
                setExtra(builder.extra);
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public ExtraBean getExtra() {
                return extra;
            }

            public void setExtra(ExtraBean extra) {
                this.extra = extra;
            }


            public static final class Builder {
                private String type;
                private ExtraBean extra;

                private Builder() {
                }

                public Builder type(String val) {
                    type = val;
                    return this;
                }

                public Builder extra(ExtraBean val) {
                    extra = val;
                    return this;
                }

                public NetTypeBean build() {
                    return new NetTypeBean(this);
                }
            }

            /**
             * Declares no fields, so an instance set as extra carries no values.
             */
            public static class ExtraBean {
            }
        }


        public static class NetQualityBean {
            /**
             * A primitive, so a bean built without score() reports 0.0, which cannot be told apart
             * from a measured zero.
             */
            private double score;
            private ExtraBeanX extra;

            private NetQualityBean(Builder builder) {
                setScore(builder.score);
                setExtra(builder.extra);
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public double getScore() {
                return score;
            }

            public void setScore(double score) {
                this.score = score;
            }

            public ExtraBeanX getExtra() {
                return extra;
            }

            public void setExtra(ExtraBeanX extra) {
                this.extra = extra;
            }


            public static final class Builder {
                private double score;
                private ExtraBeanX extra;

                private Builder() {
                }

                public Builder score(double val) {
                    score = val;
                    return this;
                }

                public Builder extra(ExtraBeanX val) {
                    extra = val;
                    return this;
                }

                public NetQualityBean build() {
                    return new NetQualityBean(this);
                }
            }

            /**
             * The only extra class here that holds a value; unlike the others it has a public
             * constructor taking that string, and it has no getter.
             */
            public static class ExtraBeanX {
                private String ext;

                public ExtraBeanX(String ext) {
                    this.ext = ext;
                }
            }
        }


        public static class BatteryBean {
            /**
             * An int that defaults to 0 when the builder's leave is never called.
             */
            private int leave;
            private ExtraBeanXX extra;

            private BatteryBean(Builder builder) {
                setLeave(builder.leave);
                setExtra(builder.extra);
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public int getLeave() {
                return leave;
            }

            public void setLeave(int leave) {
                this.leave = leave;
            }

            public ExtraBeanXX getExtra() {
                return extra;
            }

            public void setExtra(ExtraBeanXX extra) {
                this.extra = extra;
            }


            public static final class Builder {
                private int leave;
                private ExtraBeanXX extra;

                private Builder() {
                }

                public Builder leave(int val) {
                    leave = val;
                    return this;
                }

                public Builder extra(ExtraBeanXX val) {
                    extra = val;
                    return this;
                }

                public BatteryBean build() {
                    return new BatteryBean(this);
                }
            }

            /**
             * Declares no fields.
             */
            public static class ExtraBeanXX {
            }
        }


        /**
         * Here leave is a String rather than an int as in BatteryBean, so callers pass it already
         * as text; used is a double.
         */
        public static class MemoryBean {
            private String leave;
            /**
             * Defaults to 0.0 when used() is not called on the builder.
             */
            private double used;
            private ExtraBeanXXX extra;

            /**
             * The setter order differs from the field order, but it has no effect because each
             * setter touches only its own field.
             */
            private MemoryBean(Builder builder) {
                setLeave(builder.leave);
                setExtra(builder.extra);
                setUsed(builder.used);
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public String getLeave() {
                return leave;
            }

            public double getUsed() {
                return used;
            }

            public void setLeave(String leave) {
                this.leave = leave;
            }

            public ExtraBeanXXX getExtra() {
                return extra;
            }

            public void setExtra(ExtraBeanXXX extra) {
                this.extra = extra;
            }

            public void setUsed(double used) {
                this.used = used;
            }


            public static final class Builder {
                private String leave;
                private double used;
                private ExtraBeanXXX extra;

                private Builder() {
                }

                public Builder leave(String val) {
                    leave = val;
                    return this;
                }

                public Builder extra(ExtraBeanXXX val) {
                    extra = val;
                    return this;
                }

                /**
                 * Unlike the other builder methods, this one names its parameter after the field
                 * and so needs this. to assign it.
                 */
                public Builder used(double used) {
                    this.used = used;
                    return this;
                }

                public MemoryBean build() {
                    return new MemoryBean(this);
                }
            }

            /**
             * Declares no fields.
             */
            public static class ExtraBeanXXX {
            }
        }

    }
}
