/*
 * Stores and reads cached VR configuration JSON in a private SQLite database through a generic DAO
 * for VrCacheConfig. The constructor opens or creates the database and its table. If that throws a
 * RuntimeException, both later methods return -1 or null without touching the DAO.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cydetec.common.vr.dao.VrCacheConfig;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.sqliteutils.DaoFactory;
import com.cydetec.common.vr.sqliteutils.DbSqlite;
import com.cydetec.common.vr.sqliteutils.IBaseDao;

import org.json.JSONObject;

public class DbUtils {


    private boolean mInitFail = false;
    IBaseDao<VrCacheConfig> vrCacheConfigDao;

    public DbUtils(Context context) {
        try {
            SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase("rs_vr.db",
                    Context.MODE_PRIVATE, null);
            DbSqlite dbSqlite = new DbSqlite(context, sqLiteDatabase);
            vrCacheConfigDao = DaoFactory.createGenericDao(dbSqlite, VrCacheConfig.class);
            vrCacheConfigDao.createTable();
        } catch (RuntimeException e) {

            mInitFail = true;
        }

    }


    public long saveVrCacheConfig(String workCode, Integer pano, String jsonString) {

        if (vrCacheConfigDao == null) {
            return -1L;
        }

        if (mInitFail) {
            return -1L;
        }

        if (TextUtils.isEmpty(jsonString)) {
            return -1L;
        }

        // With no workCode passed, it is read from data.work_code in the JSON; malformed JSON is
        // caught, and the still-empty code leads to -1 below.
        if (TextUtils.isEmpty(workCode)) {

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    workCode = data.optString("work_code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(workCode)) {
            return -1L;
        }

        // The row key is workCode followed by pano: "A12" with pano 3 gives "A123", and without
        // pano it is workCode alone.
        String cacheId;
        if (pano == null) {
            cacheId = workCode;
        } else {
            cacheId = workCode + pano;
        }

        // The JSON is stored as bytes in the platform default charset.
        VrCacheConfig vrCacheConfig = new VrCacheConfig(cacheId, workCode, pano, jsonString.getBytes());


        VrLog.d("%s saveVrCacheToDb cacheId %s", "vr_cache", vrCacheConfig.cacheId);

        return vrCacheConfigDao.insert(vrCacheConfig);

    }

    public VrCacheConfig getVrCacheConfig(String cacheId, Integer pano) {
        if (mInitFail) {
            return null;
        }

        if (vrCacheConfigDao == null) {
            return null;
        }

        if (TextUtils.isEmpty(cacheId)) {
            return null;
        }


        // Callers must pass the full cache id as saveVrCacheConfig builds it; only the first
        // matching row is returned.
        return vrCacheConfigDao.queryFirstRecord("cache_id=?", cacheId);
    }


}
