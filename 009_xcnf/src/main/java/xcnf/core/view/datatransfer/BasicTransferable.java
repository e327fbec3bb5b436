package xcnf.core.view.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Objects;

import javax.swing.table.TableModel;

/**
 * Copied table data as plain text (cells separated by tabs, rows by line feeds) and as HTML.
 */
public class BasicTransferable implements Transferable {

	private static final DataFlavor HTML_FLAVOR = flavor("text/html;class=java.lang.String");
	private static final DataFlavor PLAIN_FLAVOR = flavor("text/plain;class=java.lang.String");

	private final String plainData;
	private final String htmlData;

	public BasicTransferable(String plainData, String htmlData) {
		this.plainData = plainData;
		this.htmlData = htmlData;
	}

	static DataFlavor flavor(String mimeType) {
		try {
			return new DataFlavor(mimeType);
		} catch (ClassNotFoundException impossible) {
			throw new IllegalStateException(impossible);
		}
	}

	/**
	 * Appends the rows of the model to both buffers: to plain one line per row, cells separated by
	 * tabs; to html a table. With header the column names come first.
	 */
	public static void tableToBuffer(TableModel model, StringBuilder plain, StringBuilder html, boolean header) {
		html.append("<table border=\"1\">\n");
		if (header) {
			html.append("<tr>");
			for (int column = 0; column < model.getColumnCount(); column++) {
				String name = model.getColumnName(column);
				plain.append(column > 0 ? "\t" : "").append(plainText(name));
				html.append("<th>").append(htmlText(name)).append("</th>");
			}
			plain.append('\n');
			html.append("</tr>\n");
		}
		for (int row = 0; row < model.getRowCount(); row++) {
			html.append("<tr>");
			for (int column = 0; column < model.getColumnCount(); column++) {
				String text = Objects.toString(model.getValueAt(row, column), "");
				plain.append(column > 0 ? "\t" : "").append(plainText(text));
				html.append("<td>").append(htmlText(text)).append("</td>");
			}
			plain.append('\n');
			html.append("</tr>\n");
		}
		html.append("</table>\n");
	}

	/** Tabs and line breaks in a cell would split it: they become blanks. */
	private static String plainText(String text) {
		return text.replaceAll("[\t\r\n]", " ");
	}

	private static String htmlText(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { HTML_FLAVOR, PLAIN_FLAVOR, DataFlavor.stringFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor supported : getTransferDataFlavors()) {
			if (supported.equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (HTML_FLAVOR.equals(flavor)) {
			return htmlData;
		}
		if (PLAIN_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor)) {
			return plainData;
		}
		throw new UnsupportedFlavorException(flavor);
	}

}
