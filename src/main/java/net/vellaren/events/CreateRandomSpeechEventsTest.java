/*
 * Prints the entries overlapping 100..500 from five intervals drawn with seed 233; nothing is
 * asserted.
 */
package net.vellaren.events;

import junit.framework.TestCase;

public class CreateRandomSpeechEventsTest extends TestCase {
	
	public void testCreateList() 
	{
		IntervalList<Integer>x = CreateRandomSpeechEvents.createList(100, 500, 5, 233);
		
		for(IntervalEntry<Integer> ent:x.overlappingEntries(100, 500))
		{
			System.out.println(ent);
		}

	}
}
