/*
 * Turns a delete-key click into an OnDeleteMusicKeyClickAction and hands it to the shared
 * ServiceRegistry dispatcher, returning nothing to the caller.
 */
package cn.com.garmetra.module.music.presenter;

import cn.com.garmetra.lib.base.action.on.OnDeleteMusicKeyClickAction;
import cn.com.garmetra.lib.base.bean.on.OnDeleteMusicKeyClickBean;
import cn.com.garmetra.module.music.contract.MusicShareView;

import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.share.base.ListenerHolder;

public class MusicDeleteKeyPresenter extends ListenerHolder implements MusicShareView {
    public void onDeleteKeyClick(final String key, String musicId) {
        OnDeleteMusicKeyClickBean bean = new OnDeleteMusicKeyClickBean();
        bean.setMusicId(musicId);
        // The key is passed to the action itself, while the music id travels inside the bean.
        OnDeleteMusicKeyClickAction action = new OnDeleteMusicKeyClickAction(key,bean);
        ServiceRegistry.getInstance().dispatch(action);
    }
}
