package com.ai.aif.msgframe.common;

import com.ai.aif.msgframe.common.message.MsgFMessage;

/**
 * 异步发送的回调接口
 */
public interface CompletionListener
{
	/** broker已收到消息 */
	void onCompletion(MsgFMessage message);

	/** 发送失败 */
	void onException(MsgFMessage message, Exception e);
}
