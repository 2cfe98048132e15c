/*
 * Checks that consistent hashing keeps each key on its node, and that a fourth producer takes only
 * about a quarter of 1000 keys.
 */
package com.ai.aif.msgframe.common.route.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.aif.msgframe.common.ProducerModel;
import com.ai.aif.msgframe.common.model.impl.SubjectModel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.JAXB;

import org.junit.Test;

public class ConsistentHashStrategyTest
{
	@Test
	public void sameKeyKeepsItsNodeAndANewNodeTakesOnlyAPart()
	{
		// Three producers differ only in queue, so their toString values and ring points differ.
		SubjectModel subject = JAXB.unmarshal(new StringReader("<subject><producer url='u' queue='q1'/>"
				+ "<producer url='u' queue='q2'/><producer url='u' queue='q3'/></subject>"), SubjectModel.class);
		ConsistentHashStrategy strategy = new ConsistentHashStrategy();
		List<ProducerModel> before = new ArrayList<ProducerModel>();
		for (int i = 0; i < 1000; i++) {
			// A null message is fine because routing looks only at the key.
			before.add(strategy.routeProducer(subject, null, "order-" + i));
			assertSame(before.get(i), strategy.routeProducer(subject, null, "order-" + i));
		}
		// A bare ProducerModel prints url and queue as null, which is still distinct from the
		// others.
		ProducerModel added = new ProducerModel();
		subject.getProducers().add(added);
		int moved = 0;
		for (int i = 0; i < 1000; i++) {
			ProducerModel node = strategy.routeProducer(subject, null, "order-" + i);
			if (node != before.get(i)) {
				assertSame(added, node);
				moved++;
			}
		}
		// About 1000 / 4 = 250 keys should move; the bounds allow for uneven hashing.
		assertTrue("moved " + moved, moved > 100 && moved < 400);
	}
}
