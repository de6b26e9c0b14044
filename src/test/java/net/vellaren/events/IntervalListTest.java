/*
 * Checks which entries of an IntervalList overlap a range whose bounds are included.
 */
package net.vellaren.events;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class IntervalListTest {

	@Test
	public void overlappingEntriesIncludesTouchingBoundsOnly() {
		IntervalList<String> list = new IntervalList<String>();
		// This entry ends at 99, one short of the query's begin of 100, so it is left out; "after"
		// starts at 201, one past the query's end.
		list.add("before", 0, 99);
		list.add("touchesBegin", 50, 100);
		list.add("inside", 120, 130);
		list.add("touchesEnd", 200, 300);
		list.add("after", 201, 400);

		List<IntervalEntry<String>> found = list.overlappingEntries(100, 200);

		// Bounds equal to 100 or 200 count as overlapping. The results come back in the order the
		// entries were added.
		assertEquals(3, found.size());
		assertEquals("touchesBegin", found.get(0).getValue());
		assertEquals("inside", found.get(1).getValue());
		assertEquals("touchesEnd", found.get(2).getValue());
	}
}
