/*
 * JAXB binding of msgframe.xml, holding the producer settings, the failure-handler class and the
 * list of subjects, each read into the annotated fields.
 */
package com.ai.aif.msgframe.common.model.impl;

import java.util.List;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * msgframe.xml的根节点&lt;msgframe&gt;
 */
public class MsgFrameCfg
{
	@XmlElement
	private ProducerCfg producerCfg;

	@XmlElement
	private Persistence persistence;

	/**
	 * Each repeated subject element becomes one SubjectModel, in document order.
	 */
	@XmlElement(name = "subject")
	private List<SubjectModel> subjects;

	public ProducerCfg getProducerCfg()
	{
		return producerCfg;
	}

	public Persistence getPersistence()
	{
		return persistence;
	}

	public List<SubjectModel> getSubjects()
	{
		return subjects;
	}

	/**
	 * 生产端配置：重发次数、重发间隔和应答超时(毫秒)
	 */
	public static class ProducerCfg
	{
		/**
		 * An attribute missing from the XML leaves its int at 0.
		 */
		@XmlAttribute
		private int resendTimes;

		@XmlAttribute
		private int resenddelay;

		@XmlAttribute
		private int replyTimeOut;

		public int getResendTimes()
		{
			return resendTimes;
		}

		public int getResenddelay()
		{
			return resenddelay;
		}

		public int getReplyTimeOut()
		{
			return replyTimeOut;
		}
	}

	/**
	 * 失败消息的持久化配置
	 */
	public static class Persistence
	{
		@XmlElement
		private ExceptionPersistence exceptionPersistence;

		public ExceptionPersistence getExceptionPersistence()
		{
			return exceptionPersistence;
		}
	}

	/**
	 * 生产端失败处理类
	 */
	public static class ExceptionPersistence
	{
		/**
		 * Holds a class name as text; ProducerExample shows a class that implements
		 * IExceptionPersitence for this role.
		 */
		@XmlAttribute
		private String producerExceptionClass;

		public String getProducerExceptionClass()
		{
			return producerExceptionClass;
		}
	}
}
