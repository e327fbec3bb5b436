package xcnf.core.view.datatransfer;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.ExtendedTableModelAdapter;

/**
 * Copied rows as text, HTML and, within this program, as the list of their {@link CopyBuffer}s.
 */
public class ViewTransferable extends BasicTransferable {

	/** The flavor of the copy buffers (a List of CopyBuffer). */
	public static final DataFlavor VIEW_FLAVOR = flavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List");

	private final List<CopyBuffer> copyBuffers;

	public ViewTransferable(String plainData, String htmlData, List<CopyBuffer> copyBuffers) {
		super(plainData, htmlData);
		this.copyBuffers = copyBuffers;
	}

	/** The rows of the model with the column labels as header, tagged with the view name. */
	public static ViewTransferable of(ViewModel model, int... rows) {
		int columns = model.getColumnCount();
		Object[] labels = new Object[columns];
		for (int column = 0; column < columns; column++) {
			labels[column] = model.getColumnDesc(column).getColumnLabel();
		}
		DefaultTableModel copy = new DefaultTableModel(labels, 0);
		for (int row : rows) {
			Object[] values = new Object[columns];
			for (int column = 0; column < columns; column++) {
				values[column] = model.getValueAt(row, column);
			}
			copy.addRow(values);
		}
		CopyBuffer buffer = new CopyBuffer(model.getViewDesc().getViewName(), new ExtendedTableModelAdapter(copy));
		StringBuilder plain = new StringBuilder();
		StringBuilder html = new StringBuilder("<html>\n<body>\n");
		tableToBuffer(buffer.getModel(), plain, html, true);
		html.append("</body>\n</html>");
		return new ViewTransferable(plain.toString(), html.toString(), List.of(buffer));
	}

	/** Puts the rows of the model on the system clipboard. */
	public static void copyToClipboard(ViewModel model, int... rows) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(of(model, rows), null);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] basic = super.getTransferDataFlavors();
		DataFlavor[] flavors = new DataFlavor[basic.length + 1];
		flavors[0] = VIEW_FLAVOR;
		System.arraycopy(basic, 0, flavors, 1, basic.length);
		return flavors;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		return VIEW_FLAVOR.equals(flavor) ? copyBuffers : super.getTransferData(flavor);
	}

}
