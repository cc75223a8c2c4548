/*
 * Holds the top menu response as two Options, one for each side. Either getter returns null when
 * that side was never set.
 */
package in.weldetor.acumengroup.pojo;

import java.io.Serializable;

public class TopMenuModal implements Serializable {
    private Option position_right;
    private Option position_left;

    public Option getPosition_right() {
        return position_right;
    }

    public void setPosition_right(Option position_right) {
        this.position_right = position_right;
    }

    public Option getPosition_left() {
        return position_left;
    }

    public void setPosition_left(Option position_left) {
        this.position_left = position_left;
    }
}
