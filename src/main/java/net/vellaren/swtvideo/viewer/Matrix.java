package net.vellaren.swtvideo.viewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A data model for storing objects in a fixed-width matrix.
 *
 * This matrix fits a rectangular specification while keeping
 * storage capacity for cells not specified within the rectangle, while
 * disregarding negative indices.
 * For instance, this cell can hold value at position: -5, 3.
 *
 *
 *
 * @param <T> The type of data to be stored in the matrix.
 */
public class Matrix<T>	implements Iterable<T>
{
	/**
	 * The number of columns in this matrix.
	 */
	private int columns;

	/**
	 * Map used to store the contents of each array,
	 * where the value corresponds to index:
	 * row * columns + column
	 */
	private TreeMap<Integer, T> contents;

	/**
	 * Cells are keyed row*columns+col, so columns must be nonzero. With 3 columns, cell (2,1) is
	 * key 7, and a column index of columns or more lands in the next row.
	 */
	public Matrix(int columns)
	{
		contents = new TreeMap<Integer,T>();
		this.columns  = columns;
	}

	/**
	 * Method called when the underlying structure of this
	 * array is changed.
	 * @param row The row where the change occurred.
	 * @param col The column where the change occurred.
	 */
	public void changed(int row, int col)
	{
		//Do nothing - this can be used by subclasses.
	}

	/**
	 * Get the item at the given row and column.
	 * Note: If no item has been initialized at a position,
	 * it will be null.
	 * @param row The row of the item to be queried.
	 * @param col The column of the item to be queried.
	 * @return The value of the item at the given position.
	 */
	public T get(int row, int col)
	{
		return contents.get(row*columns + col);
	}

	public void clear()
	{
		contents.clear();
		// A position of (-1,-1) reports a change to the whole matrix.
		changed(-1, -1);
	}

	public boolean contains(T entry)
	{
		return contents.containsValue(entry);
	}

	/**
	 * remove already calls changed. So a put fires changed twice for an empty cell and three times
	 * when replacing, and listeners first see the cell empty.
	 */
	public T put(int row, int col, T value)
	{
		//Update listeners
		T oldValue = remove(row, col);

		if(oldValue != null)
		{
			changed(row, col);
		}

		//Remove the old entry, add a new one
		contents.put(row*columns+col, value);

		//Update the listeners
		changed(row, col);

		return oldValue;
	}

	public T remove(int row, int col)
	{
		T ret = contents.remove(row*columns + col);
		changed(row, col);
		return ret;
	}

	public boolean remove(T value)
	{
		int[] pos = indicesOf(value);

		if(pos != null)
		{
			remove(pos[0], pos[1]);
			return true;
		}else{
			return false;
		}
	}

	public void removeAll()
	{
		// The keys are copied because remove alters the map. Unlike clear, this fires changed for
		// every cell.
		for(Integer key : new ArrayList<Integer>(contents.keySet()))
		{
			int[] indices = positionToIndices(key);
			remove(indices[0], indices[1]);
		}
	}

	public int size()
	{
		return contents.size();
	}

	public Collection<T> values()
	{
		return contents.values();
	}


	/**
	 * Get the row/column coordinates of the indicate item
	 * in the array.
	 * @param search The value to look for.
	 * @return If the value is in the array somewhere,
	 *   a two element integer array containing the row/column
	 *   coordinates.  If the value is null, the first blank cell.
	 *   Otherwise, null.
	 */
	public int[] indicesOf(T search)
	{
	    // Map array is weird, may have to search everywhere :P
		if(search==null){
			return findBlank(); //return the find blank method...
		}
		
		// The scan runs in key order, so for duplicates the first in row-major order is returned.
		for(Map.Entry<Integer, T> entry : contents.entrySet())
		{
			if(search.equals(entry.getValue()))
			{
				return positionToIndices(entry.getKey());
			}
		}

		return null;
	}

	private int[] positionToIndices(Integer key)
	{
		// For nonnegative keys this inverts row*columns+col: key 7 with 3 columns gives row 2,
		// column 1.
		int col = key % columns;
		int row = key / columns;
		return new int[]{row, col};
	}

	public int getColumns()
	{
		return columns;
	}

	public int getRows()
	{
		// The row count comes from the largest key, so empty rows above it count too.
		if(contents.size()==0)
		{
		  return 0;
		}
		else{
			//Take the last key (the cell furthest down in this array) and use
			//a simple row calculation to determine row count.
			return contents.lastKey()/columns + 1;
		}
	}
	
	public int[] findBlank(){
		// Scanning one row past getRows means a blank is always found while columns is positive.
		for (int i=0; i < this.getRows()+1; i++){   // loop iterates below one row
			for (int j=0; j < this.getColumns(); j++){
				T entry = this.get(i,j);
				
				if (entry==null){
					int rc[] = {i,j}; //create resulting list
					return rc;
				}
			}
		}
		assert(false);
		return null;
	}

	public Iterator<T> iterator() {
		// Iteration follows key order and reads the live map.
		return contents.values().iterator();
	}
}
