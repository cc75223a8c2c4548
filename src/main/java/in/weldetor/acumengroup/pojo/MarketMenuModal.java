/*
 * Holds the market menu response as nine separate MenuModal slots plus a restricted-access flag,
 * with one field per position rather than a list. The class is Serializable, so writing it out
 * fails at runtime unless every MenuModal it holds is serializable too.
 */
package in.weldetor.acumengroup.pojo;

import java.io.Serializable;

public class MarketMenuModal implements Serializable {
    /**
     * The slots are named by row and column. Each has a MarketCategory constant with the same
     * name, but no code here links the two, so a mapping elsewhere has to pair them by hand.
     */
    private MenuModal menu_1_1;
    private MenuModal menu_1_2;
    private MenuModal menu_1_3;
    private MenuModal menu_1_4;
    private MenuModal menu_2_1;
    private MenuModal menu_2_2;
    private MenuModal menu_2_3;
    private MenuModal menu_2_4;
    private MenuModal menu_2_5;
    /**
     * Starts false; within this class only setRestrictedAccess changes it.
     */
    private boolean restrictedAccess = false;

    /**
     * Every getter returns null for a slot that was never set. Passing that null to
     * Market.addOptions fails, so callers must check first.
     */
    public MenuModal getMenu_1_1() {
        return menu_1_1;
    }

    public void setMenu_1_1(MenuModal menu_1_1) {
        this.menu_1_1 = menu_1_1;
    }

    public MenuModal getMenu_1_2() {
        return menu_1_2;
    }

    public void setMenu_1_2(MenuModal menu_1_2) {
        this.menu_1_2 = menu_1_2;
    }

    public MenuModal getMenu_1_3() {
        return menu_1_3;
    }

    public void setMenu_1_3(MenuModal menu_1_3) {
        this.menu_1_3 = menu_1_3;
    }

    public MenuModal getMenu_1_4() {
        return menu_1_4;
    }

    public void setMenu_1_4(MenuModal menu_1_4) {
        this.menu_1_4 = menu_1_4;
    }

    public MenuModal getMenu_2_1() {
        return menu_2_1;
    }

    public void setMenu_2_1(MenuModal menu_2_1) {
        this.menu_2_1 = menu_2_1;
    }

    public MenuModal getMenu_2_2() {
        return menu_2_2;
    }

    public void setMenu_2_2(MenuModal menu_2_2) {
        this.menu_2_2 = menu_2_2;
    }

    public MenuModal getMenu_2_3() {
        return menu_2_3;
    }

    public void setMenu_2_3(MenuModal menu_2_3) {
        this.menu_2_3 = menu_2_3;
    }

    public MenuModal getMenu_2_4() {
        return menu_2_4;
    }

    public void setMenu_2_4(MenuModal menu_2_4) {
        this.menu_2_4 = menu_2_4;
    }

    public MenuModal getMenu_2_5() {
        return menu_2_5;
    }

    public void setMenu_2_5(MenuModal menu_2_5) {
        this.menu_2_5 = menu_2_5;
    }

    public boolean isRestrictedAccess() {
        return restrictedAccess;
    }

    public void setRestrictedAccess(boolean restrictedAccess) {
        this.restrictedAccess = restrictedAccess;
    }
}
