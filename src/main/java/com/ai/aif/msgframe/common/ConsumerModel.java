/*
 * Holds one reply consumer's settings, bound from XML attributes, and waits on its queue for the
 * reply to a given message. A single broker connection is opened lazily and shared by all receive
 * calls. Each call uses its own short-lived session with a selector on JMSCorrelationID.
 */
package com.ai.aif.msgframe.common;

import java.io.Serializable;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;
import jakarta.xml.bind.annotation.XmlAttribute;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * 应答消费者配置：broker地址、应答队列、集群、过滤标签和序号
 */
public class ConsumerModel
{
	@XmlAttribute
	private String url;

	@XmlAttribute
	private String subject;

	@XmlAttribute
	private String clusterName;

	@XmlAttribute
	private String tag;

	@XmlAttribute
	private int index;

	private Connection connection;

	public String getUrl()
	{
		return url;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getClusterName()
	{
		return clusterName;
	}

	public String getTag()
	{
		return tag;
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * 在应答队列上等待JMSCorrelationID为msgId的消息并返回其对象，超时返回null
	 */
	public Serializable receive(String msgId, long timeout) throws Exception
	{
		// A fresh session per call keeps concurrent receives apart; closing it in finally also
		// closes the consumer created on it.
		Session session = connect().createSession(false, Session.AUTO_ACKNOWLEDGE);
		try {
			ObjectMessage reply = (ObjectMessage) session.createConsumer(session.createQueue(subject),
					"JMSCorrelationID = '" + msgId + "'").receive(timeout);
			return reply == null ? null : reply.getObject();
		} finally {
			session.close();
		}
	}

	private synchronized Connection connect() throws JMSException
	{
		if (connection == null) {
			// The connection is started before it is stored, so if start throws the field stays
			// null and the next call tries again.
			Connection newConnection = new ActiveMQConnectionFactory(url).createConnection();
			newConnection.start();
			connection = newConnection;
		}
		return connection;
	}

	@Override
	public String toString()
	{
		// ConsistentHashStrategy uses this text as its ring key, so consumers with the same url
		// and subject hash to the same points.
		return "ConsumerModel[url=" + url + ", subject=" + subject + "]";
	}
}
