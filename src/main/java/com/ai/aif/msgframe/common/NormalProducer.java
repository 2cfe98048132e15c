/*
 * Sends MsgFMessage objects as JMS ObjectMessages to one ActiveMQ queue, choosing persistence and
 * blocking from the send mode and the listener. Both send methods are synchronized and go through
 * open(), which builds the session and producer once and reuses them for every later call. A
 * JMSException from either step is rethrown as MsgFrameClientException.
 */
package com.ai.aif.msgframe.common;

import com.ai.aif.msgframe.common.exception.MsgFrameClientException;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.message.SendMode;

import jakarta.jms.DeliveryMode;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQMessageProducer;
import org.apache.activemq.AsyncCallback;

/**
 * 单个ActiveMQ队列的生产者，首次使用时连接并保持连接
 */
public class NormalProducer
{
	private final String url;

	private final String queue;

	/**
	 * Set together with producer in open(); a non-null producer is what marks both as ready.
	 */
	private Session session;

	private ActiveMQMessageProducer producer;

	public NormalProducer(String url, String queue)
	{
		this.url = url;
		this.queue = queue;
	}

	/**
	 * 发送消息：ONEWAY不持久化、不等待broker；无回调时阻塞发送；有回调时异步发送
	 */
	public synchronized void send(final MsgFMessage message, final CompletionListener listener)
			throws MsgFrameClientException
	{
		try {
			// open() also initializes producer, so it must run before producer is used below.
			ObjectMessage objectMessage = open().createObjectMessage(message);
			if (message.getSendMode() == SendMode.ONEWAY.getValue()) {
				// ONEWAY is matched by its int value; a message left at the default sendMode 0
				// takes one of the other branches.
				producer.send(objectMessage, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY,
						Message.DEFAULT_TIME_TO_LIVE);
			} else if (listener == null) {
				producer.send(objectMessage);
			} else {
				// ActiveMQ calls these later on its own thread, once the broker acknowledges or
				// rejects the message, so the listener does not run on the caller's thread.
				producer.send(objectMessage, new AsyncCallback() {
					@Override
					public void onSuccess()
					{
						listener.onCompletion(message);
					}

					@Override
					public void onException(JMSException e)
					{
						listener.onException(message, e);
					}
				});
			}
		} catch (JMSException e) {
			throw new MsgFrameClientException(e.getMessage(), e);
		}
	}

	/**
	 * 发送顺序消息：JMSXGroupID设为orderId，阻塞发送
	 */
	public synchronized void sendOrderMsg(MsgFMessage message, String orderId) throws MsgFrameClientException
	{
		try {
			ObjectMessage objectMessage = open().createObjectMessage(message);
			// ActiveMQ delivers messages that share a JMSXGroupID to a single consumer, in send
			// order.
			objectMessage.setStringProperty("JMSXGroupID", orderId);
			producer.send(objectMessage);
		} catch (JMSException e) {
			throw new MsgFrameClientException(e.getMessage(), e);
		}
	}

	/**
	 * 首次使用时连接broker，连接失败则下次调用再试
	 */
	private Session open() throws JMSException
	{
		if (producer == null) {
			// The connection is never started, because sending does not need it.
			session = new ActiveMQConnectionFactory(url).createConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
			producer = (ActiveMQMessageProducer) session.createProducer(session.createQueue(queue));
		}
		return session;
	}
}
