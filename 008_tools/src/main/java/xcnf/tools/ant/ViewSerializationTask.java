/*
 * Ant task that writes the selected views as sources into a directory using XcnfSerializer and
 * reports progress through AntProgressTracker. The view names come from the inherited filtering
 * query. The anyprofile flag only chooses between two fixed option arrays.
 */
package xcnf.tools.ant;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import xcnf.tools.view.changelog.serializer.IncludeSerializeOption;
import xcnf.tools.view.changelog.serializer.LayoutSerializeOption;
import xcnf.tools.view.changelog.serializer.ParameterSerializeOption;
import xcnf.tools.view.changelog.serializer.SerializeOption;
import xcnf.tools.view.changelog.serializer.StandardSerializeOption;
import xcnf.tools.view.changelog.serializer.XcnfSerializer;

public final class ViewSerializationTask extends AbstractViewProcessingTask {

	private static final SerializeOption[] ANT_DEFAULT_SERIALIZATION_OPTIONS = {
		StandardSerializeOption.VIEW,
		StandardSerializeOption.LAYOUT,
		StandardSerializeOption.PARAMETER,
		StandardSerializeOption.PIVOT,
		IncludeSerializeOption.LIST
	};
	/**
	 * Built once in the static block from the default options followed by
	 * LayoutSerializeOption.ANY and ParameterSerializeOption.ANY, which gives 5 + 2 = 7 entries
	 * with the defaults first.
	 */
	private static final SerializeOption[] ANT_ANYPROFILE_SERIALIZATION_OPTIONS;
	static {
		SerializeOption[] additionalOptions = new SerializeOption[] {
			LayoutSerializeOption.ANY,
			ParameterSerializeOption.ANY
		};
		ANT_ANYPROFILE_SERIALIZATION_OPTIONS = Arrays.copyOf(
				ANT_DEFAULT_SERIALIZATION_OPTIONS,
				ANT_DEFAULT_SERIALIZATION_OPTIONS.length + additionalOptions.length
		);
		System.arraycopy(
				additionalOptions,
				0,
				ANT_ANYPROFILE_SERIALIZATION_OPTIONS,
				ANT_DEFAULT_SERIALIZATION_OPTIONS.length,
				additionalOptions.length
		);
	}

	private boolean anyprofile;
	/**
	 * Stays null if no directory attribute is given, and then Path.of fails when the task runs.
	 */
	private String directory;

	/**
	 * When true, serialization uses the extended option array with the two ANY options appended.
	 */
	public final void setAnyprofile(boolean anyprofile) {
		this.anyprofile = anyprofile;
	}

	/**
	 * Sets the target directory in which view sources should be written.
	 *
	 * @param directory
	 *            the target directory.
	 */
	public final void setDirectory(String directory) {
		this.directory = Objects.requireNonNull(directory, "Directory must not be null!");
	}

	@Override
	protected void executeInViewContext(List<String> viewNamesToExport) throws Exception {
		XcnfSerializer serializer = new XcnfSerializer(viewContext, Path.of(directory), new AntProgressTracker());
		serializer.serialize(viewNamesToExport, (anyprofile) ? ANT_ANYPROFILE_SERIALIZATION_OPTIONS : ANT_DEFAULT_SERIALIZATION_OPTIONS);
	}

}
