/*
 * Checks that a PopOutComposite opens folded and grows taller once it is expanded.
 */
package galmenex.util;

import static org.junit.Assert.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class PopOutCompositeTest {

	@Test
	public void opensFoldedAndGrowsByItsContentWhenExpanded() {
		Shell shell = new Shell(Display.getDefault());
		try {
			PopOutComposite pop = new PopOutComposite(shell, SWT.VERTICAL);
			shell.open();
			// The height while folded, before any expansion.
			int folded = pop.getSize().y;
			pop.setExpanded(true);
			assertTrue(pop.isExpanded());
			assertTrue(pop.getSize().y > folded);
		} finally {
			// Disposing the shell also disposes the composite.
			shell.dispose();
		}
	}
}
