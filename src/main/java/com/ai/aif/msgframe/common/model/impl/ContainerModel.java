/*
 * Eager singleton that parses msgframe.xml into MsgFrameCfg during class initialization and looks
 * up subjects by name in it.
 */
package com.ai.aif.msgframe.common.model.impl;

import com.ai.aif.msgframe.common.exception.MsgFrameClientException;

import jakarta.xml.bind.JAXB;

/**
 * 配置容器，从classpath根下的msgframe.xml读取一次
 */
public class ContainerModel
{
	private static final ContainerModel INSTANCE = new ContainerModel();

	/**
	 * Parsed once; every caller shares this object, so any change made to it is seen everywhere.
	 */
	private final MsgFrameCfg cfg = JAXB.unmarshal(ContainerModel.class.getResource("/msgframe.xml"), MsgFrameCfg.class);

	public static ContainerModel getInstance()
	{
		return INSTANCE;
	}

	public MsgFrameCfg getCfg()
	{
		return cfg;
	}

	/**
	 * 查找主题的配置，未配置时抛出异常
	 */
	public SubjectModel findDestination(String subject) throws MsgFrameClientException
	{
		for (SubjectModel subjectModel : cfg.getSubjects()) {
			// If names repeat, the first match wins.
			if (subjectModel.getName().equals(subject)) {
				return subjectModel;
			}
		}
		throw new MsgFrameClientException("消息主题未配置:" + subject);
	}
}
