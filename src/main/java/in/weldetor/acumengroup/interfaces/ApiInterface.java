/*
 * Declares Retrofit GET endpoints that each fetch one menu JSON file for a language and convert it
 * into the pojo type in its return. Every method only builds a Call, and nothing is fetched until
 * the caller executes or enqueues it. The paths are relative, so they resolve against the base URL
 * of the Retrofit client that creates this interface.
 */
package in.weldetor.acumengroup.interfaces;

import in.weldetor.acumengroup.pojo.MarketMenuModal;
import in.weldetor.acumengroup.pojo.MenuOptions;
import in.weldetor.acumengroup.pojo.TopMenuModal;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiInterface {

    /**
     * The menu server: the server stand-in on this machine.
     */
    String JSONURL = "http://localhost:18089/mob/";

    /**
     * The language argument replaces {lang} in URL-encoded form, so "en" requests
     * en/menu_top.json.
     */
    @GET("{lang}/menu_top.json")
    Call<TopMenuModal> getTopMenu(@Path("lang") String language);

    @GET("{lang}/menu_side_drawer.json")
    Call<MenuOptions> getSideMenu(@Path("lang") String language);

    @GET("{lang}/menu_market.json")
    Call<MarketMenuModal> getMarketMenu(@Path("lang") String language);

    @GET("{lang}/menu_research.json")
    Call<MenuOptions> getResearchMenu(@Path("lang") String language);

    @GET("{lang}/menu_reports.json")
    Call<MenuOptions> getReportsMenu(@Path("lang") String language);

    @GET("{lang}/menu_tradenow.json")
    Call<MenuOptions> getTradeNowMenu(@Path("lang") String language);
}
