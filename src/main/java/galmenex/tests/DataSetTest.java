package galmenex.tests;

import galmenex.dataSource.AudioDataSet;
import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;

import junit.framework.TestCase;

/**
 * tests the MultiDataSet class.
 */
public class DataSetTest extends TestCase {


	private MultiDataSet mds;
    private long length;
    
    private int sampleSize; 
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
		// The data set is a shared singleton, so every test sets the audio begin time itself
		// instead of relying on the order of earlier tests.
		mds = MultiDataSet.getMultiDataSet();
		assertEquals(mds, MultiDataSet.getMultiDataSet());

		// The file is loaded again into the same shared instance before every test.
		mds.loadDataFromFile("galmenex/tests/login.wav", null);
		
		// login.wav is 7719 samples in length
		length = 7719;
        
        sampleSize = 200;
	}
	
	/**
	 * test the interaction between time offset and data request
	 */
	public void testZeroOffsetFixedSize() throws Exception {
		// no offset

        mds.setAudioBeginTime(0);
        
		TimeSeriesData ds = mds.getTimeSeriesData(AudioDataSet.DATA_NAMES[0], 0, sampleSize);

		// check offset
		assertEquals((long)0, ds.getTimeOffset());

		// check start values
		assertEquals((long)0, ds.getTimeStamp(0, 0, 1));
		// The end of the request is exclusive: requesting 0 to 200 gives a last timestamp of 199.
		assertEquals((long)sampleSize - 1, ds.getTimeStamp(50, 0, 50));
	}

	/**
	 * test the interaction between time offset and data request
	 */
	public void testZeroOffsetMaxSize() throws Exception {
		// no offset
        
        mds.setAudioBeginTime(0);
		
		// An end of 0 requests the whole set, and the expected last timestamp is the full length,
		// 7719, not length - 1.
		TimeSeriesData ds = mds.getTimeSeriesData(AudioDataSet.DATA_NAMES[0], 0, 0);
		
		// check offset
		assertEquals((long)0, ds.getTimeOffset());
		
		// check start values
		assertEquals((long)0, ds.getTimeStamp(0, 0, 1));
		assertEquals((long)length, ds.getTimeStamp(50, 0, 50));
	}
	
	/**
	 * test the interaction between time offset and data request
	 */
	public void testWithOffsetFixedSize() throws Exception {
		// set an offset
		int offset = 10;
		
		mds.setAudioBeginTime(offset);
		
		// The request range is given in absolute time, 10 to 210, so the expected last timestamp
		// is 209.
		TimeSeriesData ds = mds.getTimeSeriesData(AudioDataSet.DATA_NAMES[0], offset, sampleSize + offset);
		
		// check offset
		assertEquals((long)offset, ds.getTimeOffset());
		
		// check start values
		assertEquals((long)offset, ds.getTimeStamp(0, 0, 1));
		assertEquals((long)sampleSize + offset - 1, ds.getTimeStamp(50, 0, 50));
	}

	/**
	 * test the interaction between time offset and data request
	 */
	public void testWithOffsetMaxSize() throws Exception {
		// set an offset 
		int offset = 10;
		
		mds.setAudioBeginTime(offset);
		
		// An end of 0 still means the whole set, shifted by the begin time, so the expected last
		// timestamp is 7719 + 10 = 7729.
		TimeSeriesData ds = mds.getTimeSeriesData(AudioDataSet.DATA_NAMES[0], 0, 0);
		
		// check offset
		assertEquals((long)offset, ds.getTimeOffset());
		
		// check start values
		assertEquals((long)offset, ds.getTimeStamp(0, 0, 1));
		assertEquals(length + offset, ds.getTimeStamp(50, 0, 50));
	}

    public void testSetAudioBeginTime()
    {
    }

}
