/*
 * Maps UnSendDBModel objects to rows of the UN_SEND_DBMODEL SQLite table for greenDAO's
 * AbstractDao, keyed by a nullable Long id. The static createTable and dropTable manage the
 * schema. bindValues writes an entity into a prepared statement, and readKey and the two
 * readEntity methods turn a cursor row back into a key or an entity. The createTable column order,
 * the 1-based bind indexes, the 0-based cursor offsets and the Properties ordinals must all line
 * up: json is bind index 2, cursor offset+1 and ordinal 1. Each method that consults PatchProxy
 * returns the proxy's result, skipping its own body, whenever the proxy reports isSupported.
 */
package cn.com.garmetra.service.message.store.db.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UnSendDBModelDao extends AbstractDao<UnSendDBModel, Long> {
    /**
     * Static redirect passed to each PatchProxy.proxy call in this class, together with the
     * arguments, their types and the return type of the calling method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Must match the quoted table name in createTable and dropTable, which repeat it as literals
     * instead of using this constant.
     */
    public static final String TABLENAME = "UN_SEND_DBMODEL";

    public UnSendDBModelDao(DaoConfig config) {
        super(config);
    }

    public UnSendDBModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement gains IF NOT EXISTS, so it can run on every start
     * without failing once the table exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        if (PatchProxy.proxy(new Object[] { db, Byte.valueOf(ifNotExists ? (byte) 1 : (byte) 0) }, null, changeQuickRedirect, true, 3532, new Class[] { Database.class, Boolean.TYPE }, Void.TYPE).isSupported)
            return;
        // In SQLite, _id INTEGER PRIMARY KEY aliases the rowid, so inserting with a NULL id gets a
        // fresh row number. The NOT NULL time columns match the primitive long fields, which are
        // always bound.
        String sb = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"UN_SEND_DBMODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"JSON\" TEXT," +
                "\"CREATE_TIME\" INTEGER NOT NULL ," +
                "\"MODIFY_TIME\" INTEGER NOT NULL ," +
                "\"TYPE\" TEXT," +
                "\"SQL_ID\" TEXT," +
                "\"DATA1\" TEXT," +
                "\"DATA2\" TEXT," +
                "\"DATA3\" TEXT," +
                "\"DATA4\" TEXT," +
                "\"DATA5\" TEXT," +
                "\"DATA6\" TEXT," +
                "\"DATA7\" TEXT," +
                "\"DATA8\" TEXT);";
        db.execSQL(sb);
    }

    /**
     * With ifExists true, DROP TABLE IF EXISTS makes a missing table a no-op instead of an SQL
     * error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        if (PatchProxy.proxy(new Object[] { db, Byte.valueOf(ifExists ? (byte) 1 : (byte) 0) }, null, changeQuickRedirect, true, 3533, new Class[] { Database.class, Boolean.TYPE }, Void.TYPE).isSupported)
            return;
        String sql = new StringBuilder().append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"UN_SEND_DBMODEL\"").toString();
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, UnSendDBModel entity) {
        if (PatchProxy.proxy(new Object[] { stmt, entity }, this, changeQuickRedirect, false, 3534, new Class[] { DatabaseStatement.class, UnSendDBModel.class }, Void.TYPE).isSupported)
            return;
        // The statement may be reused across entities, and null fields below are skipped rather
        // than bound. Without clearing, a null json would keep the previous entity's string
        // instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving a null id unbound inserts NULL into _id, so SQLite picks the row id;
        // updateKeyAfterInsert then copies it back onto the entity.
        if (id != null)
            stmt.bindLong(1, id.longValue());
        String json = entity.getJson();
        if (json != null)
            stmt.bindString(2, json);
        // createTime and modifyTime are primitive longs with no null case, so they are bound
        // unconditionally at indexes 3 and 4.
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getModifyTime());
        String type = entity.getType();
        if (type != null)
            stmt.bindString(5, type);
        String sqlId = entity.getSqlId();
        if (sqlId != null)
            stmt.bindString(6, sqlId);
        String data1 = entity.getData1();
        if (data1 != null)
            stmt.bindString(7, data1);
        String data2 = entity.getData2();
        if (data2 != null)
            stmt.bindString(8, data2);
        String data3 = entity.getData3();
        if (data3 != null)
            stmt.bindString(9, data3);
        String data4 = entity.getData4();
        if (data4 != null)
            stmt.bindString(10, data4);
        String data5 = entity.getData5();
        if (data5 != null)
            stmt.bindString(11, data5);
        String data6 = entity.getData6();
        if (data6 != null)
            stmt.bindString(12, data6);
        String data7 = entity.getData7();
        if (data7 != null)
            stmt.bindString(13, data7);
        String data8 = entity.getData8();
        if (data8 != null)
            stmt.bindString(14, data8);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, UnSendDBModel entity) {
        if (PatchProxy.proxy(new Object[] { stmt, entity }, this, changeQuickRedirect, false, 3535, new Class[] { SQLiteStatement.class, UnSendDBModel.class }, Void.TYPE).isSupported)
            return;
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null)
            stmt.bindLong(1, id.longValue());
        String json = entity.getJson();
        if (json != null)
            stmt.bindString(2, json);
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getModifyTime());
        String type = entity.getType();
        if (type != null)
            stmt.bindString(5, type);
        String sqlId = entity.getSqlId();
        if (sqlId != null)
            stmt.bindString(6, sqlId);
        String data1 = entity.getData1();
        if (data1 != null)
            stmt.bindString(7, data1);
        String data2 = entity.getData2();
        if (data2 != null)
            stmt.bindString(8, data2);
        String data3 = entity.getData3();
        if (data3 != null)
            stmt.bindString(9, data3);
        String data4 = entity.getData4();
        if (data4 != null)
            stmt.bindString(10, data4);
        String data5 = entity.getData5();
        if (data5 != null)
            stmt.bindString(11, data5);
        String data6 = entity.getData6();
        if (data6 != null)
            stmt.bindString(12, data6);
        String data7 = entity.getData7();
        if (data7 != null)
            stmt.bindString(13, data7);
        String data8 = entity.getData8();
        if (data8 != null)
            stmt.bindString(14, data8);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        Long valueOf;
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[] { cursor, Integer.valueOf(offset) }, this, changeQuickRedirect, false, 3536, new Class[] { Cursor.class, int.class }, Long.class);
        if (proxyResult.isSupported)
            return (Long)proxyResult.result;
        if (cursor.isNull(offset + 0)) {
            valueOf = null;
        } else {
            valueOf = Long.valueOf(cursor.getLong(offset + 0));
        }
        return valueOf;
    }

    @Override
    public UnSendDBModel readEntity(Cursor cursor, int offset) {
        String str9;
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[] { cursor, Integer.valueOf(offset) }, this, changeQuickRedirect, false, 3537, new Class[] { Cursor.class, int.class }, UnSendDBModel.class);
        if (proxyResult.isSupported)
            return (UnSendDBModel)proxyResult.result;
        Long id = cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
        if (cursor.isNull(offset + 1)) {
            str9 = null;
        } else {
            str9 = cursor.getString(offset + 1);
        }
        // Precomputed cursor positions for type through data7. With offset 0, type is read from
        // column 4 and data7 from column 12, while data8 uses offset+13 directly.
        int i9 = offset + 4;
        int i10 = offset + 5;
        int i11 = offset + 6;
        int i12 = offset + 7;
        int i13 = offset + 8;
        int i14 = offset + 9;
        int i15 = offset + 10;
        int i16 = offset + 11;
        int i17 = offset + 12;
        UnSendDBModel entity = new UnSendDBModel(
                id,
                str9,
                cursor.getLong(offset + 2),
                cursor.getLong(offset + 3),
                cursor.isNull(i9) ? null : cursor.getString(i9),
                cursor.isNull(i10) ? null : cursor.getString(i10),
                cursor.isNull(i11) ? null : cursor.getString(i11),
                cursor.isNull(i12) ? null : cursor.getString(i12),
                cursor.isNull(i13) ? null : cursor.getString(i13),
                cursor.isNull(i14) ? null : cursor.getString(i14),
                cursor.isNull(i15) ? null : cursor.getString(i15),
                cursor.isNull(i16) ? null : cursor.getString(i16),
                cursor.isNull(i17) ? null : cursor.getString(i17),
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UnSendDBModel entity, int offset) {
        String str9;
        String str10;
        if (PatchProxy.proxy(new Object[] { cursor, entity, Integer.valueOf(offset) }, this, changeQuickRedirect, false, 3538, new Class[] { Cursor.class, UnSendDBModel.class, int.class }, Void.TYPE).isSupported)
            return;
        entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        if (cursor.isNull(offset + 1)) {
            str9 = null;
        } else {
            str9 = cursor.getString(offset + 1);
        }
        entity.setJson(str9);
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setModifyTime(cursor.getLong(offset + 3));
        if (cursor.isNull(offset + 4)) {
            str10 = null;
        } else {
            str10 = cursor.getString(offset + 4);
        }
        entity.setType(str10);
        entity.setSqlId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setData1(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setData2(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setData3(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setData4(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setData5(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setData6(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setData7(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setData8(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    public final Long updateKeyAfterInsert(UnSendDBModel entity, long rowId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[] { entity, Long.valueOf(rowId) }, this, changeQuickRedirect, false, 3539, new Class[] { UnSendDBModel.class, long.class }, Long.class);
        if (proxyResult.isSupported)
            return (Long)proxyResult.result;
        Long id = Long.valueOf(rowId);
        entity.setId(id);
        return id;
    }

    @Override
    public Long getKey(UnSendDBModel entity) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[] { entity }, this, changeQuickRedirect, false, 3540, new Class[] { UnSendDBModel.class }, Long.class);
        if (proxyResult.isSupported)
            return (Long)proxyResult.result;
        // A null entity yields a null key instead of an exception.
        if (entity != null)
            return entity.getId();
        return null;
    }

    @Override
    public boolean hasKey(UnSendDBModel entity) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[] { entity }, this, changeQuickRedirect, false, 3541, new Class[] { UnSendDBModel.class }, Boolean.TYPE);
        if (proxyResult.isSupported)
            return ((Boolean)proxyResult.result).booleanValue();
        // true ^ (id == null) is true exactly when the entity already carries an id.
        return true ^ (entity.getId() == null);
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Column metadata for queries. Each ordinal equals the cursor offset and is one less than the
     * bind index, so Data8 is ordinal 13, bind index 14, column DATA8.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");

        public static final Property Json = new Property(1, String.class, "json", false, "JSON");

        public static final Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");

        public static final Property ModifyTime = new Property(3, long.class, "modifyTime", false, "MODIFY_TIME");

        public static final Property Type = new Property(4, String.class, "type", false, "TYPE");

        public static final Property SqlId = new Property(5, String.class, "sqlId", false, "SQL_ID");

        public static final Property Data1 = new Property(6, String.class, "data1", false, "DATA1");

        public static final Property Data2 = new Property(7, String.class, "data2", false, "DATA2");

        public static final Property Data3 = new Property(8, String.class, "data3", false, "DATA3");

        public static final Property Data4 = new Property(9, String.class, "data4", false, "DATA4");

        public static final Property Data5 = new Property(10, String.class, "data5", false, "DATA5");

        public static final Property Data6 = new Property(11, String.class, "data6", false, "DATA6");

        public static final Property Data7 = new Property(12, String.class, "data7", false, "DATA7");

        public static final Property Data8 = new Property(13, String.class, "data8", false, "DATA8");
    }
}
