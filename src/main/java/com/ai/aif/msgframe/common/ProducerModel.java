/*
 * Binds one producer entry from XML and lazily hands out a single NormalProducer for it, so every
 * sender routed to this model shares that producer and its locking.
 */
package com.ai.aif.msgframe.common;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * 生产者配置：broker地址和队列
 */
public class ProducerModel
{
	@XmlAttribute
	private String url;

	@XmlAttribute
	private String queue;

	private NormalProducer normalProducer;

	/**
	 * 获取该队列的生产者，首次使用时创建
	 */
	public synchronized NormalProducer getNormalProducer()
	{
		if (normalProducer == null) {
			normalProducer = new NormalProducer(url, queue);
		}
		return normalProducer;
	}

	@Override
	public String toString()
	{
		return "ProducerModel[url=" + url + ", queue=" + queue + "]";
	}
}
