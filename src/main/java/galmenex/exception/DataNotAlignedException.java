package galmenex.exception;

/**
 * @brief this exception class deals with datas that are not occupying
 * 		  the same timerange 
 * 
 */
public class DataNotAlignedException extends Exception {
	
	private String dataName;
	private String cause;
	
	/**
	 * No message goes to Exception, so getMessage() is null; only toString shows the name and
	 * cause.
	 */
	public DataNotAlignedException(final String dataName, final String cause){
		this.dataName = dataName;
		this.cause = cause;
	}
	
	
	public String toString(){
		return "[" + this.dataName + "] is not aligned with other datas. cause: " + cause;
	}
}
