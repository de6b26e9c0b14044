package galmenex.s11n;

import galmenex.event.TimeRangeChangeEvent;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Saved state of the overview and of each single-variable graph. It is written with Java
 * serialization, so every field type, TimeRangeChangeEvent included, must be serializable too.
 */
public class GraphState implements Serializable
{
    //These define the overview data
    private TimeRangeChangeEvent                                overviewSelectedRange   = null;
    //get from the variable list
    private String                                              overviewVariableName    = null;
    private boolean                                             overviewHistogram       = false;
    
    /**
     * This is a non-static inner class, so each instance holds a hidden reference to its enclosing
     * GraphState. Serializing one also serializes that GraphState, and a new one can only be
     * created through a GraphState instance.
     */
    public class   SingleVariableGraphModel implements Serializable
    {
        //These attributes describe the single variable view (which is easy to save)
        public String                                           variableName            = null;
        public boolean                                          localHistogram          = false;
        public boolean                                          globalHistogram         = false;
    }
    
    private LinkedList<SingleVariableGraphModel >               singleVariableGraphs    = new LinkedList<GraphState.SingleVariableGraphModel>();

    /**
     * @return the overviewHistogram
     */
    public boolean isOverviewHistogram()
    {
        return overviewHistogram;
    }
    /**
     * @param overviewHistogram the overviewHistogram to set
     */
    public void setOverviewHistogram(boolean overviewHistogram)
    {
        this.overviewHistogram = overviewHistogram;
    }
    /**
     * @return the overviewSelectedRange
     */
    public TimeRangeChangeEvent getOverviewSelectedRange()
    {
        return overviewSelectedRange;
    }
    /**
     * @param overviewSelectedRange the overviewSelectedRange to set
     */
    public void setOverviewSelectedRange(
            TimeRangeChangeEvent overviewSelectedRange)
    {
        this.overviewSelectedRange = overviewSelectedRange;
    }
    /**
     * @return the overviewVariableName
     */
    public String getOverviewVariableName()
    {
        return overviewVariableName;
    }
    /**
     * @param overviewVariableName the overviewVariableName to set
     */
    public void setOverviewVariableName(String overviewVariableName)
    {
        this.overviewVariableName = overviewVariableName;
    }
    
    
    public LinkedList< SingleVariableGraphModel> getSingleVariableGraphs()
    {
        // Returns a shallow copy, so callers cannot add to or reorder the stored list, but the
        // models inside are shared and their public fields stay writable.
        return (LinkedList<SingleVariableGraphModel>) singleVariableGraphs.clone();
    }
    public void addSingleVariableGraph(SingleVariableGraphModel newGraph)
    {
        // Nothing is checked here: null and the same model twice are both accepted.
        this.singleVariableGraphs.add(newGraph);
    }
}
