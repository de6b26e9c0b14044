/*
 * Keeps CSV-loaded series keyed by file name, each paired with a DataFile, and forwards window
 * queries to the matching CSVDataSet. loadCSVFile parses the first two fields of every row as
 * numbers, wraps them and stores both objects under the name. removeData drops both entries, so
 * the two maps stay in step.
 */
package galmenex.dataSource;

import au.com.bytecode.opencsv.CSVReader;

import galmenex.data.DataFile;
import galmenex.exception.DataTimeRangeOutOfBoundsException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

public class CSVMultiDataSet implements TimeSeriesSource {

	/**
	 * Both maps use the same keys and are updated together only in loadCSVFile and removeData.
	 */
	private HashMap<String, CSVDataSet> datasets = new HashMap<String, CSVDataSet>();
	private HashMap<String, DataFile> datafiles = new HashMap<String, DataFile>();
	
	public void loadCSVFile(File csvFile) throws IOException, ParseException {
		CSVReader reader = new CSVReader( new FileReader(csvFile) );
		List<String[]> fileContents = reader.readAll();
		reader.close();
		
		// A header row or a non-numeric field throws NumberFormatException, and a row with fewer
		// than two fields throws ArrayIndexOutOfBoundsException; extra columns are ignored.
		double data[][] = new double[fileContents.size()][2];
		for( int i = 0; i < fileContents.size(); i++ ) {
			data[i][0] = (new Double(fileContents.get(i)[0])).doubleValue();
			data[i][1] = (new Double(fileContents.get(i)[1])).doubleValue();
		}
		
		
		String dataSetName = CSVMultiDataSet.getDataSetName( csvFile );
		// The key is the bare file name, so a same-named file from another directory replaces the
		// earlier entry in both maps.
		datasets.put( dataSetName, new CSVDataSet( csvFile.toString(), dataSetName, data ) );
		datafiles.put( dataSetName, new DataFile( csvFile ) );
	}
	
	public static String getDataSetName(File csvFile) {
		String fileName = csvFile.getName();
		
		return fileName;
	}
	
	
	@Override
	public TimeSeriesData getTimeSeriesData(String dataName, long absBeginTime, long absEndTime)
			throws DataTimeRangeOutOfBoundsException {
		// An unknown name gives null rather than an exception.
		if( datasets.containsKey( dataName ) ) {
			
			return datasets.get( dataName ).getTimeSeriesData(dataName, absBeginTime, absEndTime);
		} else {
			return null;
		}
	}

	public String[] getCSVDataNames() {
		// HashMap order is unspecified, so the names returned here need not line up with the array
		// from getCSVDataFiles.
		return datasets.keySet().toArray(new String[0]);
	}
	
	public DataFile[] getCSVDataFiles() {
		return datafiles.values().toArray(new DataFile[0]);
	}
	
	public static void main(String[] args) throws Exception {
		// test code
		CSVMultiDataSet test = new CSVMultiDataSet();
		test.loadCSVFile( new File("/home/exampleuser/tmp/test.csv") );
	}


	public boolean containsDataSet(String dataName) {
		return datasets.containsKey( dataName );
	}

	public void removeData(String dataName) {
		datasets.remove(dataName);
		datafiles.remove(dataName);
		
	}

	public DataFile getDataFileByName(String dsName) {
		
		return datafiles.get(dsName);
	}
}
