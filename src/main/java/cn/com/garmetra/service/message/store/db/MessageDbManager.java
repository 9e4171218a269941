/*
 * Holds one process-wide MessageDbHelper whose file name embeds the current user's auth uid.
 * getInstance creates it lazily under double-checked locking. reset builds a replacement for
 * whichever user is logged in at that moment. Callers should fetch the helper per use rather than
 * keep it, since a reset swaps the reference.
 */
package cn.com.garmetra.service.message.store.db;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.service.IUserService;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.router.Navigator;

/**
 * @ClassName: MessageDbManager
 * @Description: 该管理器负责创建和维护数据库访问实例,并保留单例
 * 该单例的生命周期跟随登录用户,登录用户变更之后,该类的引用也会随之改变
 * 也即上层不应该长时间持有,应该在使用之前重新通过调用
 * getInstance获取
 */
public class MessageDbManager {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Volatile so a thread passing the unlocked null check sees a fully constructed helper.
     */
    public static volatile MessageDbHelper instance;

    /**
     * Not final: a changed prefix or suffix only affects helpers built afterwards.
     */
    public static String dbName = "message";

    // 保存在本地sqlite中,后缀注意要带点.db
    public static String dbSuffix = ".db";


    /**
     * 动态的获取单例，并且该单例生成是同步的
     */
    public static MessageDbHelper getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3513, new Class[0],
                MessageDbHelper.class);
        if (result.isSupported) {
            return (MessageDbHelper) result.result;
        }

        // The outer check skips locking once a helper exists. The inner check stops two threads
        // that both saw null from each building one.
        if (instance == null) {
            synchronized (MessageDbManager.class) {
                if (instance == null) {
                    instance = new MessageDbHelper(AppContext.getInstance(),buildDbName(dbName,dbSuffix));
                }

            }
        }
        return instance;
    }

    /**
     * 用于构建将要访问的数据库名称
     */
    public static String buildDbName(String prefix,String suffix){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{prefix, suffix}, null, changeQuickRedirect, true, 3514,
                new Class[]{String.class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // 数据库名称随当前用户变化
        String userName = Navigator.getInstance().getService(IUserService.class).getAuthUid();
        // No separator is added, so prefix "message", uid "42" and suffix ".db" give
        // "message42.db". A null uid would appear as "null" in the name.
        return prefix+userName+suffix;
    }


    public static void reset() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3515, new Class[0], void.class).isSupported) {
            return;
        }

        // Replaces the helper whether or not one exists, using the uid at call time. References
        // taken earlier still point at the previous helper.
        instance = new MessageDbHelper(AppContext.getInstance(),buildDbName(dbName,dbSuffix));
    }

}
