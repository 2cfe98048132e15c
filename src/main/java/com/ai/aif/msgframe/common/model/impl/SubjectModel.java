/*
 * JAXB binding of one subject element: its name attribute, a destination naming the owning center,
 * and repeated producer and consumer elements collected into lists.
 */
package com.ai.aif.msgframe.common.model.impl;

import com.ai.aif.msgframe.common.ConsumerModel;
import com.ai.aif.msgframe.common.ProducerModel;

import java.util.List;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * 消息主题：所属中心、生产者队列和应答消费者
 */
public class SubjectModel
{
	@XmlAttribute
	private String name;

	@XmlElement
	private DestinationModel destination;

	/**
	 * The getters return these lists themselves, so adding to them changes later routing, as
	 * ConsistentHashStrategyTest does.
	 */
	@XmlElement(name = "producer")
	private List<ProducerModel> producers;

	@XmlElement(name = "consumer")
	private List<ConsumerModel> consumers;

	public String getName()
	{
		return name;
	}

	public DestinationModel getDestination()
	{
		return destination;
	}

	public List<ProducerModel> getProducers()
	{
		return producers;
	}

	public List<ConsumerModel> getConsumers()
	{
		return consumers;
	}

	/**
	 * 目的地，belong为所属中心
	 */
	public static class DestinationModel
	{
		@XmlAttribute
		private String belong;

		public String getBelong()
		{
			return belong;
		}
	}
}
