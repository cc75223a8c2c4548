package in.weldetor.acumengroup.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//One market menu category: its title, its own link and its rows
public class MenuModal implements Serializable {
    private String title;
    private String url;
    private List<MenuModal> submenu = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<MenuModal> getSubmenu() {
        return submenu;
    }
}
