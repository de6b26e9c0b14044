package galmenex.exception;

/**
 * @brief this exception class deals with data whose time range is out of bounds
 * 
 */
public class DataTimeRangeOutOfBoundsException extends Exception{

	String dataName;
	String cause;
	
	/**
	 * getMessage() stays null; the name and cause are shown only by toString.
	 */
	public DataTimeRangeOutOfBoundsException(final String dataName, final String cause){
		this.dataName = dataName;
		this.cause = cause;
	}
	public String toString(){
		return "[" + this.dataName + "]. Cause: " + cause;
	}
}
