package com.ai.aif.msgframe.facade;

import com.ai.aif.msgframe.common.CompletionListener;
import com.ai.aif.msgframe.common.exception.MsgFrameClientException;
import com.ai.aif.msgframe.common.message.MsgFMessage;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * MSG生产者接口
 */
public interface IMsgForProducer
{
	/** 同步发送消息 */
	void send(String subject, MsgFMessage message) throws MsgFrameClientException, RemoteException;

	/** 发送请求并等待应答 */
	Serializable syncSend(String subject, MsgFMessage message) throws Exception;

	/** 发送顺序消息 */
	void sendOrderMsg(String subject, MsgFMessage message, String orderId) throws Exception;

	/** 单向发送消息 */
	void sendOneway(String subject, MsgFMessage message) throws MsgFrameClientException, RemoteException;

	/** 异步发送消息，完成后回调 */
	void asyncSend(String subject, MsgFMessage message, CompletionListener completionListener)
			throws MsgFrameClientException, RemoteException;
}
