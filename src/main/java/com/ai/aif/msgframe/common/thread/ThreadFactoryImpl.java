/*
 * Creates daemon threads named by the prefix plus a running count that starts at 1; being daemons,
 * they do not keep the JVM alive.
 */
package com.ai.aif.msgframe.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按前缀编号命名的守护线程工厂
 */
public class ThreadFactoryImpl implements ThreadFactory
{
	private final AtomicInteger count = new AtomicInteger();

	private final String namePrefix;

	public ThreadFactoryImpl(String namePrefix)
	{
		this.namePrefix = namePrefix;
	}

	@Override
	public Thread newThread(Runnable runnable)
	{
		Thread thread = new Thread(runnable, namePrefix + count.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
