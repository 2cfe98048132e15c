/*
 * Send modes, compared by their int value against MsgFMessage.sendMode.
 */
package com.ai.aif.msgframe.common.message;

/**
 * 发送模式
 */
public enum SendMode
{
	/** 单向发送，不等待broker确认 */
	ONEWAY(1);

	private final int value;

	SendMode(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
