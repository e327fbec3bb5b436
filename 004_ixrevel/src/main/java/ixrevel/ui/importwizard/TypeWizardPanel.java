/*
 * Lets the user give each column of the import preview a type (standard, numeric with grouping and
 * decimal separators, or date with a pattern) and keeps those choices in the wizard's shared
 * Properties under keys "type<i>", "type<i>.N.grouping", "type<i>.N.decimal" and "type<i>.D",
 * where i is the model column index. On each update the panel wraps the shared preview model in a
 * transformer decorator once, then applies the stored types through
 * ImportWizardTableModelDecorators; going back unwraps it again. Radio buttons and
 * separator/pattern combos write the properties for every selected column and then call update.
 * Column selection changes read the stored properties back into the controls, with the column
 * selection model set disabled around these programmatic changes.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.ui.swing.DisableableListSelectionModel;
import ixrevel.ui.swing.JAutoMemoryComboBox;
import ixrevel.ui.swing.table.TableModelDecorator;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;
import org.jdesktop.swingx.JXTableHeader;

final class TypeWizardPanel extends AbstractPreviewWizardPanel {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Grouping separator choices as display name and stored value; the first entry is the default
	 * and also the fallback in groupingSeparatorComboEntryOf.
	 */
	private static final ComboEntry[] GROUPING_SEPARATORS = new ComboEntry[] {
		new ComboEntry("(Keins)", ""),
		new ComboEntry(".", "."),
		new ComboEntry(",", ","),
		new ComboEntry("Leerzeichen", " "),
		new ComboEntry("'", "'"),
	};
	
	private static final String DEFAULT_GROUPING_SEPARATOR = GROUPING_SEPARATORS[0].value;

	/**
	 * Decimal separator choices; the first entry "," is the default and the fallback in
	 * decimalSeparatorComboEntryOf.
	 */
	private static final ComboEntry[] DECIMAL_SEPARATORS = new ComboEntry[] {
		new ComboEntry(",", ","),
		new ComboEntry(".", "."),
		new ComboEntry("(Keins)", ""),
	};

	static final String DEFAULT_DECIMAL_SEPARATOR = DECIMAL_SEPARATORS[0].value;

	/**
	 * Used when a column has no ".D" property or an empty one, and listed first in DATE_PATTERNS.
	 */
	private static final String DEFAULT_DATE_PATTERN = "yyyy.MM.dd HH:mm:ss";

	/**
	 * Initial items of the date combo; further patterns only enter through the validating addItem
	 * below.
	 */
	private static final String[] DATE_PATTERNS = new String[] {
		DEFAULT_DATE_PATTERN,
		"dd.MM.yyyy, HH:mm:ss",
		"dd.MM.yyyy",
		"dd.MM.yy",
		"dd.MM.yyyy HH:mm",
		"dd.MM.yyyy HH:mm:ss",
		"dd.MM.yyyy HH:mm:ss.SSS",
		"dd.MM.yyyy HH:mm:ss.SSSZ",
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
	};
	
	/**
	 * Installed as the decorator's no-op transformer: it returns its input unchanged, and its
	 * toString gives the label "Standard".
	 */
	static final Transformer<Object, Object> PASS_THROUGH_TRANSFORMER = new Transformer<Object, Object>() {

		@Override
		public Object transform(Object input) {
			return input;
		}

		@Override
		public String toString() {
			return "Standard";
		}
		
	};


	/**
	 * Wraps the preview model produced by earlier pages; it becomes both the table's model and the
	 * shared preview model in updatePreviewTableModel and is unwrapped again in back.
	 */
	private final InfoTransformerTableModelDecorator<TableModel> transformerTableModel;

	
	DisableableListSelectionModel columnSelectionModel;

	JRadioButton optionSRadioButton;
	
	JRadioButton optionNRadioButton;
	JRadioButton optionDRadioButton;
	
	/**
	 * Hidden member of the button group; selecting it leaves none of the three visible options
	 * selected when zero or several columns are selected.
	 */
	private final JRadioButton clearRadioButton;
	
	private final JComboBox<ComboEntry> groupingSeparatorComboBox;
	private final JComboBox<ComboEntry> decimalSeparatorComboBox;
	
	private final JAutoMemoryComboBox dateFormatComboBox;
	
	public TypeWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);

		setBannerTitle("Datenformat der Spalten");
		setBannerText("Markieren Sie eine Spalte um deren Format festzulegen.");
		
		columnSelectionModel = new DisableableListSelectionModel();
		previewTable.getColumnModel().setSelectionModel(columnSelectionModel);
		
		// The header tooltip shows the wrapped model's name for the hovered column (after
		// converting view to model index); for undecorated models, or a null name, the default
		// tooltip is used.
		previewTable.setTableHeader(new JXTableHeader(previewTable.getColumnModel()) {

			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent event) {
				if (event == null)
					return null;
				final int tableColumnIndex = columnAtPoint(event.getPoint());
				if (tableColumnIndex == -1)
					return null;
				String toolTipText = null;
				JTable t = getTable();
				int columnIndex = t.convertColumnIndexToModel(tableColumnIndex);
				TableModel tm = t.getModel();
				if (tm instanceof TableModelDecorator) {
					tm = ((TableModelDecorator) tm).getTableModel();
					toolTipText = tm.getColumnName(columnIndex);
				}
				return toolTipText == null ? super.getToolTipText(event) : toolTipText;
			}
			
		});
		previewTable.getTableHeader().setReorderingAllowed(false);
		
		transformerTableModel = new InfoTransformerTableModelDecorator<TableModel>();
		transformerTableModel.setNopTransformer(PASS_THROUGH_TRANSFORMER);
		
		optionSRadioButton = new JRadioButton("Standard");
		optionNRadioButton = new JRadioButton("Numerisch:");
		optionDRadioButton = new JRadioButton("Datum:");
		clearRadioButton = new JRadioButton();
		clearRadioButton.setVisible(false);
		
		final ButtonGroup bg = new ButtonGroup();
		bg.add(optionSRadioButton);
		bg.add(optionNRadioButton);
		bg.add(optionDRadioButton);
		bg.add(clearRadioButton);
		
		// Each listener acts only while its own button is selected, because an ItemListener also
		// fires for the button being deselected; switching from numeric to date therefore stores
		// the date type once.
		ItemListener standardFormatEventProcessor = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (optionSRadioButton.isSelected()) {
					storeStandardColumnType();
					update();
				}
			}
			
		};
		
		ItemListener numberFormatEventProcessor = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (optionNRadioButton.isSelected()) {
					storeNumericColumnType();
					update();
				}
			}
			
		};
			
		ItemListener dateFormatEventProcessor = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (optionDRadioButton.isSelected()) {
					storeDateColumnType();
					update();
				}
			}
			
		};

		optionSRadioButton.addItemListener(standardFormatEventProcessor);
		
		optionNRadioButton.addItemListener(numberFormatEventProcessor);
		optionDRadioButton.addItemListener(dateFormatEventProcessor);
		

		groupingSeparatorComboBox = new JComboBox<ComboEntry>(GROUPING_SEPARATORS);
		decimalSeparatorComboBox = new JComboBox<ComboEntry>(DECIMAL_SEPARATORS);
		
		// Changing a separator re-stores the numeric type for the selected columns, but only while
		// the numeric option is selected.
		groupingSeparatorComboBox.addItemListener(numberFormatEventProcessor);
		decimalSeparatorComboBox.addItemListener(numberFormatEventProcessor);
		
		final JPanel decimalFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		decimalFormatPanel.add(new JLabel("1000er-Trennzeichen:"));
		decimalFormatPanel.add(groupingSeparatorComboBox);
		decimalFormatPanel.add(new JLabel("Dezimal-Trennzeichen:"));
		decimalFormatPanel.add(decimalSeparatorComboBox);

		
		// Non-DateFormat items are checked by building a SimpleDateFormat; an illegal pattern such
		// as "yyyy q" throws, shows an error dialog and is not added.
		dateFormatComboBox = new JAutoMemoryComboBox(DATE_PATTERNS) {

			private static final long serialVersionUID = 1L;

			@Override
			public void addItem(Object item) {
				if (item != null && !(item instanceof DateFormat)) {
					try {
						new SimpleDateFormat(item.toString());
					} catch (IllegalArgumentException exc) {
						JOptionPane.showMessageDialog(this, exc.getLocalizedMessage(), "Formatfehler", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				super.addItem(item);
			}
			
		};
		dateFormatComboBox.setMemsize(Short.MAX_VALUE);
		// As with the separators, choosing another pattern re-stores the date type only while the
		// date option is selected.
		dateFormatComboBox.addItemListener(dateFormatEventProcessor);

		final JPanel dateFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		dateFormatPanel.add(dateFormatComboBox);

		
		previewTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		previewTable.setColumnSelectionAllowed(true);
		// A plain header click selects just that column and a shift-click removes it from the
		// selection; columnAtPoint yields a view index, or -1 outside every column, which is
		// ignored.
		previewTable.getTableHeader().addMouseListener(new MouseAdapter(){
			
			@Override
		public void mouseClicked(MouseEvent e) {
								
				if (e.getSource() instanceof JTableHeader) {
					
					JTableHeader header = (JTableHeader) e.getSource();
					int col = header.columnAtPoint(e.getPoint());
					if (col == -1)
						return;
					
					if (e.isShiftDown()) {
						previewTable.getColumnModel().getSelectionModel().removeSelectionInterval(col, col);
					} else {
						previewTable.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
					}
				}
			}
		});
		// With exactly one selected column the controls show that column's stored type, looked up
		// by model index; otherwise the hidden button clears them. The finally block re-enables
		// the selection model even if restoring throws.
		columnSelectionModel.addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				try {
					int [] selected = previewTable.getSelectedColumns();
					columnSelectionModel.setDisabled(true);
					if (selected.length==1) {
						restoreColumnOptions(previewTable.convertColumnIndexToModel(selected[0]));
					} else {
						resetOptionIndicator();
					}

				} finally {
					columnSelectionModel.setDisabled(false);
				}

			}
			
		});
		
		// Three columns and five rows: option buttons in column 0, their settings in column 1, and
		// the separator and preview spanning all columns in rows 3 and 4, with the last row taking
		// the remaining height.
		final double[][] sizes = new double[][] {
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},	
				};
		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(optionSRadioButton, "0,0");
		getWizardPane().add(optionNRadioButton, "0,1");
		getWizardPane().add(decimalFormatPanel, "1,1");
		getWizardPane().add(optionDRadioButton, "0,2");
		getWizardPane().add(dateFormatPanel, "1,2,left,center");
		getWizardPane().add(createDefaultSeparator(), "0,3,2,3");
		getWizardPane().add(previewScrollPane, "0,4,2,4");
	}

	/**
	 * The model is refreshed with column selection disabled; afterwards every column lacking a
	 * type is given "S" before toggling the direct switch.
	 */
	@Override
	public void update() {
		try {
			columnSelectionModel.setDisabled(true);
			updatePreviewTableModel();
		} finally {
			columnSelectionModel.setDisabled(false);
		}
		storeOptions();
		toggleDirectSwitchToReadWizardPanel();
	}

	/**
	 * Hands the undecorated model back to the shared components so earlier pages see it without
	 * type transformers.
	 */
	@Override
	public void back() {
		TableModel wrappedTableModel = transformerTableModel.getTableModel();
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		wizardComponents.setPreviewTableModel(wrappedTableModel);
		super.back();
	}

	/**
	 * Info column names are turned off before leaving for TransformWizardPanel;
	 * updatePreviewTableModel turns them on again on return.
	 */
	public void next() {
		transformerTableModel.setInfoColumnNames(false);
		switchPanel(getWizardPanel(TransformWizardPanel.class));
	}
	
	@Override
	void updatePreviewTableModel() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		TableModel previewTableModel = wizardComponents.getPreviewTableModel();
		transformerTableModel.setInfoColumnNames(true);
		// Wraps only when the shared model is not already this decorator, so returning to the page
		// never stacks a decorator on itself.
		if (previewTableModel != transformerTableModel) {
			transformerTableModel.setTableModel(previewTableModel);
			previewTable.setModel(transformerTableModel);
			wizardComponents.setPreviewTableModel(transformerTableModel);				
		}
		loadOptions();
	}

	/**
	 * Applies the stored types to the decorator, then removes type keys beyond the current column
	 * count.
	 */
	private void loadOptions() {
		Properties properties = getImportWizardComponents().getProperties();
		ImportWizardTableModelDecorators.typeTransformTableModel(transformerTableModel, properties);
		// drop type properties of columns that no longer exist
		String key;
		// Starts at the current column count and stops at the first missing key: with 3 columns
		// and keys type3 and type4 stored, both are removed. Only the plain "type<i>" keys are
		// removed, not their ".N" or ".D" sub-keys.
		for (int columnIndex=transformerTableModel.getColumnCount(); null != properties.getProperty(key="type"+columnIndex); ++columnIndex) {
			properties.remove(key);
		}
	}

	/**
	 * Existing types are kept; only columns without a "type<i>" key get "S".
	 */
	private void storeOptions() {
		Properties properties = getImportWizardComponents().getProperties();
		for (int columnIndex = 0, columnCount=transformerTableModel.getColumnCount(); columnIndex < columnCount; columnIndex++) {
			String key = "type" + columnIndex;
			if (properties.getProperty(key) == null) {
				properties.setProperty(key, "S");
			}
		}
	}

	/**
	 * Property keys use model indices, so each selected view column is converted before storing.
	 */
	void storeStandardColumnType() {
		int [] selected = previewTable.getSelectedColumns();
		for(int element: selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);
			storeStandardColumnType(columnIndex);
		}
	}

	void storeStandardColumnType(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		props.setProperty("type" + columnIndex, "S");
	}
	
	void storeNumericColumnType() {
		int [] selected = previewTable.getSelectedColumns();
		for(int element: selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);
			storeNumericColumnType(columnIndex);
		}
	}
	
	void storeNumericColumnType(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		props.setProperty("type" + columnIndex, "N");
		
		ComboEntry groupingSeparator = (ComboEntry)groupingSeparatorComboBox.getSelectedItem();
		// Every entry defined above has a non-null value, so both keys are written for them;
		// "(Keins)" stores an empty string.
		if (groupingSeparator.value != null) {
			final String groupingSeparatorKey = "type" + columnIndex + ".N.grouping";
			props.setProperty(groupingSeparatorKey, groupingSeparator.value);
		}
		ComboEntry decimalSeparator = (ComboEntry)decimalSeparatorComboBox.getSelectedItem();
		if (decimalSeparator.value != null) {
			final String decimalSeparatorKey = "type" + columnIndex + ".N.decimal";
			props.setProperty(decimalSeparatorKey, decimalSeparator.value);
		}

	}

	void storeDateColumnType() {
		int [] selected = previewTable.getSelectedColumns();
		for(int element: selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);
			storeDateColumnType(columnIndex);
		}
	}

	void storeDateColumnType(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		Object pattern = dateFormatComboBox.getSelectedItem();
		// Without a selected pattern nothing is stored, so the column keeps its previous type.
		if (pattern != null) {
			props.setProperty("type" + columnIndex, "D");
			props.setProperty("type" + columnIndex + ".D", pattern.toString());
		}
	}

	/**
	 * Any type other than "D" or "N", including a missing one, shows as standard. The combos are
	 * set before the radio button.
	 */
	void restoreColumnOptions(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		String type = props.getProperty("type" + columnIndex);
		if ("D".equals(type)) {
			String pattern = readDatePattern(props, columnIndex);
			dateFormatComboBox.setSelectedItem(pattern);
			optionDRadioButton.setSelected(true);
		} else if ("N".equals(type)) {
			String groupingSeparator = readGroupingSeparator(props, columnIndex);
			String decimalSeparator = readDecimalSeparator(props, columnIndex);
			groupingSeparatorComboBox.setSelectedItem(groupingSeparatorComboEntryOf(groupingSeparator));
			decimalSeparatorComboBox.setSelectedItem(decimalSeparatorComboEntryOf(decimalSeparator));
			optionNRadioButton.setSelected(true);
		} else {
			optionSRadioButton.setSelected(true);
		}
	}

	void resetOptionIndicator() {
		clearRadioButton.setSelected(true);
	}

	/**
	 * Missing or empty patterns read as DEFAULT_DATE_PATTERN.
	 */
	static String readDatePattern(Properties props, int columnIndex) {
		String pattern = props.getProperty("type" + columnIndex + ".D");
		if (pattern == null || pattern.length() == 0)
			pattern = DEFAULT_DATE_PATTERN;
		return pattern;
	}

	/**
	 * Missing or empty values read as the first entry's value, so a stored "(Keins)" reads back
	 * unchanged.
	 */
	static String readGroupingSeparator(Properties props, int columnIndex) {
		String groupingSeparator = props.getProperty("type" + columnIndex + ".N.grouping");
		if (groupingSeparator == null || groupingSeparator.length() == 0)
			groupingSeparator = DEFAULT_GROUPING_SEPARATOR;
		return groupingSeparator;
	}

	/**
	 * No default applied here: a missing key returns null, which decimalSeparatorComboEntryOf maps
	 * to its first entry ",".
	 */
	static String readDecimalSeparator(Properties props, int columnIndex) {
		return props.getProperty("type" + columnIndex + ".N.decimal");
	}

	/**
	 * Linear search by value; an unmatched value, including null, yields the first entry.
	 */
	static ComboEntry groupingSeparatorComboEntryOf(String groupingSeparator) {
		for (ComboEntry entry: GROUPING_SEPARATORS) {
			if (entry.value.equals(groupingSeparator)) {
				return entry;
			}
		}
		return GROUPING_SEPARATORS[0];
	}
	
	/**
	 * Same lookup for decimal separators; e.g. a stored "" matches "(Keins)", while null falls
	 * back to ",".
	 */
	static ComboEntry decimalSeparatorComboEntryOf(String decimalSeparator) {
		for (ComboEntry entry: DECIMAL_SEPARATORS) {
			if (entry.value.equals(decimalSeparator)) {
				return entry;
			}
		}
		return DECIMAL_SEPARATORS[0];
	}
	

	/**
	 * Combo item pairing a display name, returned by toString, with the value written to the
	 * properties.
	 */
	static class ComboEntry {
		
		String name;
		String value;
		
		ComboEntry(String name, String value) {
			this.name = name;
			this.value = value;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
}
