/*
 * Describes one menu entry: its title and texts, what choosing it does (type, url, store id), its
 * icon, and how a list shows it. Entries nest through subOptions to form a tree. The two longer
 * constructors set the action fields in one call, and setters cover the rest. Serializable, so a
 * whole tree can be written out, provided any list given to setSubOptions is serializable.
 */
package in.weldetor.acumengroup.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Option implements Serializable {

    private String title;
    private String description;
    private List<Option> subOptions;
    private Type type;
    private String url;
    private String storeId;
    /**
     * -1 means no resource id is set. The constructors overwrite it, and imageResourceString is a
     * separate field.
     */
    private int imageResource = -1;
    private String imageResourceString;
    /**
     * Read by both shouldCloseDialog and isCloseDialog, which always agree.
     */
    private boolean closeDialog;
    /**
     * Stays ITEM unless setListItemType changes it.
     */
    private ListItemType listItemType = ListItemType.ITEM;
    private boolean shouldBlink = false;
    private String bottomTitle;
    private String bottomDescription;
    private boolean dynamicText = false;
    private boolean restrictedAccess = false;

    /**
     * subOptions starts empty so hasChildren and addSubOption work without setup. A null list, as
     * a server may send for a header without children, has no children; addSubOption throws on it.
     */
    public Option() {
        subOptions = new ArrayList<>();
    }

    /**
     * Title, description, storeId and the display flags keep their defaults.
     */
    public Option(boolean closeDialog, Type t, String url, int imageResource) {
        subOptions = new ArrayList<>();
        this.closeDialog = closeDialog;
        this.type = t;
        this.url = url;
        this.imageResource = imageResource;
    }

    /**
     * Same as the constructor above, but also sets storeId.
     */
    public Option(boolean closeDialog, Type t, String url, String storeId, int imageResource) {
        subOptions = new ArrayList<>();
        this.closeDialog = closeDialog;
        this.type = t;
        this.url = url;
        this.storeId = storeId;
        this.imageResource = imageResource;
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    public String getBottomDescription() {
        return bottomDescription;
    }

    public void setBottomDescription(String bottomDescription) {
        this.bottomDescription = bottomDescription;
    }

    /**
     * Reads the same field as isShouldBlink.
     */
    public boolean shouldBlink() {
        return shouldBlink;
    }

    public void setShouldBlink(boolean shouldBlink) {
        this.shouldBlink = shouldBlink;
    }

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getStoreId() {
        return storeId;
    }

    public int getImageResource() {
        return imageResource;
    }

    public boolean shouldCloseDialog() {
        return closeDialog;
    }

    public ListItemType getListItemType() {
        return listItemType;
    }

    public void setListItemType(ListItemType listItemType) {
        this.listItemType = listItemType;
    }

    public boolean isCloseDialog() {
        return closeDialog;
    }

    public void setCloseDialog(boolean closeDialog) {
        this.closeDialog = closeDialog;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live list, not a copy. It is null if setSubOptions stored null.
     */
    public List<Option> getSubOptions() {
        return subOptions;
    }

    /**
     * Appends in call order and keeps duplicates. After setSubOptions, the option goes into the
     * caller's own list.
     */
    public void addSubOption(Option option) {
        subOptions.add(option);
    }

    public String getImageResourceString() {
        return imageResourceString;
    }

    public void setImageResourceString(String imageResourceString) {
        this.imageResourceString = imageResourceString;
    }

    public boolean isShouldBlink() {
        return shouldBlink;
    }

    /**
     * Keeps the given list itself, so later changes made through either reference are shared.
     */
    public void setSubOptions(List<Option> subOptions) {
        this.subOptions = subOptions;
    }

    public boolean isDynamicText() {
        return dynamicText;
    }

    public void setDynamicText(boolean dynamicText) {
        this.dynamicText = dynamicText;
    }

    /**
     * The null check comes first, so an entry without a list counts as a leaf. An empty list also
     * gives false, and one child gives true.
     */
    public boolean hasChildren(){
        return this.subOptions != null && this.subOptions.size()>0;
    }

    public boolean isRestrictedAccess() {
        return restrictedAccess;
    }

    public void setRestrictedAccess(boolean restrictedAccess) {
        this.restrictedAccess = restrictedAccess;
    }
}
