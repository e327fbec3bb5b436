package xcnf.core.view.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The annotations of a view query. An annotation takes a line of its own, e.g.
 * <pre>
 * &#64;Parameter(status=1)
 * &#64;BeforeAction(insert into TMP_IDS select ID from T where STATUS=${status})
 * select ...
 * </pre>
 * They are no SQL, so they are removed before the query is parsed or run.
 */
public final class Annotations {

	/** A line holding only "@Name" or "@Name(value)", with its line break. */
	private static final Pattern ANNOTATION_LINE = Pattern.compile("^[ \\t]*@(\\w+)(?:\\((.*)\\))?[ \\t]*(?:\\r?\\n|$)", Pattern.MULTILINE);

	private Annotations() {
	}

	/** The annotations of the query in their order; none for null. */
	public static List<Annotation> parseAnnotationsOf(String queryTemplate) {
		List<Annotation> annotations = new ArrayList<>();
		if (queryTemplate != null) {
			Matcher line = ANNOTATION_LINE.matcher(queryTemplate);
			while (line.find()) {
				annotations.add(new Annotation(line.group(1), line.group(2)));
			}
		}
		return annotations;
	}

	/** The query without its annotation lines. */
	public static String removeAnnotationsFrom(String queryTemplate) {
		return ANNOTATION_LINE.matcher(queryTemplate).replaceAll("");
	}

}
