/*
 * Password changes are kept in the local APENTITY table and mirrored to the cloud.
 * modifyPasswordOrValid and updateConnectStatus mark a row as modified and not uploaded, save it,
 * and then send it on a background thread. send marks rows as uploaded only when the cloud answers
 * ret "0", so rows whose upload failed stay pending until uploadFailedAps resends them.
 * uploadScannedAps asks the download endpoint about scanned access points, stores any matches and
 * reports back on the main thread. Every request body carries the device id and a list, and is
 * posted with KEY.
 */
package com.obnelio.wifilib.cloud;

import android.content.Context;

import com.google.gson.Gson;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.NetworkUtils;
import com.obnelio.common.util.ThreadUtils;
import com.obnelio.wifilib.bean.AccessPointBean;
import com.obnelio.wifilib.bean.ApIdentityBean;
import com.obnelio.wifilib.bean.WifiListBean;
import com.obnelio.wifilib.database.DatabaseManager;
import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.database.store.APEntityDao;
import com.obnelio.wifilib.database.store.DaoSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Syncs passwords with the password cloud: verified or failed passwords go up, and the passwords
 * others shared for scanned access points come down and are stored with AP tag 1, which makes
 * them DOWNLOAD_PASSWORD networks.
 */
public class ApSyncManager {
    static final String UPLOAD_URL = "http://cloud.example/wifi/upload";
    static final String DOWNLOAD_URL = "http://cloud.example/wifi/download";
    static final String KEY = "wifi:cloud:key";

    private final Context context;
    private final Gson gson = new Gson();

