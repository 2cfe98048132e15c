/*
 * Client-side entry point for publishing messages: every call is handed to one MfProducerInner
 * built in the constructor, which does the routing, retrying and failure handling. Plain and
 * asynchronous sends share the inner retrying send path, differing only in whether a completion
 * listener is passed. One-way sends carry the ONEWAY send mode and are not retried. getInstance
 * returns one lazily created shared instance.
 */
package com.ai.aif.msgframe;

import com.ai.aif.msgframe.common.CompletionListener;
import com.ai.aif.msgframe.common.exception.MsgFrameClientException;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.message.SendMode;
import com.ai.aif.msgframe.facade.IMsgForProducer;

import java.io.Serializable;
import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MSG生产者客户端实例
 */
public class MfProducerClient implements IMsgForProducer
{
	
	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(MfProducerClient.class);
	
	/** 客户端内部实现对象 */
	private MfProducerInner mfProducerInner;
	
	public MfProducerClient()
	{
		mfProducerInner = new MfProducerInner();
	}
	
	/**
	 * 生产消息：同步消息发送
	 * 
	 * @param subject
	 *            消息主题
	 * @param message
	 *            消息对象
	 * @throws RemoteException
	 * @throws MsgFrameClientException
	 */
	@Override
	public void send(String subject, MsgFMessage message) throws MsgFrameClientException, RemoteException
	{
		// A null listener makes this a plain send on the same retrying path that asyncSend uses.
		mfProducerInner.send(subject, message, null);
	}
	
	
	/**
	 * Blocks until the reply arrives or the configured reply timeout passes; the reply is whatever
	 * the routed consumer returns.
	 */
	@Override
	public Serializable syncSend(String subject, MsgFMessage message) throws Exception {
		return mfProducerInner.syncSend(subject, message);
	}

	/**
	 * 发送顺序消息，按orderId路由到对应的生产者。
	 */
    @Override
	public void sendOrderMsg(String subject, MsgFMessage message, String orderId) throws Exception {
		mfProducerInner.sendOrderMsg(subject, message,orderId);
	}
	
	/**
	 * 静态内部类方式的单例持有者
	 */
	private static class LazyHolder
	{
		/**
		 * Built on the first call to getInstance, because the JVM initialises this holder class
		 * only when it is first used; class loading makes creation happen once.
		 */
		private static final IMsgForProducer INSTANCE = new MfProducerClient();
	}
	
	/**
	 * 获取Client单例
	 * 
	 * @return MfProducerClient实例
	 */
	public static final IMsgForProducer getInstance()
	{
		return LazyHolder.INSTANCE;
	}

	/**
	 * 生产消息：单向的发送消息
	 * @param subject 消息主题
	 * @param message 消息对象
	 * 
	 * */
	@Override
	public void sendOneway(String subject, MsgFMessage message) throws MsgFrameClientException, RemoteException {
		// The mode is set on the caller's own message object before sending, so reusing that
		// object later keeps ONEWAY.
		message.setSendMode(SendMode.ONEWAY.getValue());
		mfProducerInner.sendOneway(subject, message);
	}

	/**
	 * 异步发送消息 ，发送后会注册一个回调函数
	 * 
	 * @param subject 发送主题
	 * @param message 消息实体
	 * @param completionListener 回调函数
	 * 
	 */
	@Override
	public void asyncSend(String subject, MsgFMessage message,
			CompletionListener completionListener) throws MsgFrameClientException,
			RemoteException {
		// Same path as send, so network failures are retried here too, and the listener is handed
		// to every attempt.
		mfProducerInner.send(subject, message, completionListener);
		
	}
	
}
