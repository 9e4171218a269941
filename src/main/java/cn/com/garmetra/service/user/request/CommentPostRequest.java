/*
 * Request that posts a comment, sending document, parent comment, text, target member and extra
 * info, and parsing the reply into a comment model.
 */
package cn.com.garmetra.service.user.request;

import android.text.TextUtils;

import cn.com.garmetra.lib.base.bean.CommentBean;
import cn.com.garmetra.lib.base.net.BaseApi;

public class CommentPostRequest extends BaseApi<CommentBean> {

    public CommentPostRequest(String docId, String commentId, String content, String toMid, String extraInfo) {
        super(CommentBean.class);
        setMethod(1);
        addStringParam("docId", docId);
        addStringParam("commentId", commentId);
        addStringParam("content", content);
        // A null or empty toMid becomes "", so the toMid parameter is always sent even when the
        // comment has no target member.
        addStringParam("toMid", TextUtils.isEmpty(toMid) ? "" : toMid);
        addStringParam("extraInfo", extraInfo);
    }

    @Override
    public String getPath() {
        return "v1/comment/post";
    }
}
