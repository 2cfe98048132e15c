/*
 * Picks one of a subject's producers for a message; the key lets an implementation keep related
 * messages together.
 */
package com.ai.aif.msgframe.common.route;

import com.ai.aif.msgframe.common.ProducerModel;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.model.impl.SubjectModel;

/**
 * 生产者路由策略
 */
public interface ILoadBalanceStrategy
{
	ProducerModel routeProducer(SubjectModel subjectModel, MsgFMessage message, String key);
}
