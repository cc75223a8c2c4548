/*
 * Stores the market menu as one title and one ordered title-to-url map for each category. The maps
 * are filled either from a parsed MenuModal or from a ready-made map. Both getters return null for
 * a category that was never added.
 */
package in.weldetor.acumengroup.pojo;

import java.util.HashMap;
import java.util.LinkedHashMap;

//Contains options and titles for all market categories
public class Market {

    //LinkedHashMap<String, String> holds the options under a particular category, title to url
    private HashMap<MarketCategory, LinkedHashMap<String, String>> options = new HashMap<>();

    private HashMap<MarketCategory, String> optionsTitle = new HashMap<>();

    /**
     * This overload leaves the category's title as it was, so getTitle may still return null.
     */
    public void addOptions(MarketCategory category, LinkedHashMap<String, String> option){
        this.options.put(category, option);
    }

    public void addOptions(MarketCategory category, MenuModal option){
        // Filling a LinkedHashMap keeps the submenu order. With a duplicate title, the later url
        // replaces the earlier one, and the entry stays in the first one's position.
        LinkedHashMap<String, String> opt = new LinkedHashMap<>();
        for(MenuModal item: option.getSubmenu()){
            opt.put(item.getTitle(), item.getUrl());
        }
        // The option and its submenu list must both be non-null for the loop above to run.
        this.options.put(category, opt);
        this.optionsTitle.put(category, option.getTitle());
    }

    public LinkedHashMap<String, String> getItems(MarketCategory category){
        return options.get(category);
    }

    public String getTitle(MarketCategory category){
        return this.optionsTitle.get(category);
    }

}
