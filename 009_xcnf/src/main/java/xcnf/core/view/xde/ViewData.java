package xcnf.core.view.xde;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The rows of one view in XDE (XCNF data exchange), with the rows of its linked details. A view's
 * data is the file {@code <VIEW_NAME>.xml}:
 *
 * <pre>
 * &lt;xde view="V" created="2024-05-01T10:00:00Z" version="11.2.0"&gt;   (metadata as attributes)
 * &lt;column name="NR" type="Long"/&gt; ...                          (String, Integer, Long, Double, BigDecimal, Boolean, Date)
 * &lt;row&gt;&lt;v&gt;1&lt;/v&gt;&lt;null/&gt;...&lt;/row&gt; ...                         (one value per column; a Date as Timestamp text)
 * &lt;link name="L" view="D"&gt; columns, rows and links of the detail reached by link L &lt;/link&gt;
 * &lt;/xde&gt;
 * </pre>
 */
public final class ViewData {

	/** The file extension of a view's data. */
	public static final String EXTENSION = ".xml";

	private static final Map<String, Function<String, Object>> PARSERS = Map.of("String", text -> text, "Integer", Integer::valueOf,
			"Long", Long::valueOf, "Double", Double::valueOf, "BigDecimal", BigDecimal::new, "Boolean", Boolean::valueOf,
			"Date", Timestamp::valueOf);

	private final String viewName;
	private final String linkName;
	private final Map<String, String> metadata = new LinkedHashMap<>();
	private final List<String> columnNames = new ArrayList<>();
	private final List<String> columnTypes = new ArrayList<>();
	private final List<Object[]> rows = new ArrayList<>();
	private final List<ViewData> links = new ArrayList<>();

	/** The data of the view; linkName is the link a detail's data is reached by, null for the file's view. */
	public ViewData(String viewName, String linkName) {
		this.viewName = viewName;
		this.linkName = linkName;
	}

	public String getViewName() {
		return viewName;
	}

	public String getLinkName() {
		return linkName;
	}

	/** The file's metadata (e.g. "created", "version": the writing program's implementation.version), changeable. */
	public Map<String, String> getMetadata() {
		return metadata;
	}

	public List<String> getColumnNames() {
		return Collections.unmodifiableList(columnNames);
	}

	/** The rows, each with one value per column of {@link #getColumnNames()}. */
	public List<Object[]> getRows() {
		return Collections.unmodifiableList(rows);
	}

	public List<ViewData> getLinks() {
		return Collections.unmodifiableList(links);
	}

	/** The value of the named column in the row; IllegalArgumentException when there is no such column. */
	public Object getValue(int row, String column) {
		int index = columnNames.indexOf(column);
		if (index < 0) {
			throw new IllegalArgumentException("no column " + column + " in the data of view " + viewName);
		}
		return rows.get(row)[index];
	}

	/** Adds a column whose values are of the type (another type than those of the format as String). */
	public void addColumn(String name, Class<?> type) {
		columnNames.add(name);
		columnTypes.add(Date.class.isAssignableFrom(type) ? "Date" : PARSERS.containsKey(type.getSimpleName()) ? type.getSimpleName() : "String");
	}

	public void addRow(Object[] values) {
		rows.add(values.clone());
	}

	public void addLink(ViewData link) {
		links.add(link);
	}

	/** Writes the data as the file (replacing it). */
	public void write(Path file) throws IOException {
		try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			XMLStreamWriter xml = XMLOutputFactory.newFactory().createXMLStreamWriter(writer);
			xml.writeStartDocument("UTF-8", "1.0");
			write(xml, "xde");
			xml.writeEndDocument();
			xml.close();
		} catch (XMLStreamException failure) {
			throw new IOException("can't write " + file + ": " + failure.getMessage(), failure);
		}
	}

	private void write(XMLStreamWriter xml, String element) throws XMLStreamException {
		xml.writeCharacters("\n");
		xml.writeStartElement(element);
		if (linkName != null) {
			xml.writeAttribute("name", linkName);
		}
		xml.writeAttribute("view", viewName);
		for (Map.Entry<String, String> entry : metadata.entrySet()) {
			xml.writeAttribute(entry.getKey(), entry.getValue());
		}
		for (int column = 0; column < columnNames.size(); column++) {
			xml.writeCharacters("\n");
			xml.writeEmptyElement("column");
			xml.writeAttribute("name", columnNames.get(column));
			xml.writeAttribute("type", columnTypes.get(column));
		}
		for (Object[] row : rows) {
			xml.writeCharacters("\n");
			xml.writeStartElement("row");
			for (Object value : row) {
				if (value == null) {
					xml.writeEmptyElement("null");
				} else {
					xml.writeStartElement("v");
					xml.writeCharacters(value instanceof Date ? new Timestamp(((Date) value).getTime()).toString() : value.toString());
					xml.writeEndElement();
				}
			}
			xml.writeEndElement();
		}
		for (ViewData link : links) {
			link.write(xml, "link");
		}
		xml.writeCharacters("\n");
		xml.writeEndElement();
	}

	/** Reads the data of a file written by {@link #write}; an IOException when it is no such file. */
	public static ViewData read(Path file) throws IOException {
		Element root;
		try (InputStream in = Files.newInputStream(file)) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (ParserConfigurationException | SAXException failure) {
			throw new IOException(file + " is no XDE file: " + failure.getMessage(), failure);
		}
		if (!"xde".equals(root.getTagName())) {
			throw new IOException(file + " is no XDE file");
		}
		try {
			return read(root);
		} catch (RuntimeException failure) {
			throw new IOException(file + ": " + failure.getMessage(), failure);
		}
	}

	private static ViewData read(Element element) {
		boolean root = "xde".equals(element.getTagName());
		ViewData data = new ViewData(element.getAttribute("view"), root ? null : element.getAttribute("name"));
		for (int i = 0; root && i < element.getAttributes().getLength(); i++) {
			Node attribute = element.getAttributes().item(i);
			if (!"view".equals(attribute.getNodeName())) {
				data.metadata.put(attribute.getNodeName(), attribute.getNodeValue());
			}
		}
		for (Element child : children(element)) {
			switch (child.getTagName()) {
			case "column":
				data.columnNames.add(child.getAttribute("name"));
				data.columnTypes.add(child.getAttribute("type"));
				break;
			case "row":
				data.rows.add(data.valuesOf(child));
				break;
			case "link":
				data.links.add(read(child));
				break;
			default:
				throw new IllegalArgumentException("unknown element " + child.getTagName());
			}
		}
		return data;
	}

	private Object[] valuesOf(Element row) {
		List<Element> elements = children(row);
		if (elements.size() != columnNames.size()) {
			throw new IllegalArgumentException("a row of view " + viewName + " has " + elements.size() + " values for " + columnNames.size() + " columns");
		}
		Object[] values = new Object[elements.size()];
		for (int column = 0; column < values.length; column++) {
			if (!"null".equals(elements.get(column).getTagName())) {
				values[column] = PARSERS.getOrDefault(columnTypes.get(column), text -> text).apply(elements.get(column).getTextContent());
			}
		}
		return values;
	}

	private static List<Element> children(Element element) {
		List<Element> children = new ArrayList<>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

}
