/*
 * Tests the producer client end to end against the in-VM broker, with ProducerExample's receivers
 * on both demo queues as the far side. The receivers are started once for the class and feed one
 * static queue, which is cleared before each test; next() waits for a single arrival. Expected
 * values such as center names and retry settings come from msgframe.xml on the test classpath.
 */
package com.ai.aif.msgframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.msgframe.common.CompletionListener;
import com.ai.aif.msgframe.common.exception.MsgFrameClientException;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.message.SendMode;
import com.ai.aif.msgframe.common.model.impl.ContainerModel;
import com.ai.aif.msgframe.common.model.impl.MsgFrameCfg;
import com.ai.aif.msgframe.example.ProducerExample;
import com.ai.aif.msgframe.facade.IMsgForProducer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jakarta.jms.DeliveryMode;
import jakarta.jms.Destination;
import jakarta.jms.Message;
import jakarta.jms.ObjectMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 通过MfProducerClient发送到内嵌broker，由示例的接收端读取
 */
public class MfProducerClientTest
{
	/**
	 * Static because the listeners outlive any single test instance.
	 */
	private static final BlockingQueue<Message> RECEIVED = new LinkedBlockingQueue<Message>();

	private final IMsgForProducer client = MfProducerClient.getInstance();

	@BeforeClass
	public static void startReceiver() throws Exception
	{
		ProducerExample.receive("demo.queue.1", RECEIVED);
		ProducerExample.receive("demo.queue.2", RECEIVED);
	}

	@Before
	public void clear()
	{
		RECEIVED.clear();
	}

	private static Message next() throws Exception
	{
		// Waits up to 5 seconds; null means nothing arrived, and the test fails.
		Message message = RECEIVED.poll(5, TimeUnit.SECONDS);
		assertNotNull(message);
		return message;
	}

	private static MsgFMessage body(Message message) throws Exception
	{
		return (MsgFMessage) ((ObjectMessage) message).getObject();
	}

	@Test
	public void sendArrivesOnAQueueOfTheSubject() throws Exception
	{
		assertSame(client, MfProducerClient.getInstance());
		MsgFMessage message = new MsgFMessage();
		client.send("demo", message);
		Message got = next();
		// Either demo queue is accepted, since routing chooses between them.
		assertTrue(got.getJMSDestination().toString().matches("queue://demo\\.queue\\.[12]"));
		assertEquals(message.getMsgId(), body(got).getMsgId());
		// The client is expected to fill the topic header with the subject and to set the center
		// from the subject's configuration.
		assertEquals("demo", body(got).getHeaderAttribute("topic"));
		assertEquals("center-a", body(got).getCenter());
	}

	@Test
	public void asyncSendCallsListenerOnceBrokerHasIt() throws Exception
	{
		final BlockingQueue<MsgFMessage> completed = new LinkedBlockingQueue<MsgFMessage>();
		MsgFMessage message = new MsgFMessage();
		client.asyncSend("demo", message, new CompletionListener() {
			@Override
			public void onCompletion(MsgFMessage message)
			{
				completed.add(message);
			}

			@Override
			public void onException(MsgFMessage message, Exception e)
			{
			}
		});
		// The callback gets the caller's own instance rather than a deserialized copy, hence
		// assertSame.
		assertSame(message, completed.poll(5, TimeUnit.SECONDS));
		Message got = next();
		assertEquals(message.getMsgId(), body(got).getMsgId());
		// With a listener, the message keeps the producer's default delivery mode, which is
		// persistent.
		assertEquals(DeliveryMode.PERSISTENT, got.getJMSDeliveryMode());
	}

	@Test
	public void sendOnewayArrivesMarkedOneway() throws Exception
	{
		client.sendOneway("demo", new MsgFMessage());
		Message got = next();
		assertEquals(SendMode.ONEWAY.getValue(), body(got).getSendMode());
		// One-way sends carry ONEWAY in the body and are sent non-persistent.
		assertEquals(DeliveryMode.NON_PERSISTENT, got.getJMSDeliveryMode());
	}

	@Test
	public void orderMessagesOfOneOrderIdArriveOnOneQueueInOrder() throws Exception
	{
		// Ten messages under one orderId must all reach the same queue in send order, which the
		// seq header checks.
		for (int i = 0; i < 10; i++) {
			MsgFMessage message = new MsgFMessage();
			message.setHeaderAttribute("seq", String.valueOf(i));
			client.sendOrderMsg("demo", message, "order-7");
		}
		Destination queue = null;
		for (int i = 0; i < 10; i++) {
			Message got = next();
			// The first destination becomes the reference for the rest.
			queue = queue == null ? got.getJMSDestination() : queue;
			assertEquals(queue, got.getJMSDestination());
			assertEquals("order-7", got.getStringProperty("JMSXGroupID"));
			assertEquals(String.valueOf(i), body(got).getHeaderAttribute("seq"));
		}
	}

	@Test
	public void syncSendReturnsTheReceiversAnswer() throws Exception
	{
		MsgFMessage request = new MsgFMessage();
		request.setHeaderAttribute("body", "42");
		assertEquals("已处理:42", client.syncSend("demo", request));
		// 没有producerCfg时也要等到应答
		Field producerCfg = MsgFrameCfg.class.getDeclaredField("producerCfg");
		producerCfg.setAccessible(true);
		MsgFrameCfg cfg = ContainerModel.getInstance().getCfg();
		Object saved = producerCfg.get(cfg);
		producerCfg.set(cfg, null);
		try {
			assertEquals("已处理:42", client.syncSend("demo", request));
		} finally {
			producerCfg.set(cfg, saved);
		}
	}

	@Test
	public void unreachableBrokerIsRetriedThenHandedToPersistence() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures System.out to read the output of processException, which may be written from
		// another thread.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		MsgFMessage message = new MsgFMessage();
		long start = System.currentTimeMillis();
		try {
			client.send("remote", message);
			fail();
		} catch (MsgFrameClientException e) {
			// resendTimes=2, resenddelay=100
			assertTrue(System.currentTimeMillis() - start >= 200);
			String expected = "失败处理: 中心=center-b 主题=remote 消息=" + message;
			// Polls the captured text up to 50 times at 100 ms intervals, about 5 seconds, because
			// the failure handling is asynchronous.
			for (int i = 0; i < 50 && !printed.toString("UTF-8").contains(expected); i++) {
				Thread.sleep(100);
			}
			assertTrue(printed.toString("UTF-8").contains(expected));
		} finally {
			// Restored even on failure, so later output goes to the console again.
			System.setOut(out);
		}
	}

	@Test
	public void unknownSubjectIsRefused() throws Exception
	{
		try {
			client.send("nosuch", new MsgFMessage());
			fail();
		} catch (MsgFrameClientException e) {
			// findDestination puts the unknown subject name into the message.
			assertTrue(e.getMessage().contains("nosuch"));
		}
	}
}
