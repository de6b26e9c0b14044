/*
 * Holds one variable's scale settings as strings, each starting at "-", and resolves the chosen
 * minimum or maximum rule to a number. findMax and findMin fetch the variable's series for the
 * range, then match the choice case-insensitively against fixed labels. The "this variable" labels
 * read the fetched series, while the "all variables" labels ask MultiDataSet over every continuous
 * data set, overall or within the range. Neither method stores its result.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataTimeRangeOutOfBoundsException;

public class ScaleTask {
		  
		  private final String NotAssigned = "-";
		  private String variableName ,min,minChoice,max,maxChoice; 
		  /**
		   * Stored and copied, but not read by the methods here.
		   */
		  private String ProcessingChoice ;
		  public ScaleTask(String variableName) {
			this.variableName = variableName;
			this.min = NotAssigned;// initialized the default value
			this.minChoice = NotAssigned;
			this.max = NotAssigned;
			this.maxChoice = NotAssigned;
			this.ProcessingChoice = NotAssigned; 
		  }
		  /**
		   * Copies all six fields from the given task.
		   */
		  public ScaleTask(ScaleTask varScale) {
				this.variableName = varScale.variableName;
				this.min = varScale.min;
				this.minChoice = varScale.minChoice;
				this.max = varScale.max;
				this.maxChoice = varScale.maxChoice;
				this.ProcessingChoice = varScale.ProcessingChoice;
		  		}
		  /**
		   * Any label other than the five known ones returns the stored max unchanged; because the
		   * series is fetched before the choice is checked, an out-of-range error returns the
		   * stored max even for the all-variables labels.
		   */
		  public String findMax(String varName, long beginTime,long endTime) {	
			try {
				TimeSeriesData tsData = MultiDataSet.getMultiDataSet().getTimeSeriesData(varName,beginTime,endTime);
				if( maxChoice.equalsIgnoreCase("Max of this variable")){
					return Double.toString(tsData.getGlobalMaxValue());
				}else if( maxChoice.equalsIgnoreCase("LocalMax of this variable")){
					return Double.toString(tsData.getLocalMaxValue());
				}else if( maxChoice.equalsIgnoreCase("Top of this variable")){
					return Double.toString(tsData.getTopValue());
				} else if( maxChoice.equalsIgnoreCase("Max of all variables")){
					return Double.toString(MultiDataSet.getMultiDataSet().getMaxValue(MultiDataSet.getMultiDataSet().getContDataSetNames()));
				} else if( maxChoice.equalsIgnoreCase("LocalMax of all variables")){
					return Double.toString(MultiDataSet.getMultiDataSet().getMaxValue(MultiDataSet.getMultiDataSet().getContDataSetNames(),beginTime,endTime));
				} else {
					return max;
				}
			} catch (DataTimeRangeOutOfBoundsException de) {
				return max;
			}
		}
		public String getMax() {
			return max;
		}
		public void setMax(String max) {
			this.max = max;
		}
		/**
		 * Mirrors findMax with the minimum labels; for example, "min of all variables" matches
		 * regardless of case and returns MultiDataSet.getMinValue over every continuous data set
		 * name, turned into text by Double.toString.
		 */
		public String findMin(String varName, long beginTime,long endTime) {
			try {
				TimeSeriesData tsData = MultiDataSet.getMultiDataSet().getTimeSeriesData(varName,beginTime,endTime);
				if( minChoice.equalsIgnoreCase("Min of this variable")){
					return Double.toString(tsData.getGlobalMinValue());
				} else if( minChoice.equalsIgnoreCase("LocalMin of this variable")){
					return Double.toString(tsData.getLocalMinValue());
				}else if( minChoice.equalsIgnoreCase("Bottom of this variable")){
					return Double.toString(tsData.getBottomValue());
				} else if( minChoice.equalsIgnoreCase("Min of all variables")){
					return Double.toString(MultiDataSet.getMultiDataSet().getMinValue(MultiDataSet.getMultiDataSet().getContDataSetNames()));
				} else if( minChoice.equalsIgnoreCase("LocalMin of all variables")){
					return Double.toString(MultiDataSet.getMultiDataSet().getMinValue(MultiDataSet.getMultiDataSet().getContDataSetNames(),beginTime,endTime));
				}else{
					return min;
				}
			} catch (DataTimeRangeOutOfBoundsException de) {
				return min;
			}
		}
		public String getMin() {
			return min;
		}
		public void setMin(String min) {
			this.min = min;
		}
		public String getMaxChoice() {
			return maxChoice;
		}
		public void setMaxChoice(String maxChoice) {
			this.maxChoice = maxChoice;
		}
		public String getMinChoice() {
			return minChoice;
		}
		public void setMinChoice(String minChoice) {
			this.minChoice = minChoice;
		}
		public String getProcessingChoice() {
			return ProcessingChoice;
		}
		public void setProcessingChoice(String processingChoice) {
			ProcessingChoice = processingChoice;
		}
		public String getVariableName() {
			return variableName;
		}
		public void setVariableName(String variableName) {
			this.variableName = variableName;
		}
}
