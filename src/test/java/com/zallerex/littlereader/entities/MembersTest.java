/*
 * Checks MembersArray and MembersHash, each built with an init callback that fills its values. The
 * array's callback is counted to show it runs lazily, once per creation and not once per read.
 * getAs is expected to return null, not throw, when a key holds another type or no value at all.
 */
package com.zallerex.littlereader.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

/**
 * The entities' lazy parameter stores: built by their init on first use, read with getAs, and
 * built again after reset.
 */
public class MembersTest
{
	private enum EKey {Text, Item}

	/**
	 * Ends at 2: one init on the first getAs and one more on the read after reset, with the reads
	 * in between adding none.
	 */
	private int _inits;

	@Test
	public void getAsReadsOnlyValuesOfTheAskedType()
	{
		MembersArray<EKey> array = new MembersArray<EKey>(EKey.class, new MembersArray.IActionInit<EKey>()
		{
			@Override
			public void execute(MembersArray<EKey> members)
			{
				_inits++;
				members.put(EKey.Text, "content");
				members.put(EKey.Item, 42);
			}
		});

		assertFalse(array.isCreated());
		assertEquals("content", array.getAs(String.class, EKey.Text));
		// GroupItem asks for the item as a String while it holds another object: null, no throw.
		assertNull(array.getAs(String.class, EKey.Item));
		assertEquals(Integer.valueOf(42), array.getAs(Integer.class, EKey.Item));
		assertTrue(array.isCreated());
		array.reset();
		assertFalse(array.isCreated());
		assertEquals("content", array.getAs(String.class, EKey.Text));
		assertEquals(2, _inits);

		MembersHash hash = new MembersHash(new MembersHash.IActionInit()
		{
			@Override
			public void execute(Map<Enum, Object> fields)
			{
				fields.put(EKey.Text, "content");
			}
		});
		assertEquals("content", hash.getAs(String.class, EKey.Text));
		assertNull(hash.getAs(Integer.class, EKey.Text));
		// Item was never put in the hash, so an absent key also reads as null.
		assertNull(hash.getAs(String.class, EKey.Item));
		hash.reset();
		assertFalse(hash.isCreated());
	}
}
