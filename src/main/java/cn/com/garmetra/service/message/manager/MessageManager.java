/*
 * Runs private chat for the app as an IMessageService, registered with ARouter under its route
 * path. Text goes straight to the server through ChatSendRequest. Images are first uploaded
 * through the file cloud service, and the returned key is then posted through the same send path.
 * Ban status is read with ChatDetailRequest and changed with ChatBanRequest. Every failed send is
 * written to a local unsent table held in chatDb, and every successful send deletes its row, so
 * getUnsentMessages and resendMessage can retry later. Results reach callers only as actions
 * posted to ServiceRegistry or passed to sendError, each carrying the caller's tag.
 */
package cn.com.garmetra.service.message.manager;

import android.content.Context;

import cn.com.garmetra.lib.base.action.on.OnChatBanStatusAction;
import cn.com.garmetra.lib.base.action.on.OnChatDetailAction;
import cn.com.garmetra.lib.base.action.on.OnChatSendMessageAction;
import cn.com.garmetra.lib.base.action.on.OnChatSendMessageFailAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.FileCloudErrorBean;
import cn.com.garmetra.lib.base.bean.common.HttpResponse;
import cn.com.garmetra.lib.base.bean.message.ChatBanBean;
import cn.com.garmetra.lib.base.bean.message.ChatDetailBean;
import cn.com.garmetra.lib.base.bean.message.ChatSendMessageBean;
import cn.com.garmetra.lib.base.bean.message.ChatSendMessageFailBean;
import cn.com.garmetra.lib.base.bean.message.ChatUnSendBean;
import cn.com.garmetra.lib.base.bean.message.ChatUnSendDBBean;
import cn.com.garmetra.lib.base.mvp.observer.BiuBiuObserver;
import cn.com.garmetra.lib.base.net.HttpClient;
import cn.com.garmetra.lib.base.service.IFileCloudStoreService;
import cn.com.garmetra.lib.base.service.IMessageService;
import cn.com.garmetra.lib.base.service.base.BaseService;
import cn.com.garmetra.lib.base.service.listener.FileCloudListener;
import cn.com.garmetra.service.message.R;
import cn.com.garmetra.service.message.api.ChatBanRequest;
import cn.com.garmetra.service.message.api.ChatDetailRequest;
import cn.com.garmetra.service.message.api.ChatSendRequest;
import cn.com.garmetra.service.message.store.db.dao.UnSendDao;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.router.Navigator;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sina.snbaselib.SNTextUtils;
import com.sn.lib.utils.LogUtils;

import java.util.List;

/**
 * 聊天服务 MessageService
 *
 */
@Route(path = "/message_service/message.sv")
public class MessageManager extends BaseService implements IMessageService{
    /**
     * Every PatchProxy.proxy call in this class and its listeners receives this field. When a
     * call's result is supported, the method returns at once (or returns that result) instead of
     * running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Log tag only. The listeners write MessageManager.this.tag because the method parameters
     * named tag hide this field.
     */
    private String tag = "MessageManager";

    /**
     * Local store of unsent messages. The constructor sets it through initDao, and
     * saveUnsentMessage, removeFromUnsent and getUnsentMessages all depend on it being set.
     */
    private UnSendDao chatDb;

    /**
     * Resolved through Navigator when the instance is built, before the constructor body runs;
     * only sendImageMessage uses it.
     */
    IFileCloudStoreService fileCloudStore = Navigator.getInstance().getService(IFileCloudStoreService.class);

    public MessageManager() {
        // The DAO must exist before any send callback can save or delete an unsent row.
        initDao();
    }

    @Override
    public void setupService(Context context) {
    }


    @Override
    public void releaseResources() {

    }

