/*
 * Collects user properties under the XCNFProperties keys. Each setter overwrites any earlier value
 * for its key. A null value is stored here, but XCNFProperties drops it later.
 */
package xcnf.core.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the user properties a view context starts with; they become the context's initial
 * {@link XCNFProperties}.
 */
public final class XCNFUserPropertyBuilder {

	private final Map<String, Object> properties = new HashMap<>();

	private XCNFUserPropertyBuilder() {
	}

	public static XCNFUserPropertyBuilder builder() {
		return new XCNFUserPropertyBuilder();
	}

	public XCNFUserPropertyBuilder application(String application) {
		properties.put(XCNFProperties.APPLICATION, application);
		return this;
	}

	public XCNFUserPropertyBuilder accessProfile(String accessProfile) {
		properties.put(XCNFProperties.ACCESS_PROFILE, accessProfile);
		return this;
	}

	public XCNFUserPropertyBuilder dienststelle(String dienststelle) {
		properties.put(XCNFProperties.DIENSTSTELLE, dienststelle);
		return this;
	}

	public Map<String, Object> build() {
		// Returns a copy, so later setter calls on the builder don't change maps already built.
		return new HashMap<>(properties);
	}

}
