// Stand-in for the IM SDK's message listener: told of each message addressed to the current user.
package com.easemob.chat;

public interface EMMessageListener {
    void onMessage(EMMessage message);
}
