/*
 * Checked IOException subtype; NormalProducer wraps each JMSException in it and keeps the original
 * as the cause.
 */
package com.ai.aif.msgframe.common.exception;

import java.io.IOException;

/**
 * 客户端异常，属于网络异常，发送失败时会重试
 */
public class MsgFrameClientException extends IOException
{
	public MsgFrameClientException(String message)
	{
		super(message);
	}

	public MsgFrameClientException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
