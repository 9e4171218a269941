/*
 * Stores model objects in a greenDAO table by turning each one into JSON, encoding it with
 * EncodeUtils and writing it into a DbEntity row, then reverses that path on load. A concrete
 * subclass supplies the DAO through createDao and fills extra columns in copyFields. The model and
 * row classes come from its generic type arguments. save runs toEntity and then insertOrReplace.
 * loadAll lists every row and passes them through fromEntities and fromEntity, where decode or
 * parse failures become dropped rows.
 */
package cn.com.garmetra.lib.db.dao;

import android.content.Context;
import android.util.Log;

import cn.com.garmetra.lib.db.Keyed;
import cn.com.garmetra.lib.db.entity.DbEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.EncodeUtils;
import com.sn.lib.utils.GsonUtils;

import org.greenrobot.greendao.AbstractDao;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * MODEL is the keyed object callers use, MODEL_DB the stored row, DAO the greenDAO accessor for
 * that row, and KEY_TYPE the key shared by model and row.
 */
public abstract class JsonDaoWrapper<MODEL extends Keyed<KEY_TYPE>, MODEL_DB extends DbEntity<KEY_TYPE>, DAO extends AbstractDao<MODEL_DB, KEY_TYPE>, KEY_TYPE> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String tag = "BaseDaoWrapper";
    public DAO dao;

    /**
     * createDao runs from this constructor, before the subclass's own field initialisers, so it
     * must not depend on subclass fields.
     */
    public JsonDaoWrapper(Context context) {
        dao = createDao(context);
        // MODEL and MODEL_DB are resolved from the concrete subclass's type arguments
        modelClass = (Class<MODEL>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // Reading indexes 0 and 1 requires the concrete class to extend JsonDaoWrapper directly
        // with concrete type arguments; otherwise the ParameterizedType cast fails.
        entityClass = (Class<MODEL_DB>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
    }

    public abstract DAO createDao(Context context);

    private Class<MODEL> modelClass;
    private Class<MODEL_DB> entityClass;

    public void save(MODEL entity) {
        if (PatchProxy.proxy(new Object[]{entity}, this, changeQuickRedirect, false, 748, new Class[]{Keyed.class},
                void.class).isSupported) {
            return;
        }
        // toEntity is called with isSave true, so every save, including the replacement of an
        // existing key, stamps a fresh create time.
        dao.insertOrReplace(toEntity(entity, true));
    }

    public List<MODEL> loadAll() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 750, new Class[0],
                List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        return fromEntities(dao.queryBuilder().list());
    }

    public void deleteById(KEY_TYPE id) {
        if (PatchProxy.proxy(new Object[]{id}, this, changeQuickRedirect, false, 754, new Class[]{Object.class},
                void.class).isSupported) {
            return;
        }
        // A null id is ignored instead of being passed to the DAO.
        if (id != null) {
            dao.deleteByKey(id);
        }
    }

    public MODEL_DB toEntity(MODEL model, boolean isSave) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{model, new Byte(isSave ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, 757, new Class[]{Keyed.class, boolean.class}, DbEntity.class);
        if (result.isSupported) {
            return (MODEL_DB) result.result;
        }
        try {
            // The row class needs an accessible no-argument constructor; any failure from here on
            // is logged and becomes a null return.
            MODEL_DB modelDb = entityClass.newInstance();

            copyFields(model, modelDb);
            String json = toJson(model);
            Log.i(tag, "json:" + json);
            // The encoded bytes are turned back into text as UTF-8 because the row holds the
            // payload as a string.
            modelDb.setJson(new String(EncodeUtils.encode(json), "utf-8"));
            // key
            if (model.getKey() != null) {
                modelDb.setId(model.getKey());
            }

            if (isSave) {
                modelDb.setCreateTime(System.currentTimeMillis());
            } else {
                modelDb.setModifyTime(System.currentTimeMillis());
            }

            return modelDb;
        } catch (Exception ex) {
            Log.e(tag, "toEntity failed", ex);
        }

        return null;
    }

    public List<MODEL> fromEntities(List<MODEL_DB> entities) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{entities}, this, changeQuickRedirect, false, 758,
                new Class[]{List.class}, List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        // Null input gives null, an empty list gives an empty list, and rows whose conversion
        // returns null are left out.
        if (entities == null) {
            return null;
        }
        List<MODEL> list = new ArrayList<>();

        for (MODEL_DB md : entities) {
            MODEL bm = fromEntity(md);
            if (bm != null) {
                list.add(bm);
            }
        }
        return list;
    }

    public MODEL fromEntity(MODEL_DB md) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{md}, this, changeQuickRedirect, false, 759,
                new Class[]{DbEntity.class}, Keyed.class);
        if (result.isSupported) {
            return (MODEL) result.result;
        }
        if (md == null) {
            return null;
        }
        MODEL cm = null;
        try {
            String oldJson = md.getJson();
            Log.i(tag, "oldJson:" + oldJson);
            byte[] mbyte = EncodeUtils.decode(oldJson);
            // If parsing yields null, the setKey call below throws, the catch absorbs it and null
            // is returned, which fromEntities then drops.
            cm = parseJson(new String(mbyte, "utf-8"), modelClass);
            // key
            cm.setKey(md.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cm;
    }

    /**
     * Called by toEntity before the JSON is set, so the subclass can fill row columns from the
     * model.
     */
    public abstract void copyFields(MODEL model, MODEL_DB entity);

    public MODEL parseJson(String json, Class<MODEL> baseEntityClass) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{json, baseEntityClass}, this, changeQuickRedirect,
                false, 760, new Class[]{String.class, Class.class}, Keyed.class);
        if (result.isSupported) {
            return (MODEL) result.result;
        }
        try {
            return (MODEL) GsonUtils.fromJson(json, baseEntityClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJson(MODEL model) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{model}, this, changeQuickRedirect, false, 761,
                new Class[]{Keyed.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return GsonUtils.toJson(model);
    }
}
