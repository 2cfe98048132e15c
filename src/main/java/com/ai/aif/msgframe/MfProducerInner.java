/*
 * Routes outgoing messages for a subject to a producer or consumer found through the shared
 * ContainerModel and sends them, with retry and failure handling. send and sendOrderMsg wrap
 * sendInner and sendOrderMsgInner: on an IOException they sleep and resend up to the configured
 * count, and a final failure goes to handleFailedMessages before the first exception is rethrown.
 * sendOneway does not retry. syncSend tags the message with reply routing headers, sends it
 * through send, then waits on the routed consumer for the answer. Failure handling runs on a
 * lazily built static pool that calls a configured persistence class.
 */
package com.ai.aif.msgframe;

import com.ai.aif.msgframe.common.CompletionListener;
import com.ai.aif.msgframe.common.ConsumerModel;
import com.ai.aif.msgframe.common.ProducerModel;
import com.ai.aif.msgframe.common.ex.exception.IExceptionPersitence;
import com.ai.aif.msgframe.common.exception.MsgFrameClientException;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.model.impl.ContainerModel;
import com.ai.aif.msgframe.common.model.impl.SubjectModel;
import com.ai.aif.msgframe.common.route.ILoadBalanceStrategy;
import com.ai.aif.msgframe.common.route.impl.ConsistentHashStrategy;
import com.ai.aif.msgframe.common.route.impl.RandomStrategy;
import com.ai.aif.msgframe.common.thread.ThreadFactoryImpl;
import com.ai.aif.msgframe.common.util.ObjectInstanceLoaderHelper;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MSG生产者实现
 * 
 */
public final class MfProducerInner {
	private static final Logger logger = LoggerFactory.getLogger(MfProducerInner.class);
	
	/** 公用一个容器模型 **/
	protected final static ContainerModel CONTAINER = ContainerModel
			.getInstance();

	/**
	 * 异常处理线程池初始化用的锁
	 */
	private static Object executorLock = new Object();
	
	/**
	 * Shared by all instances; stays null until a failure occurs while a producer exception class
	 * is configured.
	 */
	private static volatile ExecutorService producerExceptionexecutor;
	/**
	 * 随机策略
	 */
	private static final ILoadBalanceStrategy RANDOM_STRATEGY = new RandomStrategy();
	/**
	 * 一致性哈希策略算法实现
	 */

	private ConsistentHashStrategy consistentHashStrategy;

	/**
	 * 发送单个消息,如果因网络异常发送失败，会按配置的次数和间隔重新发送
	 * 
	 * @param subject
	 *            消息主题
	 * @param message
	 *            消息内容
	 * @param completionListener
	 *            回调函数
	 * @throws RemoteException
	 * @throws MsgFrameClientException
	 */
	public void send(String subject, MsgFMessage message,
			CompletionListener completionListener)
			throws MsgFrameClientException, RemoteException {
		try {
			message.setHeaderAttribute("topic", subject);
			this.sendInner(subject, message, completionListener);
		} catch (Exception e) {
			// 重试次数
			int resendTimes=1;
			// Defaults of 1 retry and 1000 ms apply only when no producer config exists; otherwise
			// both values come from it.
			int resenddelay=1000;
			if(null!=CONTAINER.getCfg().getProducerCfg()){
				resenddelay=CONTAINER.getCfg().getProducerCfg().getResenddelay();// 重发间隔 单位毫秒
				resendTimes=CONTAINER.getCfg().getProducerCfg().getResendTimes();//失败后的重发次数
			}
			int retry = 1;
			// 只针对网络错误重试
			if (e instanceof IOException) {
				// retry counts extra attempts after the first; with resendTimes 3 and resenddelay
				// 1000 a message gets up to 4 sends with 1 s sleeps between, and a success breaks
				// out with retry still at most 3.
				for (; retry <=resendTimes; retry++) {
					try {
						logger.error("消息中间件发送消息异常,稍后" + resenddelay
								+ "毫秒尝试第" + retry + "重发,消息主题："
								+ subject + " 消息信息:" + message, e);
						Thread.sleep(resenddelay);
						sendInner(subject, message, completionListener);
						// 重试成功了
						logger.info("消息中间件发送消息异常,第" + retry
								+ "重发,重发已经成功,消息主题：" + subject + " 消息信息:"
								+ message);
						break;
					} catch (Exception e1) {
						// Another network failure just moves on to the next attempt; any other
						// error, including an interrupted sleep, ends retrying and rethrows the
						// first exception e, not e1.
						if (e1 instanceof IOException) {// 网络错误继续重试
							continue;
						}
						logger.error("msgframe消息重发遇到内部错误，",e1);
						handleFailedMessages(subject, message, e1);
						throw e;
					}
				}
				// 如果已经发送了全部的发送次数还是没有成功，处理失败的消息
				if (retry > resendTimes) {
					handleFailedMessages(subject, message, e);
					throw e;
				}
			} else {
				// 其他异常信息不需要重新发送
				handleFailedMessages(subject, message, e);
				throw e;
			}
		}
	}

