/*
 * Round-trips an instance through Java serialization in memory. After one entry of its string
 * array is changed, it is written to a byte buffer, the bytes are printed as text with their
 * count, and the copy read back prints all ten strings, showing the change at index 2.
 */
package net.vellaren.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerialTest implements Serializable {

	/**
	 * Always ten entries; setStr with an index outside 0–9 throws ArrayIndexOutOfBoundsException.
	 */
	private String[] someStrings = new String[10];

	public SerialTest() {
		for (int i = 0; i < 10; i++)
			someStrings[i] = "number " + i;
	}

	public void setStr(int i, String str) {
		someStrings[i] = str;
	}

	public static void main(String[] args) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		SerialTest st = new SerialTest();
		st.setStr(2, "kjkjkljljlj");
		oos.writeObject(st);
		// Closing flushes buffered data before the buffer is read.
		oos.close();
		System.out.println(out.toString());
		System.out.println(out.size());

		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(in);
		SerialTest st2 = (SerialTest) ois.readObject();
		for (int i = 0; i < 10; i++)
			System.out.println(st2.someStrings[i]);
	}
}
