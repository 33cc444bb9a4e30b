// Stand-in for the Easemob IM SDK's com.easemob.chat.CmdMessageBody (a command message).
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
