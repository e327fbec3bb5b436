package alriren.build;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A border-layout region: East, North, South or West; anything else means center.
 */
public class BorderType {

    @XmlAttribute
    private String region;

    public String getRegion() {
        return region;
    }

}
