/*
 * Publishes an edited music item. The constructor fixes MusicBean as the response type and sets
 * method code 1. fillParams then copies each field of a MusicEditPublishParams into request
 * parameters, turning the int fields cateId, privacy and isOriginal into decimal strings. It ends
 * by appending the current auth uid and token. The target path is v1/music/publish.
 */
package cn.com.garmetra.service.music.request;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.bean.feed.MusicBean;
import cn.com.garmetra.lib.base.bean.music.MusicEditPublishParams;
import cn.com.garmetra.lib.base.net.BaseApi;
import cn.com.garmetra.lib.config.params.RequestParams;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 发布音乐
 */
public class PublishMusicRequest extends BaseApi<MusicBean> {
    /**
     * Static redirect handed to PatchProxy in fillParams; when the proxy reports isSupported, none
     * of the parameters below are added.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public PublishMusicRequest() {
        super(MusicBean.class);
        setMethod(1);
    }

    public void fillParams(MusicEditPublishParams params) {
        if (PatchProxy.proxy(new Object[] { params }, this, changeQuickRedirect, false, 3545, new Class[] { MusicEditPublishParams.class }, Void.TYPE).isSupported)
            return;
        addParam("musicId", params.getMusicId());
        addParam("cateId", Integer.toString(params.getCateId()));
        addParam("musicTitle", params.getMusicTitle());
        addParam("musicAuthor", params.getMusicAuthor());
        addParam("musicAlbum", params.getMusicAlbum());
        addParam("coverId", params.getCoverId());
        addParam("musicSize", params.getMusicSize());
        addParam("musicDuration", params.getMusicDuration());

        String privacy = Integer.toString(params.getPrivacy());
        privacy = TextUtils.isEmpty(privacy) ? "0" : privacy;
        addParam("privacy", privacy);

        String isOriginal = Integer.toString(params.getIsOriginal());
        isOriginal = TextUtils.isEmpty(isOriginal) ? "0" : isOriginal;
        addParam("isOriginal", isOriginal);

        // Credentials are read from the RequestParams singleton when fillParams runs, so they
        // reflect the login state at that moment rather than at construction.
        addParam("authUid", RequestParams.getInstance().getAuthUid());
        addParam("authToken", RequestParams.getInstance().getAuthToken());
    }

    @Override
    public String getPath() {
        return "v1/music/publish";
    }
}
