/*
 * Request that deletes a comment, sending the comment id and the target member id to the comment
 * delete path.
 */
package cn.com.garmetra.service.user.request;

import com.common.lib.model.BaseModel;

import cn.com.garmetra.lib.base.net.BaseApi;

public class CommentDeleteRequest extends BaseApi<BaseModel> {

    public CommentDeleteRequest(String commentId, String toMid) {
        super(BaseModel.class);
        // Method code 1 is the same code CommentPostRequest sets; the other requests here leave
        // the method at its default.
        setMethod(1);
        addStringParam("commentId", commentId);
        addStringParam("toMid", toMid);
    }

    @Override
    public String getPath() {
        return "v1/comment/delete";
    }
}
