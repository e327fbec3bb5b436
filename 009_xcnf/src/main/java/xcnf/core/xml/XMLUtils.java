package xcnf.core.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Reading of XML documents that are checked against a schema, element by element with StAX and
 * JAXB.
 */
public final class XMLUtils {

	private static final Map<Class<?>, JAXBContext> JAXB_CONTEXTS = new ConcurrentHashMap<>();

	private XMLUtils() {
	}

	/**
	 * A reader of the xml document, which is first validated as a whole against the schema (xsd):
	 * a document that does not match it is refused with an XMLStreamException before any of it is
	 * read.
	 */
	public static XMLStreamReader newValidatingXmlStreamReader(InputStream xml, InputStream xsd) throws IOException, XMLStreamException {
		byte[] document = xml.readAllBytes();
		try {
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(xsd)).newValidator()
					.validate(new StreamSource(new ByteArrayInputStream(document)));
		} catch (SAXException failure) {
			throw new XMLStreamException("The document does not match the schema: " + failure.getMessage(), failure);
		}
		return XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(document));
	}

	/**
	 * Unmarshals the element the reader is on as a type. The reader is left on the element's end
	 * tag, so the caller's next() goes on with what follows it even when no whitespace separates
	 * the element from its next sibling or its parent's end tag.
	 */
	public static <T> JAXBElement<T> readJAXBeanFromStream(XMLStreamReader reader, Class<T> type) throws JAXBException {
		JAXBContext context = JAXB_CONTEXTS.get(type);
		if (context == null) {
			context = JAXBContext.newInstance(type);
			JAXB_CONTEXTS.put(type, context);
		}
		return context.createUnmarshaller().unmarshal(new ElementReader(reader), type);
	}

	/** Reads one element and stays on its end tag: JAXB's final step past it is not taken. */
	private static final class ElementReader extends StreamReaderDelegate {

		private int depth;

		ElementReader(XMLStreamReader reader) {
			super(reader);
			depth = reader.isStartElement() ? 1 : 0;
		}

		@Override
		public int next() throws XMLStreamException {
			if (depth == 0 && isEndElement()) {
				return END_ELEMENT;
			}
			int event = super.next();
			if (event == START_ELEMENT) {
				depth++;
			} else if (event == END_ELEMENT) {
				depth--;
			}
			return event;
		}

	}

}
