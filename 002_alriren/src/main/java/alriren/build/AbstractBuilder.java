/*
 * Collects named string properties for a builder of an ApplicationModel and expands ${name}
 * references in values read from the visited model. Construction fills the table from a resource
 * bundle named after the model's class, then adds JVM system properties only for names the bundle
 * did not set. Visiting a property entry trims and expands both its name and value against the
 * table as it stands, so an entry can refer to properties defined earlier in the visit but not to
 * later ones. Expansion splits a string into literal fragments and references, then rebuilds it,
 * leaving unknown references as written.
 */
package alriren.build;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import alriren.app.ApplicationModel;

public abstract class AbstractBuilder extends AbstractVisitor implements Builder {
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractBuilder.class);



    private final ApplicationModel base;
    /**
     * Effective lookup table for getProperty and expansion; holds every user value plus system
     * values for names that have no user value.
     */
    private final Properties properties = new Properties();
    /**
     * Names set as user properties; setProperty consults it so a system value cannot replace one
     * of these.
     */
    private final Properties userProperties = new Properties();

    protected AbstractBuilder(ApplicationModel base) {
        // Must be assigned before setUserProperties, which derives the bundle name from this
        // model's class.
        this.base = base;
        // User properties go in first so that setSystemProperties then skips their names, giving
        // user values precedence.
        setUserProperties();
        setSystemProperties();
    }

    public final ApplicationModel getBase() {
        return base;
    }

    @Override
    public Object visit(VisitableProperty visitable, Object data) throws Exception {
        // Name and value are both trimmed and expanded; a blank or absent one becomes null and the
        // entry is skipped without error.
        String name = ensure(visitable.getName());
        String value;

        if (null != name && null != (value = ensure(visitable.getValue()))) {
            setUserProperty(name, value);
        }
        return null;
    }

    @Override
    public Object visit(VisitableModel visitable, Object data) throws Exception {
        return null;
    }

    @Override
    public Object visit(VisitableConstraints visitable, Object data) throws Exception {
        Object result = null;

        if (null != visitable) {
            BorderType border = visitable.getBorder();
            if (null != border) {
                // The border is dispatched as a VisitableBorder and its result returned;
                // constraints without a border give null.
                result = visit((VisitableBorder) border, data);
            }
        }
        return result;
    }

    @Override
    public String getProperty(String name) {
        // A null name yields null plus a warning rather than an exception.
        String property = null == name ? null : (String) properties.get(name);

        if (null == property) {
            LOGGER.warn("Missing property '{}' - ignored.", name);
        }
        return property;
    }

    public String ensure(String val) throws BuildException {
        if (val == null) {
            return null;
        }
        String trimmedVal = val.trim();
        // Blank input maps to null so callers can treat it as absent, e.g. "  " gives null while "
        // ${a} " is trimmed and expands "${a}".
        if (trimmedVal.isEmpty()) {
            return null;
        }
        return expandProperty(trimmedVal);
    }

    void setProperty(String name, String value) {
        // Only fills names not already taken by a user property.
        if (null == userProperties.get(name)) {
            properties.put(name, value);
        }
    }

    void setUserProperty(String name, String value) {
        // Written to both tables: later setProperty calls cannot replace it, and it overrides any
        // system value already present.
        userProperties.put(name, value);
        properties.put(name, value);
    }

    String expandProperty(String value) throws BuildException {
        try {
            return replaceProperties(value, properties);
        } catch (ParseException ex) {
            // The parse error's message, which is the unparsed string, is kept; its offset is
            // dropped.
            throw new BuildException(ex.getMessage());
        }
    }

    private void setSystemProperties() {
        final Properties systemProperties = System.getProperties();
        Enumeration<Object> e = systemProperties.keys();

        while (e.hasMoreElements()) {
            Object name = e.nextElement();
            String value = systemProperties.get(name).toString();
            setProperty(name.toString(), value);
        }
    }

    private void setUserProperties() {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(base.getClass().getName());

            for (String key : bundle.keySet()) {
                setUserProperty(key, bundle.getString(key));
            }
        } catch (MissingResourceException ignored) {
            logIgnoredException(ignored);
        }
    }

    protected static void logIgnoredException(Exception ignored) {
        LOGGER.debug("ignored Exception", ignored);
    }

    static String replaceProperties(String s, Map<Object, Object> props) throws ParseException {
        if (s == null) {
            return null;
        } else {
            List<Object> fragments = new ArrayList<Object>();
            List<Object> references = new ArrayList<Object>();
            parsePropertyString(s, fragments, references);
            StringBuilder buf = new StringBuilder();
            Iterator<Object> frags = fragments.iterator();
            Iterator<Object> refs = references.iterator();

            while (frags.hasNext()) {
                Object fragment = frags.next();

                if (fragment == null) {
                    String propertyName = refs.next().toString();
                    // A null fragment marks a reference, and references are consumed in parse
                    // order. Unknown names are put back as written, e.g. "a${b}c" with b=X gives
                    // "aXc", without b it stays "a${b}c".
                    fragment = props.containsKey(propertyName) ? props.get(propertyName) : "${" + propertyName + "}";
                }

                buf.append(fragment);
            }

            return buf.toString();
        }
    }

    static void parsePropertyString(String value, List<Object> fragments, List<Object> references) throws ParseException {
        int prev = 0;
        int index;
        // Each '$' ends the literal before it: "$$" collapses to "$", "$" followed by any other
        // character is kept as those two characters, and a trailing "$" stays literal.
        while ((index = value.indexOf('$', prev)) != -1) {
            if (index > 0) {
                fragments.add(value.substring(prev, index));
            }
            if (index == value.length() - 1) {
                fragments.add("$");
                break;
            } else {
                if (value.charAt(index + 1) != '{') {
                    fragments.add(value.charAt(index + 1) == '$' ? "$" : value.substring(index, index + 2));
                    prev = index + 2;
                } else {
                    // The closing brace is searched from the '$', so an unclosed "${" throws with
                    // the offset of that '$'.
                    int end = value.indexOf('}', index);
                    if (end == -1) {
                        throw new ParseException(value, index);
                    }

                    String propertyName = value.substring(index + 2, end).trim();
                    // The null placeholder is paired by replaceProperties with the next name in
                    // references; e.g. "a${ b }c" gives fragments ["a", null, "c"] and references
                    // ["b"].
                    fragments.add(null);
                    references.add(propertyName);
                    prev = end + 1;
                }
            }
        }

        // Text after the last '$' sequence, or the whole string if it has none, becomes the final
        // fragment.
        if (prev < value.length()) {
            fragments.add(value.substring(prev));
        }

    }
}
