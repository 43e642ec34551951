/*
 * Holds the web cache settings: a nested config and, inside it, a per-platform cache tag. Each
 * field matches its JSON key one to one, so renaming a field (the navive_ ones included) stops
 * that key from being read. Keys that are absent leave 0, false or null.
 */
package com.cydetec.common.vr.bean;

/**
 * The web cache's settings (JSON field names as the server sends them).
 */
public class CacheSettingBean {
    /**
     * Null when the JSON has no config, in which case the cache interceptor's initConfig leaves
     * caching disabled.
     */
    private ConfigBean config;

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public static class ConfigBean {
        /**
         * Read as megabytes when the HTTP cache is made: 100 gives 100 * 1024 * 1024 = 104,857,600
         * bytes. The multiply runs in long, so large values do not overflow int.
         */
        private int max_size;
        private long max_time;
        /**
         * initConfig copies this into the interceptor's enabled flag. When it is false, which is
         * also the default when absent, interceptRequest answers null and the WebView loads every
         * url itself.
         */
        private boolean android_cache_enable;
        private CacheTagBean cache_tag;
        private int android_cache_delay_loading_time_ms;
        private boolean navive_render_enable;
        private int navive_render_fade_out_time;
        private int navive_render_fade_out_time_ms;
        private boolean navive_render_title_enable;

        public int getMax_size() {
            return max_size;
        }

        public void setMax_size(int max_size) {
            this.max_size = max_size;
        }

        public long getMax_time() {
            return max_time;
        }

        public void setMax_time(long max_time) {
            this.max_time = max_time;
        }

        public boolean isAndroid_cache_enable() {
            return android_cache_enable;
        }

        public void setAndroid_cache_enable(boolean android_cache_enable) {
            this.android_cache_enable = android_cache_enable;
        }

        public CacheTagBean getCache_tag() {
            return cache_tag;
        }

        public void setCache_tag(CacheTagBean cache_tag) {
            this.cache_tag = cache_tag;
        }

        public int getAndroid_cache_delay_loading_time_ms() {
            return android_cache_delay_loading_time_ms;
        }

        public void setAndroid_cache_delay_loading_time_ms(int android_cache_delay_loading_time_ms) {
            this.android_cache_delay_loading_time_ms = android_cache_delay_loading_time_ms;
        }

        public boolean isNavive_render_enable() {
            return navive_render_enable;
        }

        public void setNavive_render_enable(boolean navive_render_enable) {
            this.navive_render_enable = navive_render_enable;
        }

        public int getNavive_render_fade_out_time() {
            return navive_render_fade_out_time;
        }

        public void setNavive_render_fade_out_time(int navive_render_fade_out_time) {
            this.navive_render_fade_out_time = navive_render_fade_out_time;
        }

        public int getNavive_render_fade_out_time_ms() {
            return navive_render_fade_out_time_ms;
        }

        public void setNavive_render_fade_out_time_ms(int navive_render_fade_out_time_ms) {
            this.navive_render_fade_out_time_ms = navive_render_fade_out_time_ms;
        }

        public boolean isNavive_render_title_enable() {
            return navive_render_title_enable;
        }

        public void setNavive_render_title_enable(boolean navive_render_title_enable) {
            this.navive_render_title_enable = navive_render_title_enable;
        }

        /**
         * android names the cache folder under the app's cache dir, so different tags keep
         * separate caches. The interceptor builds that folder from it, so any config it is given
         * must carry cache_tag.android.
         */
        public static class CacheTagBean {
            private String android;

            public String getAndroid() {
                return android;
            }

            public void setAndroid(String android) {
                this.android = android;
            }
        }
    }
}
