/*
 * Orders strings by the integer formed from all their digits, ignoring every other character, so
 * frame files sort by frame number.
 */
package net.vellaren.swtvideo.io;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;

public class NumericStringSort implements Comparator<String> {

	private HashSet<Character> numeric = null;

	public NumericStringSort() {
		char[] tmp = "0123456789".toCharArray();
		LinkedList<Character> javaissilly = new LinkedList<Character>();
		for (char c : tmp) {
			javaissilly.add(new Character(c));
		}
		numeric = new HashSet<Character>(javaissilly);
	}

	public int compare(String o1, String o2) {
		StringBuffer buf1 = new StringBuffer();
		StringBuffer buf2 = new StringBuffer();
		for (char c : o1.toCharArray()) {
			if (numeric.contains(c)) {
				buf1.append(c);
			}
		}
		for (char c : o2.toCharArray()) {
			if (numeric.contains(c)) {
				buf2.append(c);
			}
		}

		BigInteger num1;
		BigInteger num2;

		// The leading "0" makes strings without digits compare as zero, and BigInteger handles
		// digit runs of any length; "f1a2" gives 12 and "f9" gives 9.
		num1 = new BigInteger("0" + buf1);
		num2 = new BigInteger("0" + buf2);

		return num1.compareTo(num2);
	}

}
