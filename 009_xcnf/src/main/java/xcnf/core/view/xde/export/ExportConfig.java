package xcnf.core.view.xde.export;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What an XDE export writes besides a view's rows: the links (by link name) whose detail rows go
 * along, each with its own links. The name of the root config is only its label (e.g. the link
 * the exported model was reached by).
 */
public class ExportConfig {

	private final String name;
	private final List<ExportConfig> links = new ArrayList<>();

	public ExportConfig(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<ExportConfig> getLinks() {
		return Collections.unmodifiableList(links);
	}

	public ExportConfig addLinks(ExportConfig... linkConfigs) {
		links.addAll(Arrays.asList(linkConfigs));
		return this;
	}

}
