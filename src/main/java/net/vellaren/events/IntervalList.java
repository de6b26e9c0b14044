package net.vellaren.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Entries keep insertion order in a plain list, so every query is a linear scan.
 */
public class IntervalList<T> implements Iterable<IntervalEntry<T>> {
	
	private ArrayList<IntervalEntry<T>> contents = new ArrayList<IntervalEntry<T>>();

	/**
	 * Finds the entries in this list with a matching 
	 * value.
	 * 
	 * @param query The value to search for.
	 * @return The Entries with that value.
	 */
	public List<IntervalEntry<T>> entriesContaining(T query)
	{
		ArrayList<IntervalEntry<T>> results = new ArrayList<IntervalEntry<T>>();
 
		for(IntervalEntry<T> e:contents)
		{
			// A null query throws NullPointerException; entries whose value is null never match.
			if(query.equals(e.getValue()))
				results.add(e);
		}

		return results;
	}
	
	/**
	 * Find the intervals in this list that overlap the
	 * supplied time range.
	 * 
	 * @param begin Minimum time in search range.
	 * @param end Maximum time in search range.
	 * @return The Entries that overlap that time range.
	 */
	public List<IntervalEntry<T>> overlappingEntries (long begin, long end)
	{
		ArrayList<IntervalEntry<T>> results = new ArrayList<IntervalEntry<T>>(); 
		
		for(IntervalEntry<T> e:contents)
		{
			// What counts as overlapping, including the end points, is decided by
			// IntervalEntry.isOverlapping.
			if(e.isOverlapping(begin, end) )
			{
				results.add(e);
			}
		}
		return results;	
	}
	
	public Iterator<IntervalEntry<T>> iterator() {
		// Iterates the backing list directly, so the iterator's remove() deletes from this list.
		return contents.iterator();
	}

	/**
	 * The order of min and max is not checked here.
	 */
	public void add(T value, long min, long max) {
		contents.add(new IntervalEntry<T>(value, min, max));
		
	}
}
