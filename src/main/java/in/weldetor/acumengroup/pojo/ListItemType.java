package in.weldetor.acumengroup.pojo;

//Defines all possible view types in a menu listing
public enum ListItemType {
    /**
     * The codes start at 1, so getType never equals ordinal(): HEADER is 1 and ITEM is 2.
     */
    HEADER(1),
    ITEM(2);

    int type;

    ListItemType(int type){
        this.type = type;
    }

    public int getType(){
        return this.type;
    }
}
