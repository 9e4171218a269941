/*
 * Runs one poll round and routes the result through an anonymous Channel: sendMessage handles a
 * response, and start is reused as the error signal.
 */
package com.sina.messagechannel.channel.loop;

import com.sina.messagechannel.bean.MessageBean;
import com.sina.messagechannel.channel.Channel;
import com.sina.messagechannel.post.MessagePostManager;

public class LoopPollTask implements Runnable {

    @Override
    public void run() {
        MessagePoller.getInstance().pollMessages(new Channel() {
            @Override
            public void sendMessage(MessageBean message) {
                // A reply with no data is dropped, so the interval stays the same and nothing is
                // posted.
                if (message == null || message.getData() == null)
                    return;

                // A failed interval update is caught on its own so that the message is still
                // posted.
                try {
                    LoopChannelManager.getInstance().onPollResponse(message);
                }catch (Exception e){
                    e.printStackTrace();
                }

                MessagePostManager.getInstance().post(message);
            }

            @Override
            public void start() {
                try {
                    // The null argument is not read by onPollError.
                    LoopChannelManager.getInstance().onPollError(null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
