/*
 * Writes one view's layout rows as a changelog changeset. The constructor requires the LAYOUT
 * option. serializeChangeLogChildren queries the rows into the layouts field, then hands off to
 * the superclass. serializeView writes whatever that field holds, so it sees the queried rows only
 * while serializeChangeLogChildren is running.
 */
package xcnf.tools.view.changelog.serializer;

import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Configuration;

final class XcnfViewLayoutSerializer extends XcnfViewChangeSetSerializer {

	private final static Logger LOGGER = LoggerFactory.getLogger(XcnfViewLayoutSerializer.class);

	private List<? extends XcnfPojo> layouts;

	XcnfViewLayoutSerializer(XcnfSerializerContext serializerContext, XMLStreamWriter xmlStreamWriter) {
		super(serializerContext, xmlStreamWriter);
		// conditions
		if (!serializerContext.getOptions().contains(StandardSerializeOption.LAYOUT)) {
			// Construction fails unless the context's options include LAYOUT.
			throw new IllegalArgumentException();
		}
	}

	/* (non-Javadoc)
	 * @see xcnf.tools.view.changelog.serializer.XcnfViewChangeSetSerializer#getChangesetId(java.lang.String)
	 */
	@Override
	String getChangesetId(String targetViewName) {
		return targetViewName + '-' + StandardSerializeOption.LAYOUT;
	}

	/* (non-Javadoc)
	 * @see xcnf.tools.view.changelog.serializer.XcnfViewChangeSetSerializer#serializeChangeLogChildren(java.lang.String, java.lang.String)
	 */
	@Override
	protected void serializeChangeLogChildren(String viewName, String targetViewName) throws IOException {
		try {
			final String layoutContext = serializerContext.getLayoutContext();
			final Integer layoutProfile = serializerContext.getLayoutProfile();
			layouts = queryLayouts(viewName, layoutContext, layoutProfile);
			// Zero rows with context "*" and the profile null or equal to the default profile
			// number means the mandatory default layout is missing. The warning is logged and also
			// written as an XML comment, and no changeset children are written.
			if (layouts.isEmpty() && "*".equals(layoutContext) && (layoutProfile == null || Configuration.DEFAULT_LAYOUT_PROFILE_NR.equals(layoutProfile))) {
				final String message =
						"****** corrupted " + viewName + " layout configuration encountered! Mandatory default layout doesn't exist.";
				LOGGER.warn(message);
				xmlStreamWriter.writeComment(message);
				return;
			}
			super.serializeChangeLogChildren(viewName, targetViewName);
		} catch (XMLStreamException failure) {
			// Wraps the stream failure so the method can keep its IOException-only signature.
			throw new IOException(failure);
		} finally {
			// Clears the rows on every exit, so a later serializeView call cannot reuse a previous
			// view's layouts.
			layouts = null;
		}
	}

	@Override
	public void serializeView(String viewName, String targetViewName) throws XMLStreamException, IllegalAccessException {
		serializeLayouts(targetViewName, layouts);
	}
}