    /**
     *  单向发送单个消息
     * 
     * @param subject
     *            消息主题
     * @param message
     *            消息内容
     * @throws RemoteException
     * @throws MsgFrameClientException
     */
    public void sendOneway(String subject, MsgFMessage message)
            throws MsgFrameClientException, RemoteException {
    	 // One try only: any failure is handed to failure handling and rethrown.
    	 try {
             message.setHeaderAttribute("topic", subject);
            this.sendInner(subject, message, null);
         } catch (Exception e) {
        	 handleFailedMessages(subject, message, e);
        	 throw e;
         }
    	
    }

    
    /**
	 * 发送顺序消息，按orderId通过一致性哈希路由到对应的生产者。
	 */
    public void sendOrderMsg(String subject, MsgFMessage message,String orderId) throws Exception{
    	// Same retry rules as send, but each attempt reroutes by orderId through consistent
    	// hashing.
    	try {
			message.setHeaderAttribute("topic", subject);
			this.sendOrderMsgInner(subject, message, orderId);
		} catch (Exception e) {
			// 重试次数
			int resendTimes=1;
			int resenddelay=1000;
			if(null!=CONTAINER.getCfg().getProducerCfg()){
				resenddelay=CONTAINER.getCfg().getProducerCfg().getResenddelay();// 重发间隔 单位毫秒
				resendTimes=CONTAINER.getCfg().getProducerCfg().getResendTimes();//失败后的重发次数
			}
			int retry = 1;
			// 只针对网络错误重试
			if (e instanceof IOException) {
				for (; retry <=resendTimes; retry++) {
					try {
						logger.error("消息中间件发送消息异常,稍后" + resenddelay
								+ "毫秒尝试第" + retry + "重发,消息主题："
								+ subject + " 消息信息:" + message, e);
						Thread.sleep(resenddelay);
						sendOrderMsgInner(subject, message, orderId);
						// 重试成功了
						logger.info("消息中间件发送消息异常,第" + retry
								+ "重发,重发已经成功,消息主题：" + subject + " 消息信息:"
								+ message);
						break;
					} catch (Exception e1) {
						if (e1 instanceof IOException) {// 网络错误继续重试
							continue;
						}
						logger.error("msgframe消息重发遇到内部错误，",e1);
						handleFailedMessages(subject, message, e1);
						throw e;
					}
				}
				// 如果已经发送了全部的发送次数还是没有成功，处理失败的消息
				if (retry > resendTimes) {
					handleFailedMessages(subject, message, e);
					throw e;
				}
			} else {
				// 其他异常信息不需要重新发送
				handleFailedMessages(subject, message, e);
				throw e;
			}
		}
    }
    
    private void sendOrderMsgInner(String subject, MsgFMessage message,String orderId)throws Exception{

		compatibleV1Message(message);
		message.setHeaderAttribute("topic", subject);
		SubjectModel subjectModel = CONTAINER.findDestination(subject);

		// Created on first use and then reused by this instance for both ordered and synchronous
		// sends.
		if (this.consistentHashStrategy == null) {
			this.consistentHashStrategy = new ConsistentHashStrategy();
		}

		message.setCenter(subjectModel.getDestination().getBelong());
		ProducerModel producerModel = this.consistentHashStrategy.routeProducer(
				subjectModel, message,orderId);
		logger.debug("开始发送顺序消息，消息路由信息，顺序id:"+orderId+"  消息信息" + message + "--->"
				+ producerModel.toString());
		// The routed producer receives the orderId as well, so messages with equal ids leave
		// through the same producer.
		producerModel.getNormalProducer().sendOrderMsg(message, orderId);
	
    }
	
