/*
 * Creates an instance of a class by name through its no-argument constructor once, then returns
 * that same instance on later calls; a failed creation is not cached, so the next call tries
 * again.
 */
package com.ai.aif.msgframe.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 按类名创建并缓存单个实例
 */
public final class ObjectInstanceLoaderHelper
{
	private static final Map<String, Object> CACHE = new HashMap<String, Object>();

	public static synchronized Object getCacheObjectByClassName(String className) throws Exception
	{
		Object object = CACHE.get(className);
		if (object == null) {
			object = Class.forName(className).getDeclaredConstructor().newInstance();
			CACHE.put(className, object);
		}
		return object;
	}
}
