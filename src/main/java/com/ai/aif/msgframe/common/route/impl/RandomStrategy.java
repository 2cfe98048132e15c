/*
 * Picks a producer uniformly at random and ignores the message and key, so consecutive sends may
 * go to different queues.
 */
package com.ai.aif.msgframe.common.route.impl;

import com.ai.aif.msgframe.common.ProducerModel;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.model.impl.SubjectModel;
import com.ai.aif.msgframe.common.route.ILoadBalanceStrategy;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机选择主题的一个生产者
 */
public class RandomStrategy implements ILoadBalanceStrategy
{
	@Override
	public ProducerModel routeProducer(SubjectModel subjectModel, MsgFMessage message, String key)
	{
		List<ProducerModel> producers = subjectModel.getProducers();
		// An empty producer list makes nextInt throw IllegalArgumentException.
		return producers.get(ThreadLocalRandom.current().nextInt(producers.size()));
	}
}
