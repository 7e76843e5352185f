/*
 * Maps APEntity objects to rows of the APENTITY SQLite table through greenDAO, keyed by the BSSID
 * string. Properties fixes each field's ordinal and column name, and createTable and dropTable
 * manage the table. bindValues writes an entity into a prepared insert or update statement, and
 * the two readEntity forms rebuild an entity from a cursor row. All of them must use the same
 * column order: ordinal n is cursor column offset + n and statement parameter n + 1. Booleans are
 * kept as INTEGER 1 or 0, and only the SSID, PASSWORD, MAC_ADDRESS and LANGUAGE columns may hold
 * NULL.
 */
package com.obnelio.wifilib.database.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The key type is String because the primary key is the BSSID text column; the greenDAO base class
 * drives the overridden hooks below for every insert, update and load.
 */
public class APEntityDao extends AbstractDao<APEntity, String> {

    /**
     * Must match the table name written literally in the createTable and dropTable SQL; renaming
     * the table means changing all three.
     */
    public static final String TABLENAME = "APENTITY";

    /**
     * Each Property takes ordinal, Java type, field name, primary-key flag and column name; only
     * BSSID sets the flag, and the ordinals are the positions bindValues and readEntity rely on.
     */
    public static class Properties {
        public final static Property BSSID = new Property(0, String.class, "BSSID", true, "BSSID");
        public final static Property SSID = new Property(1, String.class, "SSID", false, "SSID");
        public final static Property Rssi = new Property(2, int.class, "rssi", false, "RSSI");
        public final static Property Security = new Property(3, int.class, "security", false, "SECURITY");
        public final static Property PskType = new Property(4, int.class, "pskType", false, "PSK_TYPE");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property MacAddress = new Property(6, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property NetworkId = new Property(7, int.class, "networkId", false, "NETWORK_ID");
        public final static Property IpAddress = new Property(8, int.class, "ipAddress", false, "IP_ADDRESS");
        public final static Property LinkSpeed = new Property(9, int.class, "linkSpeed", false, "LINK_SPEED");
        public final static Property Hidden = new Property(10, boolean.class, "hidden", false, "HIDDEN");
        public final static Property ManualAdd = new Property(11, boolean.class, "manualAdd", false, "MANUAL_ADD");
        public final static Property Latitude = new Property(12, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(13, double.class, "longitude", false, "LONGITUDE");
        public final static Property Language = new Property(14, String.class, "language", false, "LANGUAGE");
        public final static Property HasUpload = new Property(15, boolean.class, "hasUpload", false, "HAS_UPLOAD");
        public final static Property LastUploadTime = new Property(16, long.class, "lastUploadTime", false, "LAST_UPLOAD_TIME");
        public final static Property PwdOrValidHasModified = new Property(17, boolean.class, "pwdOrValidHasModified", false, "PWD_OR_VALID_HAS_MODIFIED");
        public final static Property PwdOrValidModifiedTime = new Property(18, long.class, "pwdOrValidModifiedTime", false, "PWD_OR_VALID_MODIFIED_TIME");
        public final static Property LastDownloadTime = new Property(19, long.class, "lastDownloadTime", false, "LAST_DOWNLOAD_TIME");
        public final static Property ApTag = new Property(20, int.class, "apTag", false, "AP_TAG");
        public final static Property IsNewPasswordForEvent = new Property(21, boolean.class, "isNewPasswordForEvent", false, "IS_NEW_PASSWORD_FOR_EVENT");
        public final static Property Category = new Property(22, int.class, "category", false, "CATEGORY");
        public final static Property LocalConnectCount = new Property(23, int.class, "localConnectCount", false, "LOCAL_CONNECT_COUNT");
        public final static Property IsValid = new Property(24, int.class, "isValid", false, "IS_VALID");
    }


    /**
     * Builds the DAO without a session.
     */
    public APEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * Form used by DaoSession, which passes its own cloned config and itself.
     */
    public APEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix suits a database known to be fresh, while "IF NOT EXISTS " turns the
        // call into a no-op when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every primitive field gets NOT NULL because bindValues always binds it, while the four
        // nullable TEXT columns match the null-guarded binds; a second row with the same BSSID
        // violates the primary key.
        db.execSQL("CREATE TABLE " + constraint + "'APENTITY' (" + //
                "'BSSID' TEXT PRIMARY KEY NOT NULL ," + // 0: BSSID
                "'SSID' TEXT," + // 1: SSID
                "'RSSI' INTEGER NOT NULL ," + // 2: rssi
                "'SECURITY' INTEGER NOT NULL ," + // 3: security
                "'PSK_TYPE' INTEGER NOT NULL ," + // 4: pskType
                "'PASSWORD' TEXT," + // 5: password
                "'MAC_ADDRESS' TEXT," + // 6: macAddress
                "'NETWORK_ID' INTEGER NOT NULL ," + // 7: networkId
                "'IP_ADDRESS' INTEGER NOT NULL ," + // 8: ipAddress
                "'LINK_SPEED' INTEGER NOT NULL ," + // 9: linkSpeed
                "'HIDDEN' INTEGER NOT NULL ," + // 10: hidden
                "'MANUAL_ADD' INTEGER NOT NULL ," + // 11: manualAdd
                "'LATITUDE' REAL NOT NULL ," + // 12: latitude
                "'LONGITUDE' REAL NOT NULL ," + // 13: longitude
                "'LANGUAGE' TEXT," + // 14: language
                "'HAS_UPLOAD' INTEGER NOT NULL ," + // 15: hasUpload
                "'LAST_UPLOAD_TIME' INTEGER NOT NULL ," + // 16: lastUploadTime
                "'PWD_OR_VALID_HAS_MODIFIED' INTEGER NOT NULL ," + // 17: pwdOrValidHasModified
                "'PWD_OR_VALID_MODIFIED_TIME' INTEGER NOT NULL ," + // 18: pwdOrValidModifiedTime
                "'LAST_DOWNLOAD_TIME' INTEGER NOT NULL ," + // 19: lastDownloadTime
                "'AP_TAG' INTEGER NOT NULL ," + // 20: apTag
                "'IS_NEW_PASSWORD_FOR_EVENT' INTEGER NOT NULL ," + // 21: isNewPasswordForEvent
                "'CATEGORY' INTEGER NOT NULL ," + // 22: category
                "'LOCAL_CONNECT_COUNT' INTEGER NOT NULL ," + // 23: localConnectCount
                "'IS_VALID' INTEGER NOT NULL );"); // 24: isValid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error, which lets
        // DevOpenHelper drop before recreating.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APENTITY'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, APEntity entity) {
        // The statement is reused across entities, so bindings are cleared first; otherwise a null
        // SSID would be skipped and the previous entity's SSID would still be bound instead of
        // NULL.
        stmt.clearBindings();

        // BSSID is bound with no null check since it is the NOT NULL primary key; an entity must
        // have a non-null BSSID before it is saved, as bindString does not accept null.
        stmt.bindString(1, entity.getBSSID());

        // A null SSID is simply left unbound, which after clearBindings writes NULL into column 2.
        String SSID = entity.getSSID();
        if (SSID != null) {
            stmt.bindString(2, SSID);
        }
        // Int fields are widened to long for binding; readEntity narrows them back with getInt.
        stmt.bindLong(3, entity.getRssi());
        stmt.bindLong(4, entity.getSecurity());
        stmt.bindLong(5, entity.getPskType());

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(7, macAddress);
        }
        stmt.bindLong(8, entity.getNetworkId());
        stmt.bindLong(9, entity.getIpAddress());
        stmt.bindLong(10, entity.getLinkSpeed());
        // Booleans become 1 or 0; for example hidden true binds 1, and readEntity turns 1 back
        // into true through getShort(...) != 0.
        stmt.bindLong(11, entity.getHidden() ? 1L : 0L);
        stmt.bindLong(12, entity.getManualAdd() ? 1L: 0L);
        // Coordinates are bound as doubles into the REAL columns.
        stmt.bindDouble(13, entity.getLatitude());
        stmt.bindDouble(14, entity.getLongitude());

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(15, language);
        }
        stmt.bindLong(16, entity.getHasUpload() ? 1L: 0L);
        // Time values are bound as the raw long the entity holds, with no conversion.
        stmt.bindLong(17, entity.getLastUploadTime());
        stmt.bindLong(18, entity.getPwdOrValidHasModified() ? 1L: 0L);
        stmt.bindLong(19, entity.getPwdOrValidModifiedTime());
        stmt.bindLong(20, entity.getLastDownloadTime());
        stmt.bindLong(21, entity.getApTag());
        stmt.bindLong(22, entity.getIsNewPasswordForEvent() ? 1L: 0L);
        stmt.bindLong(23, entity.getCategory());
        stmt.bindLong(24, entity.getLocalConnectCount());
        stmt.bindLong(25, entity.getIsValid());
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a wider result row; BSSID is
        // ordinal 0, so it sits at offset itself.
        return cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public APEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow Properties ordinal order; nullable text columns are checked with isNull
        // so a stored NULL yields null, and boolean columns map any non-zero value to true, so a
        // stored 0 gives false.
        APEntity entity = new APEntity( //
                cursor.getString(offset + 0), // BSSID
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // SSID
                cursor.getInt(offset + 2), // rssi
                cursor.getInt(offset + 3), // security
                cursor.getInt(offset + 4), // pskType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // password
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // macAddress
                cursor.getInt(offset + 7), // networkId
                cursor.getInt(offset + 8), // ipAddress
                cursor.getInt(offset + 9), // linkSpeed
                cursor.getShort(offset + 10) != 0, // hidden
                cursor.getShort(offset + 11) != 0, // manualAdd
                cursor.getDouble(offset + 12), // latitude
                cursor.getDouble(offset + 13), // longitude
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // language
                cursor.getShort(offset + 15) != 0, // hasUpload
                cursor.getLong(offset + 16), // lastUploadTime
                cursor.getShort(offset + 17) != 0, // pwdOrValidHasModified
                cursor.getLong(offset + 18), // pwdOrValidModifiedTime
                cursor.getLong(offset + 19), // lastDownloadTime
                cursor.getInt(offset + 20), // apTag
                cursor.getShort(offset + 21) != 0, // isNewPasswordForEvent
                cursor.getInt(offset + 22), // category
                cursor.getInt(offset + 23), // localConnectCount
                cursor.getInt(offset + 24) // isValid
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, APEntity entity, int offset) {
        // Same column mapping as the other readEntity, but it overwrites the fields of an existing
        // instance instead of creating one, so callers holding that object see the row's current
        // values.
        entity.setBSSID(cursor.getString(offset + 0));
        entity.setSSID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRssi(cursor.getInt(offset + 2));
        entity.setSecurity(cursor.getInt(offset + 3));
        entity.setPskType(cursor.getInt(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMacAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNetworkId(cursor.getInt(offset + 7));
        entity.setIpAddress(cursor.getInt(offset + 8));
        entity.setLinkSpeed(cursor.getInt(offset + 9));
        entity.setHidden(cursor.getShort(offset + 10) != 0);
        entity.setManualAdd(cursor.getShort(offset + 11) != 0);
        entity.setLatitude(cursor.getDouble(offset + 12));
        entity.setLongitude(cursor.getDouble(offset + 13));
        entity.setLanguage(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setHasUpload(cursor.getShort(offset + 15) != 0);
        entity.setLastUploadTime(cursor.getLong(offset + 16));
        entity.setPwdOrValidHasModified(cursor.getShort(offset + 17) != 0);
        entity.setPwdOrValidModifiedTime(cursor.getLong(offset + 18));
        entity.setLastDownloadTime(cursor.getLong(offset + 19));
        entity.setApTag(cursor.getInt(offset + 20));
        entity.setIsNewPasswordForEvent(cursor.getShort(offset + 21) != 0);
        entity.setCategory(cursor.getInt(offset + 22));
        entity.setLocalConnectCount(cursor.getInt(offset + 23));
        entity.setIsValid(cursor.getInt(offset + 24));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(APEntity entity, long rowId) {
        // The key is the BSSID already set on the entity, so the SQLite rowId is ignored; it is
        // not a key for this table.
        return entity.getBSSID();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(APEntity entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getBSSID();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows by their BSSID key.
        return true;
    }

}
