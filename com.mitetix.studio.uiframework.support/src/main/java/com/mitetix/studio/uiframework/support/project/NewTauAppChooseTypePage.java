/*
 * A wizard page that lists the project templates from the registry in a table, with a scrolled
 * form-text description area beside it in a horizontal sash. Selecting a row shows that template's
 * description and writes the template into the shared TauAppData, and the wizard reads the choice
 * from there. createControl builds the table first, then the description area, and only then sets
 * the input and selects the first template. That order matters because the selection event needs
 * scrolledFormText to exist. Double-clicking a row tries to finish the whole wizard at once.
 */
package com.mitetix.studio.uiframework.support.project;

import com.mitetix.studio.uiframework.support.plugin.TauProjectTemplateRegistry;
import com.mitetix.studio.uiframework.support.project.template.TauProjectTemplate;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public class NewTauAppChooseTypePage extends WizardPage {
	/**
	 * Static, so every instance of the page shares one provider. Templates show their own label
	 * and image; any other element falls back to the default text and gets no image.
	 */
	private static LabelProvider labelProvider = new LabelProvider() {
		@Override
		public String getText(Object element) {
			if (element instanceof TauProjectTemplate) {
				return ((TauProjectTemplate) element).getLabel();
			}
			return super.getText(element);
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof TauProjectTemplate) {
				return ((TauProjectTemplate) element).getImage();
			}
			return null;
		}
	};

	private TableViewer tableViewer;

	/**
	 * Created in createDescriptionArea and disposed, then nulled, when the scrolled text widget is
	 * disposed.
	 */
	private FormToolkit toolkit;
	private ScrolledFormText scrolledFormText;
	/**
	 * Shared with the other wizard pages; this page only writes the selected template into it.
	 */
	private TauAppData appData;

	public NewTauAppChooseTypePage(TauAppData appData) {
		super("NewTauAppChooseTypePage");
		setTitle("Templates");
		setDescription("Select one of the available templates for your new application.");
		this.appData = appData;
	}

	@Override
	public void createControl(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout());
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(top);

		SashForm sashForm = new SashForm(top, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// SashForm places children in creation order, so the table becomes the left pane and the
		// description area created next becomes the right pane.
		tableViewer = new TableViewer(sashForm, SWT.BORDER);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(labelProvider);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged(event);
			}
		});

		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				onDoubleClick(event);
			}
		});
		// Must run before setInput and setSelection below, because the selection they fire calls
		// onSelectionChanged, which writes into scrolledFormText.
		createDescriptionArea(sashForm);

		List<TauProjectTemplate> templates = TauProjectTemplateRegistry.instance().getTemplates();
		tableViewer.setInput(templates);
		// Setting the selection fires onSelectionChanged, so the description and appData already
		// reflect the first template before the user clicks anything.
		tableViewer.setSelection(new StructuredSelection(templates.get(0)));
	}

	/**
	 * Double-click finishes the whole wizard only when canFinish allows it; the shell is then
	 * closed here directly, unless finishing failed, so the user can retry.
	 */
	protected void onDoubleClick(DoubleClickEvent event) {
		if (getWizard().canFinish()) {
			if (getWizard().performFinish())
				getWizard().getContainer().getShell().close();
		}
	}

	private void createDescriptionArea(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		// Read once and reused both as the container's style and to decide below whether a border
		// must be painted by hand.
		int borderStyle = toolkit.getBorderStyle();

		Composite container = new Composite(parent, borderStyle);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		FillLayout flayout = new FillLayout();
		// The one-pixel margins leave room around the scrolled text for the border that
		// paintBordersFor may draw on the container.
		flayout.marginWidth = 1;
		flayout.marginHeight = 1;
		container.setLayout(flayout);

		scrolledFormText = new ScrolledFormText(container, SWT.H_SCROLL | SWT.V_SCROLL, false);
		// When the toolkit reports no native border style, it paints a tree-style border around
		// the scrolled text instead.
		if (borderStyle == SWT.NULL) {
			scrolledFormText.setData("FormWidgetFactory.drawBorder", "treeBorder");
			toolkit.paintBordersFor(container);
		}

		FormText formText = toolkit.createFormText(scrolledFormText, false);
		scrolledFormText.setFormText(formText);
		scrolledFormText.setExpandHorizontal(true);
		scrolledFormText.setExpandVertical(true);
		// Takes the toolkit's colours so the text area matches the forms look rather than the
		// dialog background.
		scrolledFormText.setBackground(toolkit.getColors().getBackground());
		scrolledFormText.setForeground(toolkit.getColors().getForeground());

		formText.marginWidth = 2;
		formText.marginHeight = 2;
		formText.setHyperlinkSettings(toolkit.getHyperlinkGroup());

		scrolledFormText.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The null check and reset keep the toolkit from being disposed twice.
				if (toolkit != null) {
					toolkit.dispose();
					toolkit = null;
				}
			}
		});
	}

	private void onSelectionChanged(SelectionChangedEvent event) {
		// The table only holds templates from the registry, so the first selected element is cast
		// straight to TauProjectTemplate.
		TauProjectTemplate template = (TauProjectTemplate) ((IStructuredSelection) event.getSelection())
				.getFirstElement();
		scrolledFormText.setText(template.getDescription());
		// Every selection change overwrites the template in the shared data, so the last selected
		// row is the one the wizard uses.
		appData.setProjectTemplate(template);
	}

}
