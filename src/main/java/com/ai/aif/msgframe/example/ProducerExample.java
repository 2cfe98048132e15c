/*
 * Demonstrates every send style of the producer client against an in-VM ActiveMQ broker, with
 * receivers that print what arrives and answer requests. main starts listeners on both demo queues
 * before sending anything. It then sends sync, async, one-way, ordered and request messages, plus
 * one to an unreachable broker. The class is also an IExceptionPersitence whose processException
 * prints the failed message.
 */
package com.ai.aif.msgframe.example;

import com.ai.aif.msgframe.MfProducerClient;
import com.ai.aif.msgframe.common.CompletionListener;
import com.ai.aif.msgframe.common.ex.exception.IExceptionPersitence;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.facade.IMsgForProducer;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * 示例：接收端监听演示队列，客户端按各种方式发送消息；同时是配置的失败处理类
 */
public class ProducerExample implements IExceptionPersitence
{
	/** 演示队列所在的内嵌broker，与msgframe.xml一致 */
	public static final String URL = "vm://localhost?broker.persistent=false";

	public static void main(String[] args) throws Exception
	{
		// Both receivers feed this one queue, but main never reads it.
		BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		receive("demo.queue.1", received);
		receive("demo.queue.2", received);
		IMsgForProducer client = MfProducerClient.getInstance();
		client.send("demo", message("同步发送"));
		// Returns without waiting; the listener prints later, from another thread.
		client.asyncSend("demo", message("异步发送"), new CompletionListener() {
			@Override
			public void onCompletion(MsgFMessage message)
			{
				System.out.println("异步发送完成: " + message);
			}

			@Override
			public void onException(MsgFMessage message, Exception e)
			{
				System.out.println("异步发送失败: " + message + " " + e);
			}
		});
		client.sendOneway("demo", message("单向发送"));
		// A and B messages interleave, but each orderId keeps its own JMSXGroupID.
		for (int i = 1; i <= 3; i++) {
			client.sendOrderMsg("demo", message("订单A-" + i), "order-A");
			client.sendOrderMsg("demo", message("订单B-" + i), "order-B");
		}
		System.out.println("同步请求的应答: " + client.syncSend("demo", message("请求")));
		try {
			// The exception is caught so that main goes on; the failure handler may print
			// afterwards, which is why main sleeps below.
			client.send("remote", message("发往不可达的broker"));
		} catch (Exception e) {
			System.out.println("发送失败: " + e);
		}
		// 等待接收端打印和失败处理线程
		Thread.sleep(1000);
		// Exits explicitly because the receiver connections are never closed.
		System.exit(0);
	}

	private static MsgFMessage message(String body)
	{
		MsgFMessage message = new MsgFMessage();
		message.setHeaderAttribute("body", body);
		return message;
	}

	/**
	 * 接收端：监听队列，打印收到的消息，应答同步请求，再放入received
	 */
	public static void receive(final String queue, final BlockingQueue<Message> received) throws JMSException
	{
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(URL);
		// ActiveMQ only deserializes ObjectMessage bodies from trusted packages; MsgFMessage and
		// its HashMap headers need these two.
		factory.setTrustedPackages(Arrays.asList("com.ai.aif.msgframe", "java.util"));
		Connection connection = factory.createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		session.createConsumer(session.createQueue(queue)).setMessageListener(new MessageListener() {
			@Override
			public void onMessage(Message m)
			{
				try {
					MsgFMessage message = (MsgFMessage) ((ObjectMessage) m).getObject();
					System.out.println("接收端 " + queue + " 收到 " + message + " 中心=" + message.getCenter() + " 顺序id="
							+ m.getStringProperty("JMSXGroupID"));
					if ("true".equals(message.getHeaderAttribute("msg_isNeedReturn"))) {
						reply(message);
					}
					// Added after any reply is sent, so whoever reads this queue sees the message
					// only once the answer is already out.
					received.add(m);
				} catch (JMSException e) {
					e.printStackTrace();
				}
			}
		});
		// Delivery starts only now, after the listener is in place.
		connection.start();
	}

	/**
	 * 应答到请求头指定的broker和队列，JMSCorrelationID为请求的msgId
	 */
	private static void reply(MsgFMessage request) throws JMSException
	{
		// Opens a new connection per reply, to whichever broker the request names; closing it in
		// finally also closes the session and producer.
		Connection connection = new ActiveMQConnectionFactory(request.getHeaderAttribute("msg_broker_url"))
				.createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			ObjectMessage answer = session.createObjectMessage("已处理:" + request.getHeaderAttribute("body"));
			// ConsumerModel.receive selects on this id, so the waiting sender picks out its own
			// answer.
			answer.setJMSCorrelationID(request.getMsgId());
			session.createProducer(session.createQueue(request.getHeaderAttribute("msg_subject_name"))).send(answer);
		} finally {
			connection.close();
		}
	}

	/**
	 * 失败处理：打印交来的消息
	 */
	@Override
	public void processException(MsgFMessage message, String centerName, String subject, Exception e)
	{
		// MfProducerClientTest looks for this exact text on System.out.
		System.out.println("失败处理: 中心=" + centerName + " 主题=" + subject + " 消息=" + message + " 异常=" + e);
	}
}
