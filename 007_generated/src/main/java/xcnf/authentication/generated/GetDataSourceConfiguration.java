/*
 * Binds the request element getDataSourceConfiguration of urn:xcnf:auth:1.0, which carries the
 * user's login; the port's RequestWrapper names this class.
 */
package xcnf.authentication.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The request of getDataSourceConfiguration: the user's login.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDataSourceConfiguration", propOrder = {
    "userLogin"
})
public class GetDataSourceConfiguration {

    protected UserLogin userLogin;

    public UserLogin getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(UserLogin value) {
        this.userLogin = value;
    }

}
