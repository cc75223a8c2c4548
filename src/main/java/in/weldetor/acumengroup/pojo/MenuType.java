/*
 * Names three menus, each matching a MenuOptions endpoint in ApiInterface.
 */
package in.weldetor.acumengroup.pojo;

public enum MenuType {
    REPORTS, RESEARCH, TRADENOW
}