    /**
     * Uploads the local file at filePath and sends it as an image message. The content argument is
     * used as the receiver id (tuid), not as text; resendMessage calls it that way.
     */
    @Override
    public void sendImageMessage(String tag, String content, final String filePath, final String timestamp) {
        if (PatchProxy.proxy(new Object[]{tag, content, filePath, timestamp}, this, changeQuickRedirect, false, 3493,
                new Class[]{String.class, String.class, String.class, String.class}, void.class).isSupported) {
            return;
        }
        // The key is made before the upload starts. On success the same key goes to the server as
        // img; on error it is copied into the fail bean.
        final String imageKey = fileCloudStore.generateFileKey(".jpg");
        LogUtils.log(MessageManager.this.tag, "imageKey=" + imageKey);
        final String finalTag = tag;
        // Nothing after this call runs in this method. The outcome arrives only through onSuccess
        // or onError, and onProgress is ignored.
        fileCloudStore.uploadFile("biubiuimg1", imageKey, filePath, new FileCloudListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3502, new Class[0],
                        void.class).isSupported) {
                    return;
                }
                // The chat message is posted once the upload has finished. Text is empty, img is
                // the key, and filePath is passed as link, so a failed post stores the local path
                // in the unsent table.
                sendMessage(finalTag, "", imageKey, content, timestamp, filePath);
            }

            @Override
            public void onProgress(long has_upload, long total_size) {

            }

            @Override
            public void onError(FileCloudErrorBean errorBean) {
                if (PatchProxy.proxy(new Object[]{errorBean}, this, changeQuickRedirect, false, 3503,
                        new Class[]{FileCloudErrorBean.class}, void.class).isSupported) {
                    return;
                }
                // An upload failure stores the local filePath as the image, empty text and the
                // content argument as tuid, so a later resend sees an image-only row and uploads
                // the file again.
                saveUnsentMessage(finalTag, "", filePath, content, timestamp);
                ChatSendMessageFailBean chatSendMessageFailBean = new ChatSendMessageFailBean();
                chatSendMessageFailBean.setContent("");
                chatSendMessageFailBean.setImg(imageKey);
                chatSendMessageFailBean.setTuid(content);
                chatSendMessageFailBean.setTimestamp(timestamp + "");
                // Upload errors always map to fail status "1", whatever errCode is; the server
                // code table in sendMessage does not apply here.
                OnChatSendMessageFailAction action = new OnChatSendMessageFailAction(finalTag, "1", chatSendMessageFailBean);

                sendError(action, errorBean.errCode, errorBean.errMsg);
                LogUtils.log(MessageManager.this.tag, AppContext.getInstance().getResources().getString(R.string.chat_upload_img_fail) + "errCode=" + errorBean.errCode + ",errMsg=" + errorBean.errMsg);
            }


        });
    }

    /**
     * This only fetches the ban status for tuid and posts it as
     * OnChatDetailAction. No message is sent.
     */
    @Override
    public void fetchBanStatus(String tag, String tuid) {
        if (PatchProxy.proxy(new Object[]{tag, tuid}, this, changeQuickRedirect, false, 3494,
                new Class[]{String.class, String.class}, void.class).isSupported) {
            return;
        }
        // The ban state comes back only through the observer below; no message is sent or stored.
        ChatDetailRequest chatDetailRequest = new ChatDetailRequest(tuid);
        HttpClient.getInstance().rxRequestBackground(chatDetailRequest).subscribe(new BiuBiuObserver<ChatDetailBean>(false) {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess(HttpResponse httpResponse, ChatDetailBean chatDetailBean) {
                if (PatchProxy.proxy(new Object[]{httpResponse, chatDetailBean}, this, changeQuickRedirect, false, 3504,
                        new Class[]{HttpResponse.class, ChatDetailBean.class}, void.class).isSupported) {
                    return;
                }
                LogUtils.log(MessageManager.this.tag, "chatDetailBean=" + chatDetailBean.getBanStatus());
                // The whole bean is passed on, so subscribers read the ban status from it.
                OnChatDetailAction action = new OnChatDetailAction(tag, chatDetailBean);
                ServiceRegistry.getInstance().post(action);
            }

            @Override
            public void onError(HttpResponse httpResponse, String errorCode, String errorMsg) {
                if (PatchProxy.proxy(new Object[]{httpResponse, errorCode, errorMsg}, this, changeQuickRedirect, false, 3505,
                        new Class[]{HttpResponse.class, String.class, String.class}, void.class).isSupported) {
                    return;
                }
                // A null bean marks the failure, and sendError receives this action together with
                // the server code and message.
                OnChatDetailAction action = new OnChatDetailAction(tag, null);
                sendError(action, errorCode, errorMsg);
            }
        });
    }

    @Override
    public void sendMessage(final String tag, final String content, final String img, final String tuid, final String timestamp, final String link) {
        if (PatchProxy.proxy(new Object[]{tag, content, img, tuid, timestamp, link}, this, changeQuickRedirect, false, 3495,
                new Class[]{String.class, String.class, String.class, String.class, String.class, String.class},
                void.class).isSupported) {
            return;
        }
        // link is not part of the request. It is used only by the failure path below.
        ChatSendRequest chatSendRequest = new ChatSendRequest(content, img, tuid, timestamp);
        HttpClient.getInstance().rxRequestBackground(chatSendRequest).subscribe(new BiuBiuObserver<ChatSendMessageBean>(false) {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess(HttpResponse httpResponse, ChatSendMessageBean messageBean) {
                if (PatchProxy.proxy(new Object[]{httpResponse, messageBean}, this, changeQuickRedirect, false, 3506,
                        new Class[]{HttpResponse.class, ChatSendMessageBean.class}, void.class).isSupported) {
                    return;
                }
                // A null bean ends the call silently: the unsent row stays and no action is
                // posted.
                if (messageBean == null) {
                    return;
                }
                // The unsent row is deleted before the success action is posted; which row matches
                // is decided by UnSendDao.deleteSent.
                removeFromUnsent(tag, messageBean);
                OnChatSendMessageAction action;
                // Status "7" needs followStatus "0" and hasReplied empty or "0"; all other cases
                // give "0". For example, followStatus "0" with hasReplied "1" gives "0", and
                // followStatus "1" gives "0" whatever hasReplied holds.
                if (messageBean.getFollowStatus().equals("0") && (SNTextUtils.isEmpty(messageBean.getHasReplied()) || messageBean.getHasReplied().equals("0"))) {
                    action = new OnChatSendMessageAction(tag, "7", messageBean);
                } else {
                    action = new OnChatSendMessageAction(tag, "0", messageBean);
                }
                ServiceRegistry.getInstance().post(action);
            }

            @Override
            public void onError(HttpResponse httpResponse, String errorCode, String errorMsg) {
                if (PatchProxy.proxy(new Object[]{httpResponse, errorCode, errorMsg}, this, changeQuickRedirect, false, 3507,
                        new Class[]{HttpResponse.class, String.class, String.class}, void.class).isSupported) {
                    return;
                }
                // On failure, link rather than img is stored as the image. A share started by
                // sendImageMessage therefore keeps its local file path.
                saveUnsentMessage(tag, content, link, tuid, String.valueOf(timestamp));
                // The fail bean keeps img, the uploaded key or empty, while the unsent row keeps
                // link. The two can differ for an image send.
                ChatSendMessageFailBean chatSendMessageFailBean = new ChatSendMessageFailBean();
                chatSendMessageFailBean.setContent(content);
                chatSendMessageFailBean.setImg(img);
                chatSendMessageFailBean.setTuid(tuid);
                chatSendMessageFailBean.setTimestamp(timestamp + "");
                OnChatSendMessageFailAction action;
                // Server codes map to fail statuses: 25004 gives 3, 25002 gives 4, 25001 gives 8,
                // and anything else gives 1. resendMessage uses the same table, so change both
                // together.
                if (errorCode.equals("25004")) {
                    action = new OnChatSendMessageFailAction(tag, "3", chatSendMessageFailBean);
                } else if (errorCode.equals("25002")) {
                    action = new OnChatSendMessageFailAction(tag, "4", chatSendMessageFailBean);
                } else if (errorCode.equals("25001")) {
                    action = new OnChatSendMessageFailAction(tag, "8", chatSendMessageFailBean);
                } else {
                    action = new OnChatSendMessageFailAction(tag, "1", chatSendMessageFailBean);
                }
                // sendError, inherited from BaseService, receives the chosen action together with
                // the raw code and message.
                sendError(action, errorCode, errorMsg);
                LogUtils.log(MessageManager.this.tag, AppContext.getInstance().getResources().getString(R.string.chat_send_msg_fail) + "code=" + errorCode + ",msg=" + errorMsg);
            }
        });
    }

    /**
     * This sends the ban request for tuid with the given type. Success posts
     * OnChatBanStatusAction with only the tag.
     */
    @Override
    public void updateBanStatus(final String tag, final String tuid, String type) {
        if (PatchProxy.proxy(new Object[]{tag, tuid, type}, this, changeQuickRedirect, false, 3496,
                new Class[]{String.class, String.class, String.class}, void.class).isSupported) {
            return;
        }
        // type is passed through unchecked; its meaning lies with the server.
        ChatBanRequest chatBanRequest = new ChatBanRequest(tuid, type);
        HttpClient.getInstance().rxRequestBackground(chatBanRequest).subscribe(new BiuBiuObserver<ChatBanBean>(false) {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onSuccess(HttpResponse httpResponse, ChatBanBean chatBanBean) {
                if (PatchProxy.proxy(new Object[]{httpResponse, chatBanBean}, this, changeQuickRedirect, false, 3508,
                        new Class[]{HttpResponse.class, ChatBanBean.class}, void.class).isSupported) {
                    return;
                }
                // The ChatBanBean is not read. Success is signalled by an action that carries only
                // the tag.
                OnChatBanStatusAction action = new OnChatBanStatusAction(tag);
                ServiceRegistry.getInstance().post(action);
            }

            @Override
            public void onError(HttpResponse httpResponse, String errorCode, String errorMsg) {
                if (PatchProxy.proxy(new Object[]{httpResponse, errorCode, errorMsg}, this, changeQuickRedirect, false, 3509,
                        new Class[]{HttpResponse.class, String.class, String.class}, void.class).isSupported) {
                    return;
                }
                LogUtils.log(MessageManager.this.tag, "requestBanStatus code=" + errorCode + ",msg=" + errorMsg);
                // Unlike success, the error action uses the two-argument constructor with null
                // before going to sendError.
                OnChatBanStatusAction action = new OnChatBanStatusAction(tag, null);
                sendError(action, errorCode, errorMsg);
            }
        });
    }

    /**
     * 发送私信失败 保存至未发送私信数据库
     */

    public void saveUnsentMessage(String tag, String content, String img, String tuid, String timestamp) {
        if (PatchProxy.proxy(new Object[]{tag, content, img, tuid, timestamp}, this, changeQuickRedirect, false, 3497,
                new Class[]{String.class, String.class, String.class, String.class, String.class}, void.class).isSupported) {
            return;
        }
        // tag is accepted but not stored. A row holds only content, img, tuid and timestamp.
        ChatUnSendDBBean chatUnSendDBBean = new ChatUnSendDBBean();
        chatUnSendDBBean.setContent(content);
        chatUnSendDBBean.setImg(img);
        chatUnSendDBBean.setTuid(tuid);
        chatUnSendDBBean.setTimestamp(timestamp);
        // When existsSame finds a matching row, nothing is written, so a message that fails again
        // on resend does not add a second row, provided the DAO matches it.
        if (!chatDb.existsSame(chatUnSendDBBean)) {
            chatDb.save(chatUnSendDBBean);
        }
    }

    /**
     * 发送私信成功 从未发送数据库删除
     */

    public void removeFromUnsent(String tag, ChatSendMessageBean messageBean) {
        if (PatchProxy.proxy(new Object[]{tag, messageBean}, this, changeQuickRedirect, false, 3498,
                new Class[]{String.class, ChatSendMessageBean.class}, void.class).isSupported) {
            return;
        }
        // Runs only from a success callback. Matching the server's bean to a stored row is left
        // entirely to the DAO.
        chatDb.deleteSent(messageBean);
    }

    /**
     * 获取未发送私信
     */
    @Override
    public List<ChatUnSendBean> getUnsentMessages(String tag, String tuid) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, tuid}, this, changeQuickRedirect, false, 3499,
                new Class[]{String.class, String.class}, List.class);
        if (result.isSupported) {
            return (List) result.result;
        }
        // tag is ignored. Rows are selected by tuid alone, so one receiver's conversation gets all
        // of its unsent messages.
        return chatDb.queryByTuid(tuid);
    }

    /**
     * Resends a stored message. Text only (content set, image empty) goes straight to the server.
     * Image only (content empty) is treated as a local file and uploaded again through
     * sendImageMessage. When both or neither are set, nothing is sent and no action is posted.
     */
    @Override
    public void resendMessage(final String tag, final String content, final String image, final String tuid, final String timestamp) {
        if (PatchProxy.proxy(new Object[]{tag, content, image, tuid, timestamp}, this, changeQuickRedirect, false, 3500,
                new Class[]{String.class, String.class, String.class, String.class, String.class}, void.class).isSupported) {
            return;
        }
        // Example: content "hi" with image "" takes this branch. Content "" with a stored file
        // path takes the upload branch below. "hi" with a path, or "" with "", does nothing at
        // all.
        if (!SNTextUtils.isEmpty(content) && SNTextUtils.isEmpty(image)) {
            // image is empty on this branch, so the request always sends an empty img.
            ChatSendRequest chatSendRequest = new ChatSendRequest(content, image, tuid, timestamp);
            HttpClient.getInstance().rxRequestBackground(chatSendRequest).subscribe(new BiuBiuObserver<ChatSendMessageBean> (false) {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(HttpResponse httpResponse, ChatSendMessageBean messageBean) {
                    if (PatchProxy.proxy(new Object[]{httpResponse, messageBean}, this, changeQuickRedirect, false, 3510,
                            new Class[]{HttpResponse.class, ChatSendMessageBean.class}, void.class).isSupported) {
                        return;
                    }
                    // As in sendMessage, a null bean posts nothing and leaves the unsent row in
                    // place.
                    if (messageBean != null) {
                        removeFromUnsent(tag, messageBean);
                        OnChatSendMessageAction action;
                        if (messageBean.getFollowStatus().equals("0") && (SNTextUtils.isEmpty(messageBean.getHasReplied()) || messageBean.getHasReplied().equals("0"))) {
                            action = new OnChatSendMessageAction(tag, "7", messageBean);
                        } else {
                            action = new OnChatSendMessageAction(tag, "0", messageBean);
                        }
                        ServiceRegistry.getInstance().post(action);
                    }
                }

                @Override
                public void onError(HttpResponse httpResponse, String errorCode, String errorMsg) {
                    if (PatchProxy.proxy(new Object[]{httpResponse, errorCode, errorMsg}, this, changeQuickRedirect, false, 3511,
                            new Class[]{HttpResponse.class, String.class, String.class}, void.class).isSupported) {
                        return;
                    }
                    // Saves the same fields the row was read with, so existsSame normally finds it
                    // and the table keeps one copy.
                    saveUnsentMessage(tag, content, image, tuid, timestamp);
                    ChatSendMessageFailBean chatSendMessageFailBean = new ChatSendMessageFailBean();
                    chatSendMessageFailBean.setContent(content);
                    chatSendMessageFailBean.setImg(image);
                    chatSendMessageFailBean.setTuid(tuid);
                    chatSendMessageFailBean.setTimestamp(timestamp + "");
                    OnChatSendMessageFailAction action;
                    if (errorCode.equals("25004")) {
                        action = new OnChatSendMessageFailAction(tag, "3", chatSendMessageFailBean);
                    } else if (errorCode.equals("25002")){
                        action = new OnChatSendMessageFailAction(tag, "4", chatSendMessageFailBean);
                    } else if (errorCode.equals("25001")) {
                        action = new OnChatSendMessageFailAction(tag, "8", chatSendMessageFailBean);
                    } else {
                        action =new OnChatSendMessageFailAction(tag, "1", chatSendMessageFailBean);
                    }

                    sendError(action, errorCode, errorMsg);
                    // Only the log text differs from sendMessage's failure path; the status codes
                    // and the sendError call are the same.
                    LogUtils.log(MessageManager.this.tag, AppContext.getInstance().getResources().getString(R.string.chat_resend_msg_fail) + "code=" + errorCode + ",msg=" + errorMsg);
                }
            });
        } else if (SNTextUtils.isEmpty(content) && !SNTextUtils.isEmpty(image)){
            // tuid goes in the content slot because sendImageMessage forwards that argument as the
            // receiver id.
            sendImageMessage(tag, tuid, image, timestamp);
        }
    }

    /**
     * Safe to call more than once: it returns when chatDb is already set. The lock is class-wide
     * although chatDb belongs to each instance, so every MessageManager builds its own UnSendDao.
     */
    public void initDao() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3501, new Class[0], void.class).isSupported) {
            return;
        }
        if (chatDb != null) {
            return;
        }
        synchronized (MessageManager.class) {
            if (chatDb == null) {
                chatDb = new UnSendDao(AppContext.getInstance());
            }
        }
    }

}
