/*
 * Fills a caller-supplied map with twelve entries, each keying an action name ending in ".ac" to
 * an OnActionMeta built from an action class and a second class, either a bean type or plain Map.
 * loadInto is static and keeps no state, so it can be run against any map. Because Map.put
 * overwrites, keys already in the map are replaced.
 */
package com.sina.flux.gen;

import cn.com.garmetra.lib.base.action.on.OnDeleteMusicAction;
import cn.com.garmetra.lib.base.action.on.OnDeleteVideoAction;
import cn.com.garmetra.lib.base.action.on.OnDraftMsgChangeAction;
import cn.com.garmetra.lib.base.action.on.OnFollowUserAction;
import cn.com.garmetra.lib.base.action.on.OnGoSearchAction;
import cn.com.garmetra.lib.base.action.on.OnMusicEditPublishSuccessAction;
import cn.com.garmetra.lib.base.action.on.OnPraiseAction;
import cn.com.garmetra.lib.base.action.on.OnPrivacySetVideoAction;
import cn.com.garmetra.lib.base.action.on.OnReceiveDraftMsgAction;
import cn.com.garmetra.lib.base.action.on.OnRequestDraftMsgAction;
import cn.com.garmetra.lib.base.action.on.OnUserDeleteCommentAction;
import cn.com.garmetra.lib.base.action.on.OnUserInfoChangedAction;
import cn.com.garmetra.lib.base.bean.common.EmptyBean;
import cn.com.garmetra.lib.base.bean.on.OnDraftMsgChangeBean;
import cn.com.garmetra.lib.base.bean.on.OnPraiseBean;

import com.sina.modal.OnActionMeta;

import java.util.Map;

public final class Flux$$OnActionInjectUtil$$biubiu_base_lib {
  /**
   * A null map throws NullPointerException at the first put, before any entry is added.
   */
  public static void loadInto(Map<String, OnActionMeta> onActionMetaMap) {
    onActionMetaMap.put("videoLike.ac", OnActionMeta.build(OnPraiseAction.class, OnPraiseBean.class));
    // This entry and onDraftMessageChange.ac pair different action classes with the same
    // OnDraftMsgChangeBean, so the two keys share one bean type.
    onActionMetaMap.put("receiveDraftMessage.ac", OnActionMeta.build(OnReceiveDraftMsgAction.class, OnDraftMsgChangeBean.class));
    // Entries pairing an action with Map.class, as here and in most lines below, have no dedicated
    // bean type.
    onActionMetaMap.put("followUser.ac", OnActionMeta.build(OnFollowUserAction.class, Map.class));
    onActionMetaMap.put("deleteVideoById.ac", OnActionMeta.build(OnDeleteVideoAction.class, Map.class));
    onActionMetaMap.put("deleteMusicById.ac", OnActionMeta.build(OnDeleteMusicAction.class, Map.class));
    // EmptyBean is the second class here, so this action has no bean fields.
    onActionMetaMap.put("requestDraftMessage.ac", OnActionMeta.build(OnRequestDraftMsgAction.class, EmptyBean.class));
    onActionMetaMap.put("searchContentChanged.ac", OnActionMeta.build(OnGoSearchAction.class, Map.class));
    onActionMetaMap.put("setPrivacyVideoById.ac", OnActionMeta.build(OnPrivacySetVideoAction.class, Map.class));
    onActionMetaMap.put("userInfoChanged.ac", OnActionMeta.build(OnUserInfoChangedAction.class, Map.class));
    onActionMetaMap.put("musicPublishSuccessById.ac", OnActionMeta.build(OnMusicEditPublishSuccessAction.class, Map.class));
    onActionMetaMap.put("onDraftMessageChange.ac", OnActionMeta.build(OnDraftMsgChangeAction.class, OnDraftMsgChangeBean.class));
    onActionMetaMap.put("commentDeleteSuccess.ac", OnActionMeta.build(OnUserDeleteCommentAction.class, Map.class));
  }
}
