/*
 * Command panel for a list view of keylists. It has an Open button that opens a view frame named
 * by the VIEW_NAME of the selected row, and a button that reloads the XCNF_SL_COLUMN keylist
 * through KeylistManager. The panel listens to its own table's selection and enables Open only
 * while exactly one row is selected and its VIEW_NAME is not null.
 */
package xcnf.tools.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelKeyList
	extends AbstractCmdPanel
	implements	ListSelectionListener,
				AnnotatedConfigurable<ViewContext, ConfigurableFactory>
	{

	// ============================================================
	// STATIC MEMBER VARIABLES
	// ============================================================

	private final static long serialVersionUID = 1L;

	// ============================================================
	// MEMBER VARIABLES
	// ============================================================

	private JButton openButton;

	// ============================================================
	// CONSTRUCTOR & INITIALIZERS
	// ============================================================

	public CmdPanelKeyList() {
		super( new BorderLayout() );
		}

	@Override
	public void init() {
		final JPanel buttonPanel = new JPanel();

		openButton = new XJButton( "Open" );
		openButton.addActionListener( event -> openView() );
		final JButton refreshButton = new XJButton( "Columns-Schlüsselliste aktualisieren" );
		refreshButton.addActionListener( event -> refreshColumnsKeylist() );
		add( buttonPanel, BorderLayout.EAST );
		final JPanel leftPanel = new JPanel();
		leftPanel.add( openButton );
		leftPanel.add( refreshButton );
		add( leftPanel, BorderLayout.WEST );

		// The panel is its own selection listener, so valueChanged keeps openButton's enabled
		// state in step with the table.
		getViewPanel().getJTable().getSelectionModel().addListSelectionListener( this );
		}

	// ============================================================
	// METHODS
	// ============================================================

	@Override
	public void valueChanged( ListSelectionEvent event ) {
		if ( event.getValueIsAdjusting() )
			return;
		boolean enabled = false;
		// With zero or several selected rows, or a null VIEW_NAME, the Open button is disabled.
		if ( getViewPanel().getJTable().getSelectedRowCount() == 1 ) {
			final ViewModel vm = getViewPanel().getViewModel();
			final Object val = ViewModels.getValueAt( vm, JTables.selectedModelRowOf( getViewPanel().getJTable() ), "VIEW_NAME" );
			if ( val != null )
				enabled = true;
			}
		openButton.setEnabled( enabled );
		}

	private void openView() {
		final ViewPanel viewPanel = getViewPanel();
		// Returns quietly when nothing is selected, independent of the button state.
		if ( viewPanel.getJTable().getSelectedRowCount() == 0 )
			return;
		final int row = JTables.selectedModelRowOf( viewPanel.getJTable() );
		final String viewName = ViewModels.getValueAt( viewPanel.getViewModel(), row, "VIEW_NAME", String.class );
		// The frame is generated from the view name alone, using this panel's view context, and
		// shown right away.
		final ViewFrame viewFrame = ViewFrameGenerator.generator( getViewContext() )
			.viewName( viewName )
			.generateViewFrame();

		viewFrame.setVisible( true );
		}

	private void refreshColumnsKeylist() {
		// Reloads only the keylist named XCNF_SL_COLUMN; the table's rows are not touched.
		getViewPanel().getViewContext()
			.getInstance( KeylistManager.class )
			.reloadKeylist( "XCNF_SL_COLUMN" );
		}

	}
