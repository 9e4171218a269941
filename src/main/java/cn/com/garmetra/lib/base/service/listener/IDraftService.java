package cn.com.garmetra.lib.base.service.listener;

import cn.com.garmetra.lib.base.bean.on.OnDraftMsgChangeBean;
import cn.com.garmetra.lib.base.bean.record.draft.VideoDraftBean;

import com.sina.sngrape.service.IService;

import java.util.List;

/**
 * 草稿服务
 *
 */
public interface IDraftService extends IService {

    /**
     * 保存草稿{@link VideoDraftBean}
     *
     * @param body 草稿Bean
     */
    void saveDraft(VideoDraftBean body);


    /**
     * 删除某个草稿
     *
     * @param draftKey 媒体ID
     */
    void deleteDraft(String draftKey);

    /**
     * 删除列表草稿
     *
     * @param medIds 媒体ID列表
     */
    void deleteDrafts(List<Long> medIds);

    /**
     * 查询草稿{@link VideoDraftBean}
     */
    List<VideoDraftBean> getDrafts();

    /**
     * 获取草稿状态
     */
    OnDraftMsgChangeBean getDraftMsgChangeBean();


}
