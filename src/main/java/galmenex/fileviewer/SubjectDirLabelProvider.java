package galmenex.fileviewer;

import com.jmatio.io.MatFileReader;
import com.jmatio.types.MLChar;
import com.jmatio.types.MLStructure;

import galmenex.data.DataFile;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * routines for processing the defined file and folder layout structure
 * 
 */
public class SubjectDirLabelProvider extends LabelProvider {

	/**
	 * this is the Subject Naming Label 
	 */
    @Override
    public String getText(Object element) {
    	
    	/** debug stuff */
    	System.out.print(".");
    	
    	DataFile file = (DataFile)element;
    	
    	/** WARNING: very strongly coupled */
    	file.setDataSetName(file.getName());
        return file.getDataSetName();
	}
    
    /** test if the DataFile is an audio file
     * 
     */
	private static boolean isAudioFile(DataFile df){
		return ( df.getName().toLowerCase().endsWith(".wav") );
	}
	
	/** test if the DataFile is a position sensor file
	 *  
	 */
	private static boolean isPositionSensorFile(DataFile df){
		String name = df.getName().toLowerCase();
		// Case-insensitive: a .txt name containing "sensor" or starting with "all-".
		if ( ( name.contains("sensor") || name.startsWith("all-") ) && name.endsWith(".txt") ) 
			return true;
		return false;
	}
	
	/** test if the DataFile is a video directory
	 * 
	 */
	private static boolean isVideoDirectory(DataFile df){
		// Any directory with "cam" anywhere in its name counts, case-insensitively.
		if ( df.isDirectory() && df.getName().toLowerCase().contains("cam") ) 
			return true;
		return false;
	}
	
	/** test if the DataFile is a matlab file
	 * 
	 */
	private static boolean isMatlabFile(DataFile df){
		return ( df.getName().toLowerCase().endsWith(".mat") );
	}
	
	/** get the Matlab variable name of the underlying file
	 * 
	 */
	private static String getMatlabVariableName(DataFile df) throws Exception{
		// Expects a struct named sdata with a char field variable; a missing or differently typed
		// entry ends in a runtime exception.
		MatFileReader matFileReader = new MatFileReader( df ); 
		MLStructure mlsResults = (MLStructure) matFileReader.getMLArray( "sdata" );
		String variableName = ((MLChar)mlsResults.getField("variable")).getString(0);
		return variableName;
	}
}
