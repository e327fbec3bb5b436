/*
 * Binds one view's parameters to and from XML through JAXB. The viewParameters root has a required
 * viewName attribute and a list of parameter elements. Each carries up to four optional string
 * values and the required parameterName, context and profileNr attributes. Parameter has no
 * setters, so its fields are filled only through JAXB field access.
 */
package xcnf.tools.view.changelog;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The parameters of one view (xcnf_parameter rows), per profile and context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "parameter"
})
@XmlRootElement(name = "viewParameters")
public class ViewParameters {

    // Null until unmarshalling or getParameter creates it.
    protected List<Parameter> parameter;
    @XmlAttribute(name = "viewName", required = true)
    protected String viewName;

    // Never returns null, and the returned list is the live one, so additions stay with this
    // object.
    public List<Parameter> getParameter() {
        if (parameter == null) {
            parameter = new ArrayList<>();
        }
        return parameter;
    }

    public String getViewName() {
        return viewName;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "value", "value2", "value3", "value4"
    })
    public static class Parameter {

        protected String value;
        // Each of the four values is an optional element and stays null when absent.
        protected String value2;
        protected String value3;
        protected String value4;
        @XmlAttribute(name = "parameterName", required = true)
        protected String parameterName;
        @XmlAttribute(name = "context", required = true)
        protected String context;
        // Primitive, so it reads 0 until JAXB sets it.
        @XmlAttribute(name = "profileNr", required = true)
        protected int profileNr;

        public String getValue() {
            return value;
        }

        public String getValue2() {
            return value2;
        }

        public String getValue3() {
            return value3;
        }

        public String getValue4() {
            return value4;
        }

        public String getParameterName() {
            return parameterName;
        }

        public String getContext() {
            return context;
        }

        public int getProfileNr() {
            return profileNr;
        }
    }
}
