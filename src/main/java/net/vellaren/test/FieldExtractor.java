/*
 * Looks up each listed name as a public static field of the SWT class, loaded by name, and prints
 * its value and name tab-separated.
 */
package net.vellaren.test;

import java.lang.reflect.Field;

public class FieldExtractor {
	public static void main(String[] args) throws Exception {
		String[] fieldNames = new String[] { "Activate", "Arm", "Close", "Collapse", "Deactivate", "DefaultSelection", "Deiconify", "Dispose", "DragDetect", "Expand", "FocusIn", "FocusOut",
				"HardKeyDown", "HardKeyUp", "Help", "Hide", "Iconify", "KeyDown", "KeyUp", "MenuDetect", "Modify", "MouseDoubleClick", "MouseDown", "MouseEnter", "MouseExit", "MouseHover",
				"MouseMove", "MouseUp", "Move", "None", "Paint", "Resize", "Selection", "Show", "Traverse", "Verify" };
		Class toExamine = Class.forName("org.eclipse.swt.SWT");
		for (String fieldName : fieldNames) {
			// getField throws NoSuchFieldException for an absent name, ending the run; get(null)
			// works for static fields.
			Field field = toExamine.getField(fieldName);
			System.out.println(field.get(null) + "\t" + fieldName);
		}
	}
}
