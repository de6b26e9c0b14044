/*
 * Builds a search box and two buttons that act on a CheckboxTreeViewer given later through
 * setFileTree, which must be called before Enter is pressed or a button is clicked, since the
 * field is null until then. Enter replaces the tree's filters. Both buttons go through
 * doCheckUncheck, which keeps the tree's check marks in step with the files loaded in the shared
 * MultiDataSet.
 */
package galmenex.gui;

import galmenex.data.DataFile;
import galmenex.dataSource.MultiDataSet;
import galmenex.fileviewer.SubjectDirContentProvider;
import galmenex.fileviewer.SubjectFileFilter;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class FileTreeControls extends Composite
{
	private Text searchText = null;
	private Button checkButton = null;
	private Button uncheckButton = null;
	private CheckboxTreeViewer fileTree;

	public FileTreeControls(Composite parent, int style)
	{
		super(parent, style);
		initialize();
	}

	private void initialize()
	{
		// Two columns: the search box spans both, and the two buttons share the row below it.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		GridData gridData = new org.eclipse.swt.layout.GridData();
		gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		gridData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		searchText = new Text(this, SWT.BORDER);
		searchText.setLayoutData(gridData);
		searchText.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{}

			// Pressing Enter rebuilds the tree filters from the whitespace-separated search terms
			public void widgetDefaultSelected(SelectionEvent e)
			{
				LinkedList<ViewerFilter> filters = new LinkedList<ViewerFilter>();
				filters.add(new SubjectFileFilter());
				// Each term gets its own filter, and JFace keeps an element only if every filter
				// accepts it, so a name must contain all terms: for "run 12", run_12.dat passes
				// but run_3.dat does not. Empty text, or leading or doubled spaces, give an empty
				// term, which every name contains.
				for (final String search : searchText.getText().split("\\s"))
				{
					filters.add(new ViewerFilter()
					{
						@Override
						public boolean select(Viewer viewer, Object parent, Object element)
						{
							assert element instanceof File;
							File file = (File) element;
							// Directories always pass, so matching files below them stay reachable
							// in the tree.
							if (file.isDirectory() || file.getName().contains(search))
							{
								return true;
							}
							else
							{
								return false;
							}
						}

					});
				}
				// Old filters are cleared first, otherwise terms from earlier searches would keep
				// narrowing the tree.
				fileTree.resetFilters();
				for(ViewerFilter filter : filters)
				{
					fileTree.addFilter(filter);
				}
				DataFile root = ((SubjectDirContentProvider)fileTree.getContentProvider()).getRoot();
				fileTree.refresh(root, true);
			}
		});
		checkButton = new Button(this, SWT.NONE);
		checkButton.setText("Check selected");
		checkButton.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				checkSelected();
			}

		});
		uncheckButton = new Button(this, SWT.NONE);
		uncheckButton.setText("Uncheck");
		uncheckButton.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				uncheckSelected();
			}

		});
		// The layout is set after the children are created, and pack then sizes the composite to
		// them.
		this.setLayout(gridLayout);
		this.pack();
	}

	protected void uncheckSelected()
	{
		doCheckUncheck(false);
	}

	protected void doCheckUncheck(boolean check)
	{
		IStructuredSelection selection = (IStructuredSelection) fileTree.getSelection();
		MultiDataSet mds = MultiDataSet.getMultiDataSet();
		List<DataFile> loaded = mds.getListOfLoadedDataFiles();
		Iterator fileObjs = selection.iterator();
		while (fileObjs.hasNext())
		{
			Object fileObj = fileObjs.next();
			// Only DataFile entries are acted on, and any other selected object is skipped.
			if (!(fileObj instanceof DataFile))
			{
				continue;
			}
			DataFile file = (DataFile) fileObj;
			if (check)
			{
				// Files already loaded are left alone so they are not submitted to FileLoader
				// twice. Unchecking likewise removes only files the data set holds, using the
				// file's toString as the key.
				if (!loaded.contains(file))
				{
					fileTree.setChecked(file, true);
					FileLoader.submit(file);
				}
			}
			else
			{
				if (loaded.contains(file))
				{
					fileTree.setChecked(file, false);
					mds.removeDataFromDataSet(file.toString());
				}
			}
		}
	}

	protected void checkSelected()
	{
		doCheckUncheck(true);
	}

	public CheckboxTreeViewer getFileTree()
	{
		return fileTree;
	}

	public void setFileTree(CheckboxTreeViewer fileTree)
	{
		this.fileTree = fileTree;
	}
}
