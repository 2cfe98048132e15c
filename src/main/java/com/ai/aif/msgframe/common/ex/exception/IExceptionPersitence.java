/*
 * Receives a message the producer gave up on, together with its center and subject names.
 */
package com.ai.aif.msgframe.common.ex.exception;

import com.ai.aif.msgframe.common.message.MsgFMessage;

/**
 * 发送失败消息的处理接口，由应用实现并在msgframe.xml中配置
 */
public interface IExceptionPersitence
{
	void processException(MsgFMessage message, String centerName, String subject, Exception e) throws Exception;
}
