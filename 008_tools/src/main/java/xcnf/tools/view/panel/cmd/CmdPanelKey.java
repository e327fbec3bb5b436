/*
 * Fills a linked (detail) view with primary-key columns read from database metadata. The query
 * template comes from the QUERY column of the master view's selected row and is turned into a
 * Query, whose tables are found in a background worker. When several tables are found, the user
 * picks some in a modal list dialog. For each chosen table, JDBC primary keys are read and one
 * detail row per key column is inserted. Key columns that appear in the query's result metadata
 * take their alias and column name from that metadata. The two buttons differ only in whether
 * existing detail rows are deleted first, and both are enabled only while exactly one master row
 * is selected.
 */
package xcnf.tools.view.panel.cmd;

import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlTableDesc;
import xcnf.core.swing.Functions;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelKey
	extends AbstractCmdPanel
	implements	AnnotatedConfigurable<ViewContext, ConfigurableFactory>
	{

	// ============================================================
	// STATIC MEMBER VARIABLES
	// ============================================================

	private static final long serialVersionUID = 1L;

	// ============================================================
	// METHODS
	// ============================================================
	@Override
	public void init() {
		// The panel needs a master view, since the query is read from it; without one, init fails
		// at once.
		final ViewPanel masterViewPanel = getViewPanel().getMaster();
		if ( masterViewPanel == null )
			throw new IllegalStateException( "This CmdPanel is expected to be assigned to a linked View only." );

		final JButton setupKeysFromDbButton = new XJButton( "Setup Key(s) from DB" );
		// true deletes all existing key rows before adding, while the second button passes false
		// and appends.
		setupKeysFromDbButton.addActionListener( event -> updateKeys( true ) );
		add( setupKeysFromDbButton );

		final JButton addkeysFromDbButton = new XJButton( "Add Key(s) from DB" );
		addkeysFromDbButton.addActionListener( event -> updateKeys( false ) );
		add( addkeysFromDbButton );

		final JTable masterViewTable = masterViewPanel.getJTable();
		// Events fired while the selection is still changing are ignored, so the buttons are
		// updated once per finished selection change.
		masterViewTable.getSelectionModel().addListSelectionListener( event -> {
			if ( event.getValueIsAdjusting() )
				return;
			final boolean enable = masterViewTable.getSelectedRowCount() == 1;
			setupKeysFromDbButton.setEnabled( enable );
			addkeysFromDbButton.setEnabled( enable );
			} );
		}

	/**
	 * Failures from the background worker or from JDBC are reported through Global.err; other
	 * runtime exceptions propagate to the caller.
	 */
	void updateKeys( boolean zapCurrentKeys ) {
		try {
			new UpdateKeyProcessor( getViewPanel() ).updateKeys( zapCurrentKeys );
			}
		catch ( final ExecutionException | SQLException e ) {
			Global.err( getViewContext(), "Can't determine keys from DB.", e );
			}
		}

	// ============================================================
	// INNER CLASSES
	// ============================================================

	private final static class UpdateKeyProcessor {

		/**
		 * The detail view whose model receives the key rows; its master supplies the query.
		 */
		private final ViewPanel viewPanel;

		UpdateKeyProcessor( ViewPanel viewPanel ) {
			this.viewPanel = viewPanel;
			}

		public void updateKeys( boolean zapCurrentKeys ) throws ExecutionException, SQLException {
			// Clearing happens before the query is checked, so with zapCurrentKeys the old rows
			// are gone even if the method returns early below.
			if ( zapCurrentKeys )
				clearCurrentKeys( viewPanel.getViewModel() );
			final ViewPanel masterViewPanel = viewPanel.getMaster();
			// Reads the single selected master row, which matches the buttons being enabled only
			// for exactly one selected row.
			final String viewQueryTemplate = ViewModels.getValueAt( masterViewPanel.getViewModel(), JTables.selectedModelRowOf( masterViewPanel.getJTable() ), "QUERY", String.class );
			final Optional<Query> optionalQuery = new QueryBuilder( viewPanel.getViewContext() ).toQuery( viewQueryTemplate );
			// An empty Optional ends the update with no rows added.
			if ( optionalQuery.isEmpty() )
				return;
			final Query query = optionalQuery.get();
			// Get those tables for which keys are determined
			final List<SqlTableDesc> tableDescs = SwingWorkers.doInBackgroundCancellable( unused -> query.getTableDescList() );
			if ( tableDescs.isEmpty() )
				return;
			final List<DisplayableTableDesc> selectedTableDescs;
			// A single table is used directly without asking; with two or more, the user chooses.
			if ( tableDescs.size() > 1 ) {
				// More than one table to choose from => provide selection dialog.
				selectedTableDescs = SelectionDialog.openDialog(
						viewPanel.getComponent(),
						"Tabelle(n)?",
						tableDescs.stream().map( DisplayableTableDesc::new ).toArray( DisplayableTableDesc[]::new ),
						240,
						160 );
				// The dialog returns an empty list both on cancel and on OK with nothing selected,
				// and both end the update.
				if ( selectedTableDescs.isEmpty() )
					// Cancelled
					return;
				}
			else {
				selectedTableDescs = tableDescs.stream().map( DisplayableTableDesc::new ).collect( Collectors.toList() );
				}
			final DataSource dataSource = viewPanel.getViewContext().getDataSource();
			// Runs the query's no-data SQL and extracts its result-column metadata; its
			// columnNameToColumnDescMap is used by addKey to match key columns.
			final SqlMetaData sqlMetaData = new JdbcTemplate( dataSource ).query( query.noDataSelectSql(), new ToSqlMetaDataExtractor( dataSource, query ) );
			// The stream is adapted to an Iterable through a method reference so it can drive a
			// for-each loop.
			for ( final SqlTableDesc selectedTableDesc : (Iterable<SqlTableDesc>)selectedTableDescs.stream().map( DisplayableTableDesc::getTableDesc )::iterator ) {
				// Each table gets its own connection and result set, closed by try-with-resources.
				// An empty schema name becomes null, which in JDBC means the schema is not used to
				// narrow the search.
				try ( final Connection connection = viewPanel.getViewContext().getDataSource().getConnection();
						final ResultSet primaryKeys = connection.getMetaData().getPrimaryKeys( null, Strings.emptyToNull( selectedTableDesc.getSchemaName() ), selectedTableDesc.getTableName() ); )
				{
					while ( primaryKeys.next() ) {
						// Column 4 of a JDBC getPrimaryKeys result is COLUMN_NAME, and each
						// returned key column yields one new row.
						final String columnName = primaryKeys.getString( 4 );
						addKey( columnName, selectedTableDesc, sqlMetaData.columnNameToColumnDescMap );
						}
					}
				}
			}

		/**
		 * Deletes from the last row down so the indices of rows not yet deleted stay valid.
		 */
		private static void clearCurrentKeys( ViewModel keyModel ) {
			for ( int row = keyModel.getRowCount() - 1; row >= 0; --row )
				keyModel.deleteRow( row );
			}

		/**
		 * Sets TABLE_SYN and DB_COLUMN from the table first, then overwrites them if the query
		 * metadata has the column. For example, key ID of table alias t with metadata alias x
		 * gives TABLE_SYN x, COLUMN_SYN ID, and DB_COLUMN set to the metadata's column name. The
		 * lookup uses the exact name from the JDBC metadata.
		 */
		private void addKey( String columnName, SqlTableDesc tableDesc, Map<String, SqlColumnDesc> columnLabelToColumnDescMap ) {
			final ViewModel keyModel = viewPanel.getViewModel();
			final int newRow = keyModel.insertRow();
			ViewModels.setValueAt( keyModel, tableDesc.getTableAlias(), newRow, "TABLE_SYN" );
			ViewModels.setValueAt( keyModel, columnName, newRow, "DB_COLUMN" );
			final SqlColumnDesc providedColumnDesc = columnLabelToColumnDescMap.get( columnName );
			if ( providedColumnDesc != null ) {
				// Yes, it is provided => adjust values to the actual information given with the query
				ViewModels.setValueAt( keyModel, columnName, newRow, "COLUMN_SYN" );
				// the alias may mismatch with the alias used.
				ViewModels.setValueAt( keyModel, providedColumnDesc.getTableAlias(), newRow, "TABLE_SYN" );
				ViewModels.setValueAt( keyModel, providedColumnDesc.getColumnName(), newRow, "DB_COLUMN" );
				}
			else {
				// No, it is not provided => keep the table's own values
				ViewModels.setValueAt( keyModel, tableDesc.getTableAlias(), newRow, "TABLE_SYN" );
				ViewModels.setValueAt( keyModel, columnName, newRow, "DB_COLUMN" );
				}
			}
		}

	// Wraps a SqlTableDesc so that it is displayed by its table name.
	static final class DisplayableTableDesc {

		private final SqlTableDesc wrappedTableDesc;

		DisplayableTableDesc( SqlTableDesc wrappedTableDesc ) {
			this.wrappedTableDesc = wrappedTableDesc;
			}

		public final SqlTableDesc getTableDesc() { return wrappedTableDesc; }

		/**
		 * The string value of a TableDesc is the tableName.
		 */
		@Override
		public String toString() { return wrappedTableDesc.getTableName(); }

		}

	/**
	 * Document-modal list dialog, so setVisible(true) in openDialog blocks until OK or Cancel
	 * hides it.
	 */
	static final class SelectionDialog<E> extends JDialog {

		// ============================================================
		// STATIC MEMBER VARIABLES
		// ============================================================

		private final static long serialVersionUID = 1L;

		// ============================================================
		// MEMBER VARIABLES
		// ============================================================

		private final JList<E> selectionList;

		/**
		 * Starts as true, so a dialog hidden without pressing OK, for example by closing its
		 * window, counts as cancelled.
		 */
		private boolean myCancelled = true;

		// ============================================================
		// CONSTRUCTOR & INITIALIZERS
		// ============================================================

		private SelectionDialog( Window owner, E[] selectionListData, int width, int height ) {
			super( owner, Dialog.ModalityType.DOCUMENT_MODAL );
			selectionList = new JList<>( selectionListData );
			// The preferred size is set on the list itself, since it is added to the content pane
			// without a scroll pane.
			selectionList.setPreferredSize( new Dimension( width, height ) );
			build();
			}

		private void build() {
			final Container contentPane = getContentPane();
			contentPane.setLayout( new BorderLayout() );
			final JButton okButton = new XJButton( Labels.okLabel() );
			okButton.addActionListener( event -> doOk() );
			final JButton cancelButton = new XJButton( Labels.cancelLabel() );
			cancelButton.addActionListener( event -> doCancel() );

			final JPanel southPanel = new JPanel( new BorderLayout() );
			southPanel.add( JDialogs.newOkCancelOptionPane( okButton, cancelButton ), BorderLayout.EAST );

			contentPane.add( southPanel, BorderLayout.SOUTH );
			contentPane.add( selectionList, BorderLayout.CENTER );

			pack();
			}

		private void doCancel() {
			myCancelled = true;
			setVisible( false );
			}

		private void doOk() {
			myCancelled = false;
			setVisible( false );
			}

		private boolean isCancelled() { return myCancelled; }

		private List<E> getSelected() { return selectionList.getSelectedValuesList(); }

		// ============================================================
		// METHODS
		// ============================================================

		static <E> List<E> openDialog( Component parent, String title, E[] selectionListData, int width, int height ) {
			// Builds the dialog for the parent's window, centres it on the parent, and shows it.
			// Once it is hidden, the method returns the selection, or an empty list when
			// cancelled.
			final SelectionDialog<E> dialog = new SelectionDialog<>( Functions.getWindow( parent ), selectionListData, width, height );
			dialog.setTitle( title );
			Utilities.centerDialogToReference( dialog, parent );
			dialog.setVisible( true );
			final List<E> selected = dialog.isCancelled()
					? Collections.emptyList()
					: dialog.getSelected();
			// The selection is read before dispose.
			dialog.dispose();
			return selected;
			}
		}

	}
