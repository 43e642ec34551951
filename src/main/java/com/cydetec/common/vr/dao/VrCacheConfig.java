/*
 * Maps one row of the vr_cache_config table through the Table annotations: a required text key, a
 * required work code, an optional pano_index and a config payload held as raw bytes, which
 * getConfigJson turns back into text.
 */
package com.cydetec.common.vr.dao;

import com.cydetec.common.vr.sqliteutils.Table;

@Table(name = "vr_cache_config")
public class VrCacheConfig {

    @Table.Column(name = "cache_id", type = "TEXT", isPrimaryKey = true, isUnique = true, isNull = false)
    public String cacheId;

    @Table.Column(name = "work_code", type = "TEXT", isNull = false)
    public String workCode;

    @Table.Column(name = "pano_index", type = "INTEGER")
    public Integer panoIndex;

    @Table.Column(name = "config", type = "BLOB")
    public byte[] config;

    public VrCacheConfig() {
    }

    public VrCacheConfig(String cacheId, String workCode, Integer panoIndex, byte[] config) {
        this.cacheId = cacheId;
        this.workCode = workCode;
        this.panoIndex = panoIndex;
        this.config = config;
    }

    /**
     * Decodes the stored bytes with the platform default charset and returns null when no config
     * was stored, so callers must handle a missing value.
     */
    public String getConfigJson() {
        return config == null ? null : new String(config);
    }
}
