/*
 * Parses a fixed info text and checks the annotated output and the video start time and rate.
 */
package net.vellaren.experiment;

import java.io.StringReader;

import junit.framework.TestCase;

public class ExperimentInfoParserTest extends TestCase {

	ExperimentInfoParser parser = null;
	

	protected void setUp() throws Exception {
		super.setUp();
		
		// Sections follow the parser's fixed order: 3-field trial rows, then 4-field position,
		// 5-field speech and 5-field video rows, each after comment or blank lines.
		String testInfo = "# trial info\n"
				+ "# trial number, onset, offset\n"
				+ "1,1,587\n"
				+ "2,688,1229\n"
				+ "3,1316,1875\n"
				+ "4,1933,2532\n"
				+ "5,2614,3311\n"
				+ "6,3345,4050\n"
				+ "\n"
				+ "#sensor\n"
				+ "# recording time\n"
				+ "# hour,min,sec,ms\n"
				+ "18,48,28,250\n"
				+ "\n"
				+ "#speech\n"
				+ "# recording time\n"
				+ "# hour,min,sec,ms,rate\n"
				+ "18,48,23,0,44100\n"
				+ "\n# video\n"
				+ "# hour,min,sec,ms,rate\n"
				+ "18,48,25, 123,10\n";
		parser = new ExperimentInfoParser(new StringReader(testInfo));
	}


	
	public void testGetAnnotatedText()
	{
		String result = parser.getAnnotatedText();
		assertNotNull(result);
		// The hash pins the exact annotated text, so any formatting change fails here.
		assertEquals(-887624930, result.hashCode());
		
		System.out.println(result);
	}
	
	public void testGetProperties()
	{
		ExperimentProperties props = parser.getProperties(ExperimentInfoParser.VIDEO);
		ExperimentProperties props2 = parser.getVideoProps();
		
		// 18*3600000 + 48*60000 + 25*1000 + 123 = 67705123 ms.
		assertEquals(67705123, props.getStartTime());
		assertEquals(67705123, props2.getStartTime());
		
		// The rate is stored as an Integer, so 10 widens to exactly 10.0f.
		assertEquals(10.0f, props.getSampleRate(), 0.0f);
		assertEquals(10.0f, props2.getSampleRate(), 0.0f);
	}

}
