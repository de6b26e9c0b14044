package galmenex.data;

/**
 * Describes a data set: its type, a short name and a description.
 */
public abstract class AbstractDataSet implements Comparable<AbstractDataSet> {
	/** A simple enum to describe the different types of data that can be stored in this file. */
	public static enum Type {
		Boolean,
		Double
	}
	
	/** The type of data we are describing here. */
	protected Type dataType;
	/** A description of the data set. */
	protected String description;
	/** A short name to describe this data set. */
	protected String shortName;
	
	/**
	 * Creates a new data set
	 * @param newDataType
	 * @param newShortName
	 * @param newDescription
	 */
	public AbstractDataSet(Type newDataType, String newShortName, String newDescription) {
		// Fields are kept as given, with no null checks. compareTo is left to subclasses, and
		// DataSetListModel.getDataSets sorts data sets with it in a TreeSet.
		dataType = newDataType;
		shortName = newShortName;
		description = newDescription;
	}
	/**
	 * Returns the data type
	 */
	public Type getDataType() {
		return dataType;
	}
	/**
	 * Returns a description of the data set.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns a short name identifier of the data set.
	 */
	public String getShortName() {
		return shortName;
	}

}
