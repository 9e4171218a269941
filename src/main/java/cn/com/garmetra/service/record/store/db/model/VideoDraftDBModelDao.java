/*
 * Maps VideoDraftDBModel objects to rows of a 14-column SQLite table through greenDAO's
 * AbstractDao, which calls these methods when it saves, loads or creates entities. createTable and
 * dropTable manage the table. The two bindValues methods write an entity's fields into a prepared
 * insert or update statement. readKey and the readEntity methods read a row back from a cursor,
 * and updateKeyAfterInsert stores the row id SQLite generated. Every method except the
 * constructors and isEntityUpdateable first hands its arguments to PatchProxy.proxy, and if the
 * result reports isSupported, that result is used in place of the method body.
 */
package cn.com.garmetra.service.record.store.db.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * Keyed by a nullable Long id that maps to the "_id" INTEGER PRIMARY KEY column, so a null id lets
 * SQLite assign the row id on insert.
 */
public class VideoDraftDBModelDao extends AbstractDao<VideoDraftDBModel, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable, since those build their SQL
     * from literals rather than from this constant.
     */
    public static final String TABLENAME = "VIDEO_DRAFT_DBMODEL";
    /**
     * Shared static object passed to every PatchProxy.proxy call in the class, together with an
     * integer that differs per method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Properties of entity VideoDraftDBModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, which equals the column's position in
         * createTable, the cursor offset readEntity adds, and one less than its bind index in
         * bindValues. Id is the only property flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
        /**
         * CreateTime and ModifyTime use primitive long, matching the NOT NULL columns, so they are
         * always bound and read without a null check.
         */
        public final static Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
        public final static Property ModifyTime = new Property(3, long.class, "modifyTime", false, "MODIFY_TIME");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property SqlId = new Property(5, String.class, "sqlId", false, "SQL_ID");
        public final static Property Data1 = new Property(6, String.class, "data1", false, "DATA1");
        public final static Property Data2 = new Property(7, String.class, "data2", false, "DATA2");
        public final static Property Data3 = new Property(8, String.class, "data3", false, "DATA3");
        public final static Property Data4 = new Property(9, String.class, "data4", false, "DATA4");
        public final static Property Data5 = new Property(10, String.class, "data5", false, "DATA5");
        public final static Property Data6 = new Property(11, String.class, "data6", false, "DATA6");
        public final static Property Data7 = new Property(12, String.class, "data7", false, "DATA7");
        public final static Property Data8 = new Property(13, String.class, "data8", false, "DATA8");
    }


    /**
     * Passes the table configuration to AbstractDao without a session.
     */
    public VideoDraftDBModelDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    /**
     * The variant greenDAO uses when the DAO belongs to a DaoSession.
     */
    public VideoDraftDBModelDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The boolean travels to the hook boxed as a Byte, 1 for true and 0 for false. Static
        // methods pass null as the target.
        if (PatchProxy.proxy(new Object[]{db, new Byte(ifNotExists ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 3739, new Class[]{org.greenrobot.greendao.database.Database.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // With ifNotExists true, the statement is a no-op on an existing table instead of an
        // error, so it is safe to run on every startup.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes the positions that bindValues and readEntity rely on. Reordering
        // or inserting a column shifts every index in those methods.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_DRAFT_DBMODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"JSON\" TEXT," + // 1: json
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 2: createTime
                "\"MODIFY_TIME\" INTEGER NOT NULL ," + // 3: modifyTime
                "\"TYPE\" TEXT," + // 4: type
                "\"SQL_ID\" TEXT," + // 5: sqlId
                "\"DATA1\" TEXT," + // 6: data1
                "\"DATA2\" TEXT," + // 7: data2
                "\"DATA3\" TEXT," + // 8: data3
                "\"DATA4\" TEXT," + // 9: data4
                "\"DATA5\" TEXT," + // 10: data5
                "\"DATA6\" TEXT," + // 11: data6
                "\"DATA7\" TEXT," + // 12: data7
                "\"DATA8\" TEXT);"); // 13: data8
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        if (PatchProxy.proxy(new Object[]{db, new Byte(ifExists ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 3740, new Class[]{org.greenrobot.greendao.database.Database.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_DRAFT_DBMODEL\"";
        db.execSQL(new StringBuilder().append(sql).toString());
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, VideoDraftDBModel entity) {
        // Takes greenDAO's database-abstraction statement, and its binding logic is the same as
        // the SQLiteStatement overload below; a change to one must be made in both.
        if (PatchProxy.proxy(new Object[]{stmt, entity}, this, changeQuickRedirect, false, 3741, new Class[]{DatabaseStatement.class, VideoDraftDBModel.class}, Void.TYPE).isSupported) {
            return;
        }
        // greenDAO reuses prepared statements, so without clearing, a field skipped as null would
        // keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves the _id parameter NULL, and SQLite then generates a row id, which
        // updateKeyAfterInsert copies back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }
        // Bind indexes are 1-based: createTime has ordinal 2 and binds at 3, modifyTime has
        // ordinal 3 and binds at 4.
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getModifyTime());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String sqlId = entity.getSqlId();
        if (sqlId != null) {
            stmt.bindString(6, sqlId);
        }

        // The eight data fields bind at indexes 7 through 14, so data8 with ordinal 13 binds at
        // 14.
        String data1 = entity.getData1();
        if (data1 != null) {
            stmt.bindString(7, data1);
        }

        String data2 = entity.getData2();
        if (data2 != null) {
            stmt.bindString(8, data2);
        }

        String data3 = entity.getData3();
        if (data3 != null) {
            stmt.bindString(9, data3);
        }

        String data4 = entity.getData4();
        if (data4 != null) {
            stmt.bindString(10, data4);
        }

        String data5 = entity.getData5();
        if (data5 != null) {
            stmt.bindString(11, data5);
        }

        String data6 = entity.getData6();
        if (data6 != null) {
            stmt.bindString(12, data6);
        }

        String data7 = entity.getData7();
        if (data7 != null) {
            stmt.bindString(13, data7);
        }

        String data8 = entity.getData8();
        if (data8 != null) {
            stmt.bindString(14, data8);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, VideoDraftDBModel entity) {
        // Same mapping for the Android SQLiteStatement path.
        if (PatchProxy.proxy(new Object[]{stmt, entity}, this, changeQuickRedirect, false, 3742, new Class[]{SQLiteStatement.class, VideoDraftDBModel.class}, Void.TYPE).isSupported) {
            return;
        }
        // Reset is required here too, because a null field is skipped and not bound explicitly.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getModifyTime());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String sqlId = entity.getSqlId();
        if (sqlId != null) {
            stmt.bindString(6, sqlId);
        }

        String data1 = entity.getData1();
        if (data1 != null) {
            stmt.bindString(7, data1);
        }

        String data2 = entity.getData2();
        if (data2 != null) {
            stmt.bindString(8, data2);
        }

        String data3 = entity.getData3();
        if (data3 != null) {
            stmt.bindString(9, data3);
        }

        String data4 = entity.getData4();
        if (data4 != null) {
            stmt.bindString(10, data4);
        }

        String data5 = entity.getData5();
        if (data5 != null) {
            stmt.bindString(11, data5);
        }

        String data6 = entity.getData6();
        if (data6 != null) {
            stmt.bindString(12, data6);
        }

        String data7 = entity.getData7();
        if (data7 != null) {
            stmt.bindString(13, data7);
        }

        String data8 = entity.getData8();
        if (data8 != null) {
            stmt.bindString(14, data8);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is added to every column index, because the entity's columns may not start at
        // cursor column 0.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3743, new Class[]{Cursor.class, Integer.TYPE}, Long.class);
        if (proxyResult.isSupported) {
            return (Long) proxyResult.result;
        }
        // Returns null for a NULL _id, for example with offset 0 it reads column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public VideoDraftDBModel readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row. For example, with offset 3, id comes from column 3 and
        // data8 from column 16.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{cursor, new Integer(offset)}, this, changeQuickRedirect, false, 3744, new Class[]{Cursor.class, Integer.TYPE}, VideoDraftDBModel.class);
        if (proxyResult.isSupported) {
            return (VideoDraftDBModel) proxyResult.result;
        }
        // Constructor arguments follow the property ordinals 0 to 13. Nullable columns map NULL to
        // Java null, while the two time columns go straight through getLong.
        VideoDraftDBModel entity = new VideoDraftDBModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // json
                cursor.getLong(offset + 2), // createTime
                cursor.getLong(offset + 3), // modifyTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sqlId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // data1
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // data2
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // data3
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // data4
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // data5
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // data6
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // data7
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // data8
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, VideoDraftDBModel entity, int offset) {
        // Fills an existing entity in place rather than creating one, reading the same columns at
        // the same offsets as the constructor form.
        if (PatchProxy.proxy(new Object[]{cursor, entity, new Integer(offset)}, this, changeQuickRedirect, false, 3745, new Class[]{Cursor.class, VideoDraftDBModel.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Every field is overwritten, including the id, so values the entity held before are
        // replaced by the row's values or by null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The time columns are declared NOT NULL, so no null check is made before getLong.
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setModifyTime(cursor.getLong(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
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

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(VideoDraftDBModel entity, long rowId) {
        // Called after an insert with the row id SQLite assigned, for example 42, which becomes
        // the entity's id and is also returned as the key.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{entity, new Long(rowId)}, this, changeQuickRedirect, false, 3746, new Class[]{VideoDraftDBModel.class, Long.TYPE}, Long.class);
        if (proxyResult.isSupported) {
            return (Long) proxyResult.result;
        }
        // Without this, an entity inserted with a null id would keep a null key, and later updates
        // or deletes through it could not find its row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(VideoDraftDBModel entity) {
        // Returns the entity's id as its primary key, which stays null until the entity is saved
        // or its id is set.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{entity}, this, changeQuickRedirect, false, 3747, new Class[]{VideoDraftDBModel.class}, Long.class);
        if (proxyResult.isSupported) {
            return (Long) proxyResult.result;
        }
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(VideoDraftDBModel entity) {
        // Tells greenDAO whether the entity already carries a primary key.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{entity}, this, changeQuickRedirect, false, 3748, new Class[]{VideoDraftDBModel.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        // A non-null id counts as having a key, whether it was assigned by an insert or set by the
        // caller.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        // Returns a constant true that tells greenDAO entities of this type can be updated, and it
        // does not go through the patch hook.
        return true;
    }

}
