// Stand-in for the Easemob IM SDK's com.easemob.chat.MessageBody.
package com.easemob.chat;

public abstract class MessageBody {
}
