/*
 * Extends the standard message dialog with an area under the message. The area holds a label and a
 * read-only, multi-line text field containing the full stack trace of the given throwable. The
 * trace is produced by printing it through a PrintWriter into a StringWriter.
 */
package galmenex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExceptionDialog extends MessageDialog {
	
	/**
	 * Must not be null by the time the dialog builds its contents, because createCustomArea prints
	 * its stack trace.
	 */
	private Throwable exception;
	
	public ExceptionDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, Throwable exception){
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex); 
		this.exception = exception;
	}
	
	
	@Override
	protected Control createCustomArea(Composite parent){
		Composite area = new Composite(parent, SWT.BORDER);
		area.setLayout(new GridLayout(1, false));
		
		Label intro = new Label(area, SWT.NONE);
		intro.setText("The following exception caused the problem:");
		
		Text exceptionText = new Text(area, SWT.MULTI);
		exceptionText.setEditable(false);
		// load multi-line stack trace
		StringWriter stackTrace = new StringWriter();
		PrintWriter traceWriter = new PrintWriter(stackTrace);
		// printStackTrace also writes any chained "Caused by" traces, so the text field shows the
		// whole chain.
		exception.printStackTrace(traceWriter);
		exceptionText.setText(stackTrace.toString());
		
		return area;
	}
	/**
	 * Returns the exact line separator that PrintWriter.println writes, by printing one empty line
	 * into a StringWriter and reading it back.
	 */
	private String getPrintWriterLineDelimiter(){
		String lineDelimiter = null;
		StringWriter newline = new StringWriter();
		PrintWriter writer = new PrintWriter(newline);
		writer.println();
		
		lineDelimiter = newline.toString();
		
		return lineDelimiter;
	}
}
