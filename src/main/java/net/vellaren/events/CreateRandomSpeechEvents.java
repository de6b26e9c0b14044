/*
 * Builds a seeded, reproducible list of random intervals, all labelled 123, inside a given time
 * range.
 */
package net.vellaren.events;

public class CreateRandomSpeechEvents {
	
	public static IntervalList<Integer> createList(long beginTime, long endTime, int howMany, long randomSeed)
	{
		IntervalList<Integer> evtList = new IntervalList<Integer>();
		long maxLength = endTime - beginTime;
		java.util.Random rng = new java.util.Random(randomSeed);
		
		for(int i = 0; i < howMany; i++)
		{
			// The remainder's magnitude is below maxLength, so each bound falls in
			// beginTime..endTime-1, e.g. 100..499 for 100 and 500; equal times make the modulo
			// throw ArithmeticException.
			long evtBoundOne = (Math.abs(rng.nextLong()%maxLength) + beginTime); 
			long evtBoundTwo = (Math.abs(rng.nextLong()%maxLength) + beginTime);
			
			int evtLabel = 123;
			
			// Ordering the two draws makes min no greater than max.
			evtList.add(evtLabel, min(evtBoundOne, evtBoundTwo), max(evtBoundOne, evtBoundTwo));
		}
		
		return evtList;
	}
	
	private static long max(long a, long b)
	{
		return a > b ? a : b; 
	}

	private static long min(long a, long b)
	{
		return a < b ? a : b; 
	}
	



	
}
