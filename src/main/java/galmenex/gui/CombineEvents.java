/*
 * Dialog for building a new event variable from existing ones with a Boolean expression.
 * Double-clicking an event name, or pressing AND, OR, NOT, ( or ), appends a token to exprItems.
 * Every change re-renders the whole list into the read-only query field through makeExpression.
 * Apply evaluates the tokens with logicOperation, which loads each named series from MultiDataSet
 * and combines them by overlap, union and complement. It then stores the result under the typed
 * name.
 */
package galmenex.gui;

import galmenex.dataSource.MultiDataSet;
import galmenex.dataSource.TimeSeriesData;
import galmenex.exception.DataTimeRangeOutOfBoundsException;

import java.util.ArrayList;
import java.util.Stack;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CombineEvents {

	private Shell sShell = null;  //  @jve:decl-index=0:visual-constraint="24,34"
	private Text displayEventQuery = null;
	private org.eclipse.swt.widgets.List list = null;
	private Button button = null;
	private Button button1 = null;
	private Button button2 = null;
	private Button button3 = null;
	private Button button4 = null;
	private Text newEventName = null;
	private Button button5 = null;
	private Button button6 = null;
	private Label label = null;
	/**
	 * Tokens of the expression being built, in click order; operators and parentheses are stored
	 * as the literal strings AND, OR, NOT, ( and ), and every other entry is an event name.
	 */
	private ArrayList<String> exprItems = new ArrayList<String>();
	private Button backspace = null;
	private Button Clear = null;
	

	/**
	 * The shell must be built first, because list is created inside createSShell; names keep the
	 * order of eventlist.
	 */
	public CombineEvents(ArrayList<String> eventlist){
		createSShell();
		for(int i=0; i< eventlist.size(); i++){
			list.add(eventlist.get(i));	
		}
		
	}
	
	/**
	 * Renders tokens for display: operators and parentheses appear as typed, any other token is
	 * wrapped in angle brackets, and each token is followed by one space. For example, A, AND,
	 * NOT, B gives "<A> AND NOT <B> ".
	 */
	private String makeExpression(ArrayList<String> items){
		String str = "";
		
		for(int i=0; i<items.size(); i++){
			if(items.get(i).equalsIgnoreCase("AND") |items.get(i).equalsIgnoreCase("OR") |
					items.get(i).equalsIgnoreCase("NOT") |items.get(i).equalsIgnoreCase("(")|items.get(i).equalsIgnoreCase(")") )
				str += items.get(i)+" ";
			else
				str += "<"+ items.get(i)+"> ";
		}
		
		return str;
	}

	/**
	 * Evaluates a token list left to right with no operator precedence, using an operand stack, an
	 * operator stack and three states. State 0 reads the next token, state 1 collects a
	 * parenthesized group, and state 2 applies pending operators before moving on. Returns null
	 * when a name cannot be loaded or the expression is malformed, in several cases after a
	 * dialog.
	 */
	private TimeSeriesData logicOperation(ArrayList<String> items){
        int i;
        // Depth of open parentheses; only the ) that brings it back to zero closes the group
        // collected in subExpr.
        int n_paranthesis = 0;
        Stack<TimeSeriesData> operands = new Stack<TimeSeriesData>();
        Stack<String> operators = new Stack<String>();
        int state = 0; // 0 = start; 1 = left parentheses found; 2 = one operand pushed in
        ArrayList<String> subExpr = new ArrayList<String>();
        TimeSeriesData tsData = null;
        
        
        for(i=0; i < items.size(); )
        {
            switch (state)
            {
                case 0:
                	// The opening ( is not collected, which matches the outermost ) being dropped
                	// when the group closes.
                	if (items.get(i).equalsIgnoreCase("(")) {
                		++n_paranthesis;
                		subExpr.clear();
                		state = 1 ;
                	}
                	else if (items.indexOf(items.get(i))!= -1){
                		// Operators are only stacked here; they are applied after the operand to
                		// their right has been pushed.
                		if(items.get(i).equalsIgnoreCase("AND"))
                			operators.push(items.get(i));
                		else if(items.get(i).equalsIgnoreCase("OR"))
                			operators.push(items.get(i));
                		else if(items.get(i).equalsIgnoreCase("NOT"))
                			operators.push(items.get(i));
                		else {
                	
                			try {
                				//should we ignore if start is 0 end is 0??
                				tsData= MultiDataSet.getMultiDataSet().getTimeSeriesData(items.get(i), 0, 0);
                				
                			} catch (DataTimeRangeOutOfBoundsException e) {
                			}
                			// A null series ends the whole evaluation with null and shows no
                			// dialog, so Apply just leaves the window open.
                			if(tsData == null) return null;
                			// Scaling is applied to each named series as it is loaded, so results
                			// of nested groups, built from already scaled series, are not scaled
                			// again.
                			tsData.multiplyData(0.001);// for converting millisec to sec
                			operands.push(tsData);
                			state = 2;
                		}
                	}
                	else
                		System.out.print("logicOperation(): ignores invalid items");
                    break;
                case 1:
                	if (items.get(i).equalsIgnoreCase(")")) {
                		// Nested parentheses stay in subExpr so the recursive call sees them; for
                		// example, ( ( A OR B ) AND C ) collects ( A OR B ) AND C and evaluates
                		// that recursively.
                		if (--n_paranthesis == 0) {
                			tsData = logicOperation(subExpr);
                			if(tsData == null) return null;
                			operands.push(tsData);
                			 state = 2;
                		}
                		else
                			subExpr.add(items.get(i));
                	}
                	else {
                		if(items.get(i).equalsIgnoreCase("("))
                			++n_paranthesis;
                		subExpr.add(items.get(i));
                	}
                    break;
                // The index stays on the same token while pending operators are popped, most
                // recent first. Trace of A AND B OR C: A is pushed, and with no operator pending
                // the state returns to 0. AND is stacked, then B is pushed, and this state pops
                // AND and replaces A and B with their overlap. OR and C then produce the union of
                // that overlap with C. In A AND NOT B, NOT is applied to B before AND combines the
                // result with A.
                case 2:
                    {
                        String operator = null;
                        if (operators.size() > 0) {
                            operator = operators.pop();
                            if (operator.equalsIgnoreCase("AND")) {
                                if (operands.size()>=2) {
                                    TimeSeriesData operand1;
                                    TimeSeriesData operand2;
                                    operand1 = operands.pop();
                                    operand2 = operands.pop();
                                    // operand1 is the right-hand (later) operand and operand2 the
                                    // left-hand one.
                                    tsData = TimeSeriesData.getOverlapOfTwoTimeSeriesData(operand1, operand2);
                                    if(tsData == null) 	return null;
                                    operands.push(tsData);
                                }
                                else {
                                	// AND and OR need two operands, so a missing left operand, as
                                	// in AND A, is reported here.
                                	MessageDialog.openWarning(sShell, "Warning",  "Invalid expression. Try again with a new expression");
                                    return null;
                                }
                            }
                            else if (operator.equalsIgnoreCase("OR")) {
                                if (operands.size()>=2) {
                                	TimeSeriesData operand1;
									TimeSeriesData operand2;
                                    operand1 = operands.pop();
                                    operand2 = operands.pop();
                                    tsData = TimeSeriesData.getUnionOfTwoTimeSeriesData(operand1, operand2);
                                    if(tsData == null) 	return null;
                                    operands.push(tsData);
                                }
                                else {
                                	MessageDialog.openWarning(sShell, "Warning",  "Invalid expression. Try again with a new expression");
                                    return null;
                                }
                            }    
                            else if (operator.equalsIgnoreCase( "NOT")) {
                                if (operands.size()>=1) {
                                	TimeSeriesData operand1;
                                    operand1 = operands.pop();
                                    tsData = TimeSeriesData.getComplementOfOneTimeSeriesData(operand1);
                                    if(tsData == null) 	return null;
                                    operands.push(tsData);
                                }
                                else {
                                	MessageDialog.openError(sShell, "Internal Error", "Contact the developer.");
                                    return null;
                                }
                            }                          
                        } // if (operators.size() > 0)
                        else
                            state = 0;
                    }
                break;
            }            
            // stay on the current item while pending operators are applied
            if (state != 2) i++;
        }
        // A valid expression leaves exactly one operand and no operators; a trailing operator, as
        // in A AND, or an empty token list fails this check.
        if (operands.size() == 1 && operators.size() == 0)
            return operands.pop();
        else {
            MessageDialog.openWarning(sShell, "Warning",  "Invalid expression. Try again with a new expression");
            return null;
        }
            
    }

	private void createSShell() {
		// Clearing here makes every new shell start with an empty expression.
		exprItems.clear();
		
		// The layout is null, so every widget below is placed by its own setBounds rectangle.
		sShell = new Shell(SWT.CLOSE | SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.TITLE | SWT.BORDER);
		sShell.setText("Combine Events");
		sShell.setLayout(null);
		sShell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		sShell.setVisible(true);
		sShell.setForeground(new Color(Display.getCurrent(),0, 0, 0));
		sShell.setSize(new Point(638, 281));
		displayEventQuery = new Text(sShell, SWT.H_SCROLL);
		displayEventQuery.setText("");
		displayEventQuery.setEditable(false);
		displayEventQuery.setFont(new Font(Display.getDefault(), "Tahoma", 10, SWT.BOLD));
		displayEventQuery.setBounds(new Rectangle(15, 8, 601, 39));
		list = new org.eclipse.swt.widgets.List(sShell, SWT.V_SCROLL | SWT.BORDER);
		list.setBounds(new Rectangle(15, 60, 182, 168));
		list.setBackground(new Color(Display.getCurrent(),255, 255, 255));
		list.addMouseListener(new org.eclipse.swt.events.MouseAdapter() {
			public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent e) 				{
				// Appends the first selected name, rebuilds the display from the full token list,
				// and puts the caret at the end so the latest token scrolls into view.
				exprItems.add(list.getSelection()[0]);
				displayEventQuery.setText(makeExpression(exprItems));
				displayEventQuery.setSelection(makeExpression(exprItems).length()-1);
				displayEventQuery.showSelection();
			}
		});
		
		button = new Button(sShell, SWT.NONE);
		button.setBounds(new Rectangle(210, 60, 76, 32));
		button.setText("AND");
		button.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				System.out.println("AND widgetSelected()");
				// Each operator button follows the same pattern: append the literal token,
				// re-render, and scroll to the end.
				exprItems.add("AND");
				displayEventQuery.setText(makeExpression(exprItems));
				displayEventQuery.setSelection(makeExpression(exprItems).length()-1);
				displayEventQuery.showSelection();
				
			}
		});
		
		button1 = new Button(sShell, SWT.NONE);
		button1.setBounds(new Rectangle(210, 105, 76, 31));
		button1.setText("OR");
		button1.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				System.out.println("OR widgetSelected()");
				exprItems.add("OR");
				displayEventQuery.setText(makeExpression(exprItems));
				displayEventQuery.setSelection(makeExpression(exprItems).length()-1);
				displayEventQuery.showSelection();
			}
		});
		
		button2 = new Button(sShell, SWT.NONE);
		button2.setBounds(new Rectangle(210, 150, 76, 31));
		button2.setText("NOT");
		button2.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				System.out.println("NOT widgetSelected()");
				exprItems.add("NOT");
				displayEventQuery.setText(makeExpression(exprItems));
				displayEventQuery.setSelection(makeExpression(exprItems).length()-1);
				displayEventQuery.showSelection();
			}
		});
		
		button3 = new Button(sShell, SWT.NONE);
		button3.setBounds(new Rectangle(210, 195, 31, 31));
		button3.setText("(");
		button3.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				System.out.println("( widgetSelected()");
				exprItems.add("(");
				displayEventQuery.setText(makeExpression(exprItems));
				displayEventQuery.setSelection(makeExpression(exprItems).length()-1);
				displayEventQuery.showSelection();
			}
		});
		
		button4 = new Button(sShell, SWT.NONE);
		button4.setBounds(new Rectangle(255, 195, 31, 31));
		button4.setText(")");
		button4.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				System.out.println(") widgetSelected()");
				exprItems.add(")");
				displayEventQuery.setText(makeExpression(exprItems));
				displayEventQuery.setSelection(makeExpression(exprItems).length()-1);
				displayEventQuery.showSelection();
			}
		});
		
		newEventName = new Text(sShell, SWT.BORDER);
		newEventName.setBounds(new Rectangle(331, 147, 269, 25));
		
		button5 = new Button(sShell, SWT.NONE);
		button5.setBounds(new Rectangle(330, 195, 151, 31));
		button5.setForeground(new Color(Display.getCurrent(),0, 0, 0));
		button5.setBackground(new Color(Display.getCurrent(),134, 131, 114));
		button5.setText("Apply");
		button5.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				System.out.println("Apply widgetSelected() - "+ newEventName.getText());

				// A blank or whitespace-only name is rejected before evaluation; otherwise the
				// trimmed name is used.
				if(newEventName.getText().trim().equals("")){
					MessageDialog.openError(sShell, "Input Error", "Type in a new variable name.");
				}
				else{
					TimeSeriesData tsData = logicOperation(exprItems);
					// On a null result the dialog stays open with the expression intact, so it can
					// be corrected and applied again.
					if( tsData != null){				
						MultiDataSet.getMultiDataSet().loadDataFromVariable(newEventName.getText().trim(),tsData.getData());
						sShell.close();
					}
				}
			}
		});
		
		button6 = new Button(sShell, SWT.NONE);
		button6.setBounds(new Rectangle(495, 195, 106, 31));
		button6.setText("Cancel");
		button6.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				System.out.println("Cancel widgetSelected()");
				// Cancel closes the dialog without evaluating or storing anything.
				sShell.close();
			}
		});
		label = new Label(sShell, SWT.NONE);
		label.setBounds(new Rectangle(330, 129, 271, 16));
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		label.setFont(new Font(Display.getDefault(), "Tahoma", 10, SWT.BOLD));
		label.setText("Enter a Name for the New Event Variable");
		
		backspace = new Button(sShell, SWT.NONE);
		backspace.setBounds(new Rectangle(433, 65, 84, 29));
		backspace.setText("BACKSPACE");
		backspace.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				System.out.println("Backspace widgetSelected()");
				// Removes the last token, whether a name, an operator or a parenthesis; an empty
				// expression is left as it is.
				if(exprItems.size() >0 ){
					exprItems.remove(exprItems.size()-1);
					displayEventQuery.setText(makeExpression(exprItems));
					displayEventQuery.setSelection(makeExpression(exprItems).length()-1);
					displayEventQuery.showSelection();
				}	
			}
		});
		
		Clear = new Button(sShell, SWT.NONE);
		Clear.setBounds(new Rectangle(531, 65, 80, 30));
		Clear.setText("Clear");
		Clear.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				System.out.println("Clear widgetSelected()");
				exprItems.clear();
				// makeExpression of an empty list yields an empty string, which blanks the query
				// field.
				displayEventQuery.setText(makeExpression(exprItems));
			}
		});
	}	
}
