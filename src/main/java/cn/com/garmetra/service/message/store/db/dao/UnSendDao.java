/*
 * Stores chat messages that failed to send, mapping ChatUnSendDBBean beans to UnSendDBModel rows
 * through JsonDaoWrapper. The greenDAO dao comes from the session of the helper MessageDbManager
 * currently holds. Every query loads the whole table ordered by creation time, converts the rows
 * to beans, and filters in memory. It finds rows by tuid, detects duplicates by timestamp plus
 * content or image, and removes rows once the matching message has been sent.
 */
package cn.com.garmetra.service.message.store.db.dao;

import android.content.Context;

import cn.com.garmetra.lib.base.bean.message.ChatSendMessageBean;
import cn.com.garmetra.lib.base.bean.message.ChatUnSendBean;
import cn.com.garmetra.lib.base.bean.message.ChatUnSendDBBean;
import cn.com.garmetra.lib.db.dao.JsonDaoWrapper;
import cn.com.garmetra.service.message.store.db.MessageDbManager;
import cn.com.garmetra.service.message.store.db.model.UnSendDBModel;
import cn.com.garmetra.service.message.store.db.model.UnSendDBModelDao;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.snbaselib.SNTextUtils;

import java.util.ArrayList;
import java.util.List;

public class UnSendDao extends JsonDaoWrapper<ChatUnSendDBBean, UnSendDBModel, UnSendDBModelDao, Long> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public UnSendDao(Context context) {
        super(context);
    }

    @Override
    public UnSendDBModelDao createDao(Context context) {
        // Delegates to getDao, so the dao belongs to the helper current at call time. After
        // MessageDbManager.reset, a dao obtained earlier still uses the old session.
        return getDao(context);
    }

    @Override
    public void copyFields(final ChatUnSendDBBean source, final UnSendDBModel unSendDBModel) {
        if (PatchProxy.proxy(new Object[]{source, unSendDBModel}, this, changeQuickRedirect, false, 3516,
                new Class[]{ChatUnSendDBBean.class, UnSendDBModel.class}, void.class).isSupported) {
            return;
        }
        // Only the bean id is copied here, onto the model's sqlId.
        unSendDBModel.setSqlId(source.id);
    }

    public UnSendDBModelDao getDao(final Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 3517,
                new Class[]{Context.class}, UnSendDBModelDao.class);
        if (result.isSupported) {
            return (UnSendDBModelDao) result.result;
        }
        return MessageDbManager.getInstance().getDaoSession().getUnSendDBModelDao();
    }

    @Override
    public List<ChatUnSendDBBean> loadAll() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3519, new Class[0],
                List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        // Descending CreateTime returns the newest unsent message first.
        final List<UnSendDBModel> unSendDBModels = dao.queryBuilder().orderDesc(UnSendDBModelDao.Properties.CreateTime).list();
        return fromEntities(unSendDBModels);
    }

    public List<ChatUnSendBean> queryByTuid(final String mTuid){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{mTuid}, this, changeQuickRedirect, false, 3520,
                new Class[]{String.class}, List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        // Ascending order keeps the filtered result oldest first, unlike loadAll.
        final List<UnSendDBModel> unSendDBModels = dao.queryBuilder().orderAsc(UnSendDBModelDao.Properties.CreateTime).list();
        final List<ChatUnSendDBBean> dataBeanList = fromEntities(unSendDBModels);
        ArrayList<ChatUnSendBean> list = new ArrayList<>();
        for(int i = 0;i<dataBeanList.size();i++){
            // Beans with an empty tuid are skipped. A null mTuid never equals a stored tuid, so it
            // yields an empty list.
            if(!SNTextUtils.isEmpty(dataBeanList.get(i).getTuid())&&dataBeanList.get(i).getTuid().equals(mTuid)){
                // This compiles only because ChatUnSendDBBean is a ChatUnSendBean.
                list.add(dataBeanList.get(i));
            }
        }
        return list;
    }

    public boolean existsSame(ChatUnSendDBBean unSendBean){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{unSendBean}, this, changeQuickRedirect, false, 3521,
                new Class[]{ChatUnSendDBBean.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        final List<UnSendDBModel> unSendDBModels = dao.queryBuilder().orderAsc(UnSendDBModelDao.Properties.CreateTime).list();
        final List<ChatUnSendDBBean> dataBeanList = fromEntities(unSendDBModels);
        for(ChatUnSendDBBean bean:dataBeanList){
            // Both timestamps must match, and a stored bean with an empty timestamp never counts
            // as a duplicate.
            if(!SNTextUtils.isEmpty(bean.getTimestamp())&&bean.getTimestamp().equals(unSendBean.getTimestamp())){
                // A match needs equal content or a candidate image containing the stored one. For
                // example, stored "a.jpg" matches candidate "x/a.jpg".
                if(bean.getContent().equals(unSendBean.getContent())||unSendBean.getImg().contains(bean.getImg())){
                    return true;
                }
            }
        }

        return false;
    }

    public void deleteSent(ChatSendMessageBean chatSendBean){
        if (PatchProxy.proxy(new Object[]{chatSendBean}, this, changeQuickRedirect, false, 3522,
                new Class[]{ChatSendMessageBean.class}, void.class).isSupported) {
            return;
        }
        final List<UnSendDBModel> unSendDBModels = dao.queryBuilder().orderDesc(UnSendDBModelDao.Properties.CreateTime).list();
        final List<ChatUnSendDBBean> dataBeanList = fromEntities(unSendDBModels);
        for(ChatUnSendDBBean bean:dataBeanList){
            // Applies the same match as existsSame against the sent message's data, but without
            // the empty-timestamp guard.
            if(bean.getTimestamp().equals(chatSendBean.getTimestamp())&&(bean.getContent().equals(chatSendBean.getData().getContent())||chatSendBean.getData().getImg().contains(bean.getImg()))){
                // The loop keeps going after a hit, so every matching row is deleted, each by its
                // bean key.
                dao.deleteByKey(bean.getKey());
            }
        }
    }
}
