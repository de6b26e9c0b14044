/*
 * Keeps two in-memory lists of MATLAB data sets, one continuous and one event, and serves time
 * series from them by variable name. loadMatLabFile reads a MAT file, builds a data set from its
 * "sdata" structure, and picks the list from the file path. Lookups by name check the continuous
 * list first and then the event list, so a name present in both resolves to the continuous set.
 * Name lookups are exact and case-sensitive, while listing, removal and containment by file name
 * ignore case.
 */
package galmenex.dataSource;

import com.jmatio.io.MatFileReader;
import com.jmatio.types.MLArray;
import com.jmatio.types.MLChar;
import com.jmatio.types.MLDouble;
import com.jmatio.types.MLStructure;

import galmenex.data.DataFile;
import galmenex.exception.DataTimeRangeOutOfBoundsException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class MatlabMultiDataSet implements TimeSeriesSource
{
    public MatlabMultiDataSet()
    {
        matlabContDataSets = new ArrayList<MatlabContDataSet>();
        matlabEventDataSets = new ArrayList<MatlabEventDataSet>();
    }

    /**
     * Expects a top-level structure "sdata" with a char field "variable" and a double field
     * "data". The casts throw ClassCastException if those types differ. A loaded variable replaces
     * any set with the same prettified name in the chosen list. Because that is a remove followed
     * by an add, the replacement moves to the end of the list.
     */
    public void loadMatLabFile(String fileName, IProgressMonitor monitor) throws Exception
    {
        MatFileReader matFileReader = null;
        MLStructure mlsResults = null;
        MLArray mlaDatas = null;
        String variableName = null;
        int index = -1;
        double[][] datas = null;

        try
        {
            matFileReader = new MatFileReader(fileName);
            mlsResults = (MLStructure) matFileReader.getMLArray("sdata");

            MLChar aChar = (MLChar) mlsResults.getField("variable");
            // For example, "abc_left_hand" becomes "left hand (abc)". Duplicate checks and later
            // lookups use this prettified form, not the raw MATLAB name.
            variableName = prettifyVariableName(aChar.getString(0)); 
            mlaDatas = mlsResults.getField("data");

            datas = ((MLDouble) mlaDatas).getArray();

            // The test scans the whole path, so any path segment that starts with "cont" or
            // "cstream" after a separator qualifies, as in "/data/cont_x.mat". The continuous test
            // runs first, so a path matching both groups goes to the continuous list. A path
            // matching neither stores nothing and only prints a message.
            if ((fileName.contains(File.separator + "cont")) || (fileName.contains(File.separator + "cstream")))
            {
                MatlabContDataSet matlabContDataSet = null;
                matlabContDataSet = new MatlabContDataSet(fileName, variableName, datas, 0, 0, 0);
                // Removing the old entry first keeps at most one set per name in each list, as far
                // as this method is concerned.
                index = getIndexOfDataNameInCont(variableName);
                if (index != -1)
                    matlabContDataSets.remove(index);
                matlabContDataSets.add(matlabContDataSet);            
            }
            else if ((fileName.contains(File.separator + "event")) || (fileName.contains(File.separator + "cevent")))
            {
                MatlabEventDataSet matlabEventDataSet = null;
                matlabEventDataSet = new MatlabEventDataSet(fileName, variableName, datas, 0, 0, 0);
                index = getIndexOfDataNameInEvent(variableName);
                if (index != -1)
                    matlabEventDataSets.remove(index);
                matlabEventDataSets.add(matlabEventDataSet);
            }
            else
                System.out.println("file name must begin with cont or event");
        }
        catch (Exception exp)
        {
            throw exp;
        }
    }

    /**
     * Turns a name of the form "prefix_word1_word2" into "word1 word2 (prefix)".
     * Names without an underscore are returned unchanged.
     */
    private static String prettifyVariableName(String name) {
        // String.split drops trailing empty strings and treats "_" as a regex. So "a_b_" gives
        // ["a","b"] and becomes "b (a)", and "_x" gives ["","x"] and becomes "x ()".
        String[] words = name.split("_");
        if (words.length < 2) {
            return name;
        }
        // The capacity is only a sizing hint; the result is about two characters longer than the
        // input.
        StringBuilder out = new StringBuilder(name.length() + 5);
        for (int w = 1; w < words.length; w++) {
            out.append(words[w]);
            out.append(" ");
        }
        out.append("(");
        out.append(words[0]);
        out.append(")");
        return out.toString();
    }
    
    /**
     * The set gets an empty file name, so the file-name based methods cannot match it by a real
     * path. A name already in the event list is refused: only a message is printed and the list
     * stays unchanged. Names in the continuous list are not checked here.
     */
    public void addEventDataSet(String variableName, double[][] d)
    {
        int index = -1;
        MatlabEventDataSet matlabEventDataSet = null;
        
        matlabEventDataSet = new MatlabEventDataSet("", variableName, d, 0, 0, 0);
        index = getIndexOfDataNameInEvent(variableName);
        if (index != -1)
            System.out.println("Choose another name please");
        else
            matlabEventDataSets.add(matlabEventDataSet);
    }
    
    /**
     * Returns null when the name is in neither list, rather than throwing.
     */
    public TimeSeriesData getTimeSeriesData(String dataName, long absBeginTime,
            long absEndTime) throws DataTimeRangeOutOfBoundsException 
    {
        int index = -1;
        index = getIndexOfDataNameInCont(dataName);
        if (index != -1)
            return matlabContDataSets.get(index).getTimeSeriesData(dataName, absBeginTime, absEndTime);
        
        index = getIndexOfDataNameInEvent(dataName);
        if (index != -1)
            return matlabEventDataSets.get(index).getTimeSeriesData(dataName, absBeginTime, absEndTime);
        
        return null;
    }

    /**
     * Returns null rather than an empty array when no continuous sets are loaded. Otherwise names
     * follow list order.
     */
    public String[] getMatlabContDataNames()
    {
        String[] dataNames = null;
        if (matlabContDataSets.size() > 0)
        {
            dataNames = new String[matlabContDataSets.size()];
            for (int i = 0; i < dataNames.length; i++)
                dataNames[i] = new String(matlabContDataSets.get(i).getDataName());
            return dataNames;
        }
        return dataNames;
    }

    /**
     * Always returns a one-element array. The element stays null when no set's file name matches,
     * ignoring case, and only the first match is reported.
     */
    public String[] getMatlabContDataNames(String fileName)
    {
        String[] dataNames = null;
        dataNames = new String[1];
        for (int i = 0; i < matlabContDataSets.size(); i++)
        {
            if (fileName.equalsIgnoreCase(matlabContDataSets.get(i)
                    .getDataFileName()))
            {
                dataNames[0] = new String(matlabContDataSets.get(i)
                        .getDataName());
                break;
            }
        }
        return dataNames;
    }

    /**
     * Same contract as the continuous version: null when the event list is empty.
     */
    public String[] getMatlabEventDataNames()
    {
        String[] dataNames = null;
        if (matlabEventDataSets.size() > 0)
        {
            dataNames = new String[matlabEventDataSets.size()];
            for (int i = 0; i < dataNames.length; i++)
                dataNames[i] = new String(matlabEventDataSets.get(i).getDataName());
            return dataNames;
        }
        return dataNames;
    }

    /**
     * Same one-element result as the continuous version, with a null element when nothing matches.
     */
    public String[] getMatlabEventDataNames(String fileName)
    {
        String[] dataNames = null;
        dataNames = new String[1];
        for (int i = 0; i < matlabEventDataSets.size(); i++)
        {
            if (fileName.equalsIgnoreCase(matlabEventDataSets.get(i).getDataFileName()))
            {
                dataNames[0] = new String(matlabEventDataSets.get(i).getDataName());
                break;
            }
        }
        return dataNames;
    }

    public void clearAllData()
    {
        matlabContDataSets.clear();
        matlabEventDataSets.clear();
    }

    /**
     * Removes only the first set whose file name matches, ignoring case. The break also avoids
     * skipping an element after indices shift.
     */
    public void removeMatlabContData(String fileName)
    {
        for (int i = 0; i < matlabContDataSets.size(); i++)
        {
            if (fileName.equalsIgnoreCase(matlabContDataSets.get(i).getDataFileName()))
            {
                matlabContDataSets.remove(i);
                break;
            }
        }
    }

    public void removeMatlabEventData(String fileName)
    {
        for (int i = 0; i < matlabEventDataSets.size(); i++)
        {
            if (fileName.equalsIgnoreCase(matlabEventDataSets.get(i).getDataFileName()))
            {
                matlabEventDataSets.remove(i);
                break;
            }
        }
    }

    /**
     * A compareTo result of 0 means exact, case-sensitive equality. The method returns the first
     * matching index or -1, and a null name throws NullPointerException.
     */
    private int getIndexOfDataNameInCont(String variableName)
    {
        int index = -1;
        for (int i = 0; i < matlabContDataSets.size(); i++)
        {
            if (variableName.compareTo(matlabContDataSets.get(i).getDataName()) == 0)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    private int getIndexOfDataNameInEvent(String variableName)
    {
        int index = -1;
        for (int i = 0; i < matlabEventDataSets.size(); i++)
        {
            if (variableName.compareTo(matlabEventDataSets.get(i).getDataName()) == 0)
            {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Package-private and uses the same continuous-before-event precedence as getTimeSeriesData.
     * It returns null when no set matches.
     */
    DataSet getDataSetByName(String variableName)
    {
        int dsIndex = -1;
        dsIndex = getIndexOfDataNameInCont(variableName); 
        if (dsIndex != -1)
            return matlabContDataSets.get(dsIndex);
        dsIndex = getIndexOfDataNameInEvent(variableName);
        if (dsIndex != -1)
            return matlabEventDataSets.get(dsIndex);
        return null;
    }
    
    /**
     * Lists continuous sets first, then event sets, each in list order, so a reloaded variable
     * appears last in its group.
     */
    public List<DataFile> getLoadedDataFiles() {
        LinkedList<DataFile> loaded = new LinkedList<DataFile>();
        for (MatlabContDataSet ds : matlabContDataSets) {
            loaded.add(new DataFile(ds.getDataFileName(), ds.getDataName()));
        }
        for (MatlabEventDataSet ds : matlabEventDataSets) {
            loaded.add(new DataFile(ds.getDataFileName(), ds.getDataName()));
        }
        return loaded;
    }

    
    /**
     * Both lists are created in the constructor and are never reassigned afterwards. The order of
     * entries matters because the index lookups return the first match.
     */
    private ArrayList<MatlabContDataSet> matlabContDataSets = null;
    private ArrayList<MatlabEventDataSet> matlabEventDataSets = null;
    
    
    /**
     * Reads the dataFileName field directly rather than through getDataFileName. It compares
     * ignoring case across both lists.
     */
    public boolean containsData(String fileName) {
        
        for (MatlabContDataSet ds : matlabContDataSets) {
            if (ds.dataFileName.equalsIgnoreCase(fileName)) {
                return true;
            }
        }
        for (MatlabEventDataSet ds : matlabEventDataSets) {
            if (ds.dataFileName.equalsIgnoreCase(fileName)) {
                return true;
            }
        }
        return false;
    }

}