    public ApSyncManager(Context context) {
        // Holds the application context, which outlives any activity that created this manager.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null when DatabaseManager has no session. Every caller that gets null skips its
     * work.
     */
    private APEntityDao dao() {
        DaoSession session = DatabaseManager.getInstance(context).getSession();
        return session != null ? session.getAPEntityDao() : null;
    }

    /** Records a tried password as valid (2) or wrong (0) and uploads it. */
    public void modifyPasswordOrValid(String bssid, String ssid, String password, int isValid, int shareFlag) {
        // markModified returns null only when no DAO is available, and in that case nothing is
        // stored or sent.
        APEntity entity = markModified(bssid, isValid);
        if (entity == null) {
            return;
        }
        entity.setSSID(ssid);
        entity.setPassword(password);
        dao().insertOrReplace(entity);
        // The row is saved before the upload starts. If the upload then fails, the row stays
        // pending (hasUpload false) for uploadFailedAps.
        upload(entity, shareFlag);
    }

    /** Records whether a downloaded password worked (2) or not (0) and uploads it. */
    public void updateConnectStatus(String bssid, int isValid) {
        APEntity entity = markModified(bssid, isValid);
        if (entity == null) {
            return;
        }
        dao().insertOrReplace(entity);
        // A null shareFlag leaves the bean's shareFlag null. Gson leaves null fields out of the
        // JSON by default.
        upload(entity, null);
    }

    /**
     * Loads the row by BSSID, or creates one that holds only the BSSID. It then sets the validity,
     * the modified flag, the modified time (now) and hasUpload false. It does not save the row;
     * the caller must do that.
     */
    private APEntity markModified(String bssid, int isValid) {
        APEntityDao dao = dao();
        if (dao == null) {
            return null;
        }
        APEntity entity = dao.load(bssid);
        if (entity == null) {
            entity = new APEntity(bssid);
        }
        entity.setIsValid(isValid);
        entity.setPwdOrValidHasModified(true);
        entity.setPwdOrValidModifiedTime(System.currentTimeMillis());
        entity.setHasUpload(false);
        return entity;
    }

    /** Uploads every change that has not reached the cloud yet. */
    public void uploadFailedAps() {
        // The DAO is fetched on the calling thread and then used by the worker.
        final APEntityDao dao = dao();
        if (dao == null) {
            return;
        }
        ThreadUtils.executeAsync(new Runnable() {
            @Override
            public void run() {
                // A row is pending when it is modified and not yet uploaded. markModified sets
                // both conditions, and only a successful send clears them.
                List<APEntity> pending = dao.queryBuilder()
                        .where(APEntityDao.Properties.PwdOrValidHasModified.eq(true),
                                APEntityDao.Properties.HasUpload.eq(false))
                        .list();
                // When nothing is pending, no request is made.
                if (!pending.isEmpty()) {
                    send(pending, null);
                }
            }
        });
    }

    /**
     * shareFlag is an Integer so that null can reach the beans unchanged.
     */
    private void upload(final APEntity entity, final Integer shareFlag) {
        ThreadUtils.executeAsync(new Runnable() {
            @Override
            public void run() {
                List<APEntity> one = new ArrayList<>();
                one.add(entity);
                send(one, shareFlag);
            }
        });
    }

    /**
     * This call blocks and is only called from worker threads. Every bean in the batch gets the
     * same shareFlag, and uploadFailedAps passes null, so resent rows go out without a share flag.
     */
    private void send(List<APEntity> entities, Integer shareFlag) {
        List<AccessPointBean> beans = new ArrayList<>();
        for (APEntity entity : entities) {
            AccessPointBean bean = new AccessPointBean(entity);
            bean.shareFlag = shareFlag;
            beans.add(bean);
        }
        WifiListBean answer = request(UPLOAD_URL, beans);
        // On failure the rows are left untouched in the table, so they still match the pending
        // query next time.
        if (answer == null || !"0".equals(answer.ret)) {
            Logger.info("cloud", "upload failed, kept for the next try");
            return;
        }
        // Every row in the batch gets the same timestamp, and all of them are saved in one
        // transaction.
        long now = System.currentTimeMillis();
        for (APEntity entity : entities) {
            entity.setHasUpload(true);
            entity.setPwdOrValidHasModified(false);
            entity.setLastUploadTime(now);
        }
        dao().insertOrReplaceInTx(entities);
    }

    /**
     * The body is JSON in the form {"device_id": ..., "list": [...]}. The result is null when the
     * post fails or the reply cannot be parsed.
     */
    private WifiListBean request(String url, List<? extends ApIdentityBean> list) {
        Map<String, Object> body = new HashMap<>();
        body.put("device_id", NetworkUtils.getDeviceUid(context));
        body.put("list", list);
        String reply = HttpClient.post(url, gson.toJson(body), KEY);
        try {
            return reply == null ? null : gson.fromJson(reply, WifiListBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Asks the cloud for the passwords shared for the scanned access points and stores them. */
    public void uploadScannedAps(final List<APEntity> scanned, final ResultCallback<Boolean> callback) {
        ThreadUtils.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Only each scanned row's BSSID and SSID are sent to the cloud.
                List<ApIdentityBean> asked = new ArrayList<>();
                for (APEntity entity : scanned) {
                    ApIdentityBean identity = new ApIdentityBean();
                    identity.bssid = entity.getBSSID();
                    identity.setSsid(entity.getSSID());
                    asked.add(identity);
                }
                // The network call runs on the worker thread. The callback is invoked exactly
                // once, always on the main thread, with either onError or onResult.
                final WifiListBean answer = request(DOWNLOAD_URL, asked);
                if (answer == null || !"0".equals(answer.ret)) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError("password cloud unavailable");
                        }
                    });
                    return;
                }
                // Downloaded rows are stored before onResult(true) is posted, so the callback can
                // already read them. A null wifis list stores nothing but still reports true.
                storeDownloaded(scanned, answer.wifis);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(true);
                    }
                });
            }
        });
    }

    /**
     * Each shared bean is matched against the scanned rows by BSSID, so the work grows with shared
     * × scanned. Scanned rows that share a BSSID are each updated and saved.
     */
    private void storeDownloaded(List<APEntity> scanned, List<AccessPointBean> shared) {
        APEntityDao dao = dao();
        if (dao == null || shared == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (AccessPointBean bean : shared) {
            for (APEntity entity : scanned) {
                if (entity.getBSSID().equals(bean.bssid)) {
                    entity.setPassword(bean.password);
                    // A missing isValid defaults to 1. For example, a bean with null isValid is
                    // stored as 1, while a bean with 2 keeps 2.
                    entity.setIsValid(bean.isValid != null ? bean.isValid : 1);
                    entity.setApTag(1);
                    entity.setLastDownloadTime(now);
                    dao.insertOrReplace(entity);
                }
            }
        }
    }
}
