/*
 * Routes a key to a producer or consumer by building a hash ring from the nodes' toString values
 * and taking the first ring point at or after the key's hash.
 */
package com.ai.aif.msgframe.common.route.impl;

import com.ai.aif.msgframe.common.ConsumerModel;
import com.ai.aif.msgframe.common.ProducerModel;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.model.impl.SubjectModel;
import com.ai.aif.msgframe.common.route.ILoadBalanceStrategy;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 一致性哈希：同一个key总是路由到同一个节点，增加节点只移动部分key
 */
public class ConsistentHashStrategy implements ILoadBalanceStrategy
{
	/** 每个节点的虚拟节点数 */
	private static final int VIRTUAL_NODES = 160;

	@Override
	public ProducerModel routeProducer(SubjectModel subjectModel, MsgFMessage message, String key)
	{
		return route(subjectModel.getProducers(), key);
	}

	public ConsumerModel routeConsumer(SubjectModel subjectModel, MsgFMessage message, String key)
	{
		return route(subjectModel.getConsumers(), key);
	}

	/**
	 * 按节点的toString建哈希环，取key顺时针方向的第一个节点
	 */
	private static <T> T route(List<T> nodes, String key)
	{
		// The ring is rebuilt on every call, so list changes apply at once; with 3 nodes it holds
		// 480 points.
		TreeMap<Long, T> ring = new TreeMap<Long, T>();
		for (T node : nodes) {
			for (int i = 0; i < VIRTUAL_NODES; i++) {
				// Nodes with equal toString text get the same points and overwrite each other.
				ring.put(hash(node + "#" + i), node);
			}
		}
		Map.Entry<Long, T> entry = ring.ceilingEntry(hash(key));
		// When no point lies at or above the hash, routing wraps to the lowest point; an empty
		// list leaves no point at all, and getValue then fails.
		return (entry == null ? ring.firstEntry() : entry).getValue();
	}

	private static long hash(String key)
	{
		// Name-based UUIDs are MD5-derived, and the high 64 bits are signed, so ring points span
		// negative values too.
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
	}
}
