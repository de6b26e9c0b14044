/*
 * A modal, ownerless dialog with one label that shows a fixed heading followed by the latest
 * progress text.
 */
package net.vellaren.experiment;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.vellaren.swtvideo.io.FrameLoadingListener;

public class FrameLoadingDialog extends JDialog implements FrameLoadingListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private String staticText = null;
	/**
	 * Shows the static text followed by the progress text, on the event thread.
	 */
	public void update(final String updateText, int totalLoad, int totalFrame)
	{
		final String eol = "\n";
		
		// The label is changed on the Swing event thread, so update can be called from any thread.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
			    
				jLabel.setText(staticText + eol + updateText);
				
			}});
	}
	
	public FrameLoadingDialog(String staticText) {
		// A null Frame gives no owner; true makes the dialog modal, so setVisible(true) blocks
		// until it is hidden.
		super((Frame)null, true);
		this.staticText = staticText;
		initialize();
	}
	
	
	public FrameLoadingDialog() {
		this("Loading movie frames:");
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setSize(355, 61);
        this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Creates the panel and label once; update relies on jLabel, which the constructor creates
		// through initialize.
		if (jContentPane == null) {
			jLabel = new JLabel();
			jLabel.setText("JLabel");
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(jLabel, BorderLayout.NORTH);
		}
		return jContentPane;
	}

}
