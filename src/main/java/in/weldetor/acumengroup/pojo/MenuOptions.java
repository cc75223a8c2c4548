/*
 * Holds a menu response as a list of tab Options plus a restricted-access flag.
 */
package in.weldetor.acumengroup.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//Modal Class for menu contents
public class MenuOptions implements Serializable {
    private boolean restrictedAccess = false;
    /**
     * Starts as an empty list, so getTabs is non-null by default. setTabs stores whatever it is
     * given, including null, without copying.
     */
    private List<Option> tabs = new ArrayList<>();

    public List<Option> getTabs() {
        return tabs;
    }

    public void setTabs(List<Option> options) {
        this.tabs = options;
    }

    public boolean isRestrictedAccess() {
        return restrictedAccess;
    }

    public void setRestrictedAccess(boolean restrictedAccess) {
        this.restrictedAccess = restrictedAccess;
    }
}