	/**
	 * 发送同步消息，msg_isNeedReturn=true
	 * 
	 * @param subject
	 *            消息主题
	 * @param message
	 *            消息内容
	 * @return 应答的消息
	 * @throws Exception
	 */
	public Serializable syncSend(String subject, MsgFMessage message)
			throws Exception {

		compatibleV1Message(message);
		SubjectModel subjectModel = CONTAINER.findDestination(subject);

		if (this.consistentHashStrategy == null) {
			this.consistentHashStrategy = new ConsistentHashStrategy();
		}

		message.setHeaderAttribute("topic", subject);
		message.setCenter(subjectModel.getDestination().getBelong());
		// The consumer is picked by hashing the message id, and its subject, cluster, tag, index
		// and URL go into headers so the reply can be sent back to it.
		ConsumerModel consumerModel = this.consistentHashStrategy
				.routeConsumer(subjectModel, message, message.getMsgId());
		message.setHeaderAttribute("msg_isNeedReturn", "true");
		// 给这个消息设置应答的主题名称
		message.setHeaderAttribute("msg_subject_name", consumerModel.getSubject());
		message.setHeaderAttribute("msg_cluster", consumerModel.getClusterName());
		message.setFilterTag(consumerModel.getTag());
		message.setHeaderAttribute("msg_index", String.valueOf(consumerModel.getIndex()));
		message.setHeaderAttribute("msg_broker_url", consumerModel.getUrl());
		// Goes through the retrying send, so a send failure throws here and no wait for a reply
		// begins.
		send(subject, message, null);
		logger.debug("开始监听回调消息，消息路由信息--->" + consumerModel.toString());
		// 应答超时，没有producerCfg时同send一样用默认值
		int replyTimeOut=30000;
		if(null!=CONTAINER.getCfg().getProducerCfg()){
			replyTimeOut=CONTAINER.getCfg().getProducerCfg().getReplyTimeOut();
		}
		// Waits on the routed consumer for a reply matching this message id, for up to
		// replyTimeOut.
		return consumerModel.receive(message.getMsgId(), replyTimeOut);
	}
	
	/**
	 * Hands the failed message to the configured IExceptionPersitence asynchronously, so the
	 * caller's rethrow is not delayed by persistence work.
	 */
	private void handleFailedMessages(final String subject,final MsgFMessage message,final Exception e) {
		checkloadProducerExceptionexecutor();
		try {
			producerExceptionexecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					// The handler instance is loaded by class name through a cache, and the
					// subject's center name is looked up again for it; any error here is only
					// logged.
					String className=CONTAINER.getCfg().getPersistence().getExceptionPersistence().getProducerExceptionClass();
					try {
						logger.error("开始调用错误处理接口，消息对象 "+message+" 接口名称"+className,e);
						IExceptionPersitence exceptionPersitence =(IExceptionPersitence) ObjectInstanceLoaderHelper.getCacheObjectByClassName(className);
						SubjectModel subjectModel = CONTAINER.findDestination(subject);
						String centerName = subjectModel.getDestination().getBelong();
						exceptionPersitence.processException(message, centerName, subject, e);
					} catch (Exception e1) {
						logger.error("生产端异常处理类配置错误"+className,e1);
					}
				}
			});
		} catch (Throwable e2) {
			// Any Throwable from submitting, including when the pool was never created because no
			// handler class is configured, is logged and swallowed, so the caller still gets the
			// original send error.
			logger.error("异常处理等待队列已满,无法继续接收新的任务",e);           
		}
	}

	private void checkloadProducerExceptionexecutor() {
		// Without a configured producer exception class no pool is built.
		if(null==CONTAINER.getCfg().getPersistence()||null==CONTAINER.getCfg().getPersistence().getExceptionPersistence()
				||null==CONTAINER.getCfg().getPersistence().getExceptionPersistence().getProducerExceptionClass()){
			return;
		}
		
		// Double-checked start of a 6-thread pool; the field is volatile, so a thread that sees it
		// non-null also sees the pool fully built.
		if(producerExceptionexecutor==null){
			synchronized(executorLock){
				if(producerExceptionexecutor == null){
					producerExceptionexecutor = Executors.newFixedThreadPool(6,new ThreadFactoryImpl("ProducerExecutorThread_"));
				}
			}
		}
	}

	/**
	 * 发送一个消息
	 * 
	 * @param subject
	 *            消息主题
	 * @param message
	 *            消息内容
	 * @param completionListener
	 *            回调函数
	 * @throws RemoteException
	 * @throws MsgFrameClientException
	 */
	private void sendInner(String subject, MsgFMessage message,
			CompletionListener completionListener)
			throws MsgFrameClientException, RemoteException {

		compatibleV1Message(message);
		message.setHeaderAttribute("topic", subject);
		SubjectModel subjectModel = CONTAINER.findDestination(subject);
		// Random choice among the subject's producers, so each retry may go to a different one.
		ProducerModel producerModel = RANDOM_STRATEGY.routeProducer(
				subjectModel, message, null);
		if (logger.isDebugEnabled()) {
			logger.debug("开始发送消息，消息路由信息--->{},message={}", producerModel.toString(),message);
		}

		message.setCenter(subjectModel.getDestination().getBelong());

		try {
			producerModel.getNormalProducer().send(message, completionListener);
		} catch (Exception e) {
			// Failures from the producer's own send reach callers as MsgFrameClientException with
			// the original as cause.
			throw new MsgFrameClientException(e.getMessage(), e);
		}

	}


	/**
	 * V1版本的消息兼容处理
	 */
	private void compatibleV1Message(MsgFMessage message) {
	}
}
