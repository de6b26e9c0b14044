/*
 * Loads a class by name, finds its main method by reflection, prints that method's signature, then
 * runs it.
 */
package net.vellaren.test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClassLoaderTest {

	public static void main(String[] args) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Class im_t = Class.forName("galmenex.gui.IntegratedMain");
		Method imMain = im_t.getMethod("main",new Class[] {String[].class});
	
		System.out.println(imMain.toGenericString());
		// The String[] is wrapped in an Object[] so it is passed as one argument, and null is the
		// receiver because main is static.
		imMain.invoke(null,new Object[] {new String[] {"asdf"}});

	}

}
