/*
 * Serializable message carried as an ObjectMessage body, so a receiver reads the same msgId,
 * headers, center and sendMode that the sender set.
 */
package com.ai.aif.msgframe.common.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 消息对象，应用数据放在头属性中
 */
public class MsgFMessage implements Serializable
{
	/**
	 * Fixed at construction; a reply is matched to its request through this id, used as the
	 * JMSCorrelationID.
	 */
	private final String msgId = UUID.randomUUID().toString();

	/** 头属性 */
	private final Map<String, String> headers = new HashMap<String, String>();

	/** 所属中心 */
	private String center;

	private String filterTag;

	/**
	 * Defaults to 0, which is not the value of SendMode.ONEWAY.
	 */
	private int sendMode;

	public void setHeaderAttribute(String name, String value)
	{
		headers.put(name, value);
	}

	public String getHeaderAttribute(String name)
	{
		return headers.get(name);
	}

	public String getMsgId()
	{
		return msgId;
	}

	public String getCenter()
	{
		return center;
	}

	public void setCenter(String center)
	{
		this.center = center;
	}

	public void setFilterTag(String filterTag)
	{
		this.filterTag = filterTag;
	}

	public int getSendMode()
	{
		return sendMode;
	}

	public void setSendMode(int sendMode)
	{
		this.sendMode = sendMode;
	}

	@Override
	public String toString()
	{
		return "MsgFMessage[msgId=" + msgId + ", headers=" + headers + "]";
	}
}
