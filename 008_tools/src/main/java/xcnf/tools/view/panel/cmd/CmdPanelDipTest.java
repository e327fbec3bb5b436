/*
 * Adds a "Test" action that runs each selected table row's expression through two parsing paths
 * and records how each one turns out. The first path is a Stream-based parse followed by
 * DipParser.parseSwitch, and the second is DipParser.parseExpr. Each parsed node is evaluated
 * twice, and "type: value" strings go into the OLD_/NEW_ result columns. A success flag is TRUE
 * only when every stored result equals EXPECTED_RES. Column indices are looked up by name on the
 * first run and cached in fields. Consecutive selected rows with the same EXPR_NR reuse the nodes
 * already parsed, so row order matters.
 */
package xcnf.tools.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.parser.Stream;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.xdip.XcnfParams;

/**
 * Marked for removal.
 */
@Deprecated(forRemoval=true)
public class CmdPanelDipTest
	extends AbstractCmdPanel
	implements AnnotatedConfigurable<ViewContext, ConfigurableFactory>
	{
	
	// ============================================================
	// STATIC MEMBER VARIABLES
	// ============================================================
	
	private final static long serialVersionUID = 1L;
	
	private final static  Logger logger = LoggerFactory.getLogger( CmdPanelDipTest.class );

	// ============================================================
	// MEMBER VARIABLES
	// ============================================================
	
	private int exprNrIndex = -1;
	/**
	 * Model column indices, filled once by getIndizes and used for every later test run.
	 */
	private int exprIndex;
	private int expectedResIndex;
	private int oldRes1Index;
	private int oldRes2Index;	
	private int newRes1Index;
	private int newRes2Index;
	private int oldSuccessIndex;
	private int newSuccessIndex;
	
	// ============================================================
	// CONSTRUCTOR & INITIALIZERS
	// ============================================================
	
	public CmdPanelDipTest() {
		}
	
	@Override
	public void init() {
		setLayout( new BorderLayout() );
		final JPanel buttonPanel = new JPanel();
		final Action test = new AbstractAction( "Test" ) {
			private final static long serialVersionUID = 1L;
			@Override
			public void actionPerformed( ActionEvent e ) {
				doTest();
				}
			};
		// Registers the action with the view panel's action handler as well as with the button
		// below.
		getViewPanel().getActionHandler().add( test, 64 );
		final JButton testButton = new XJButton();
		testButton.setAction( test );
		buttonPanel.add( testButton );
		add( buttonPanel, BorderLayout.CENTER );		
		}
	
	// ============================================================
	// METHODS
	// ============================================================
	
	private void doTest() {
		// Indices are looked up only once per panel, so columns added to or moved in the model
		// later are not picked up.
		if ( exprNrIndex == -1 )
			getIndizes();
		final ViewModel vm = getViewPanel().getViewModel();
		// One params object is shared by all rows; setRow and setColumn point it at the current
		// row's EXPR cell before any parse or evaluation.
		XcnfParams params = new XcnfParams(vm);
		IDipNode oldNode = null, newNode = null;
		long lastExprNr = -1;
		for ( int row : JTables.selectedModelRowsOf( getViewPanel().getJTable() ) ) {
			params.setRow(row);
			params.setColumn(exprIndex);
			Long exprNr = (Long)vm.getValueAt( row, exprNrIndex );
			// Cached nodes are dropped whenever EXPR_NR changes. For selected rows with numbers 5,
			// 5, 6 each parser runs twice, while for 5, 6, 5 it runs three times.
			if ( lastExprNr != exprNr ) {
				oldNode = null;
				newNode = null;
				}
			lastExprNr = exprNr;
			String expectedResult = (String)vm.getValueAt( row, expectedResIndex );
			String expr = (String)vm.getValueAt( row, exprIndex );
			String result;
			try {
				// The flag starts TRUE and is cleared by any mismatch, so it stays TRUE only if
				// both evaluations match the expected text.
				vm.setValueAt( Boolean.TRUE, row, oldSuccessIndex );
				if ( oldNode == null )
					oldNode = parseExprOld( expr, params );
				// The same node is evaluated twice, so a result that changes between evaluations
				// shows up as a difference between RES1 and RES2.
				IDipValue value = oldNode.evaluate( params );
				result = getDipTypeString( value ) + ": " + value.getValue();
				vm.setValueAt( result, row, oldRes1Index );
				if ( !Objects.equals( expectedResult, result ) )
					vm.setValueAt( Boolean.FALSE, row, oldSuccessIndex );
				// 2nd evaluation!
				value = oldNode.evaluate( params );
				result = getDipTypeString( value ) + ": " + value.getValue();
				vm.setValueAt( result, row, oldRes2Index );
				if ( !Objects.equals( expectedResult, result ) )
					vm.setValueAt( Boolean.FALSE, row, oldSuccessIndex );
				}
			catch ( Exception exc ) {
				Loggers.logHandledThrowable( logger, exc );						
				// On failure the exception message becomes the result, so a row whose expected
				// result is that message still counts as a success.
				result = exc.getMessage();
				vm.setValueAt( exc.getMessage(), row, oldRes1Index );
				vm.setValueAt( exc.getMessage(), row, oldRes2Index );
				if ( !Objects.equals( expectedResult, result ) )
					vm.setValueAt( Boolean.FALSE, row, oldSuccessIndex );
				}
			// The new-parser pass runs independently, so a failure in the old pass does not skip
			// it.
			try {
				vm.setValueAt( Boolean.TRUE, row, newSuccessIndex );
				if ( newNode == null )
					newNode = DipParser.parseExpr( expr, params );
				IDipValue value = newNode.evaluate( params );
				result = getDipTypeString( value ) + ": " + value.getValue();
				vm.setValueAt( result, row, newRes1Index );
				if ( !Objects.equals( expectedResult, result ) )
					vm.setValueAt( Boolean.FALSE, row, newSuccessIndex );
				// 2nd evaluation!
				value = newNode.evaluate( params );
				result = getDipTypeString( value ) + ": " + value.getValue();
				vm.setValueAt( result, row, newRes2Index );
				if ( !Objects.equals( expectedResult, result ) )
					vm.setValueAt( Boolean.FALSE, row, newSuccessIndex );
				}	
			catch ( Exception exc ) {
				Loggers.logHandledThrowable( logger, exc );										
				result = exc.getMessage();
				vm.setValueAt( result, row, newRes1Index );
				vm.setValueAt( result, row, newRes2Index );
				if ( !Objects.equals( expectedResult, result ) )
					vm.setValueAt( Boolean.FALSE, row, newSuccessIndex );
				}
			}		
		}
	
	private void getIndizes() {
		final ViewModel vm = getViewPanel().getViewModel();
		exprNrIndex = vm.findColumn( "EXPR_NR" );
		exprIndex = vm.findColumn( "EXPR" );
		expectedResIndex = vm.findColumn( "EXPECTED_RES" );
		oldRes1Index = vm.findColumn( "OLD_RES1" );
		oldRes2Index = vm.findColumn( "OLD_RES2" );
		newRes1Index = vm.findColumn( "NEW_RES1" );
		newRes2Index = vm.findColumn( "NEW_RES2" );
		newSuccessIndex = vm.findColumn( "NEW_SUCCESS" );
		oldSuccessIndex = vm.findColumn( "OLD_SUCCESS" );
		}
	
	/**
	 * Wraps the expression in a Stream named "dip", parses it, and hands the stream to
	 * parseSwitch; any DipException goes up to doTest's catch.
	 */
	private static IDipNode parseExprOld( String expr, IParams params ) throws DipException {
		Stream stream = new Stream( "dip" );
		stream.parse( expr );
		return DipParser.parseSwitch( stream, params );
		}
	
	/**
	 * Maps a value's type code to a display name; codes with no branch give "unknown". For
	 * example, a STRING value abc is written in doTest as "String: abc".
	 */
	private static String getDipTypeString( IDipValue value ) {
		String valueType = null;
		switch ( value.getType() ) {
			case IDipValue.NULL: valueType = "null"; break;
			case IDipValue.DATE: valueType = "Date"; break;
			case IDipValue.BOOLEAN: valueType =  "Boolean"; break;
			case IDipValue.INTEGER: valueType =  "Integer"; break;
			case IDipValue.LONG: valueType = "Long"; break;
			case IDipValue.DOUBLE: valueType = "Double"; break;
			case IDipValue.STRING: valueType = "String"; break;
			case 10: valueType = "Struct"; break;
			case 11: valueType = "Array"; break;
			case 100: valueType = "none"; break;
			default:
				valueType = "unknown";
				break;
			}
		return valueType;
		}
	
	}
