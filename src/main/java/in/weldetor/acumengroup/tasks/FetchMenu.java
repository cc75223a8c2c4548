/*
 * Fetches the side-menu options for one language on a background thread through the Retrofit
 * ApiInterface. It validates their structure, publishes them in Utils.drawerExpandMenuDynamic and
 * calls Utils.triggerOnChange. onPostExecute then asks a HomeActivity to rebuild its drawer from
 * the stored menu.
 */
package in.weldetor.acumengroup.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.interfaces.ApiInterface;
import in.weldetor.acumengroup.pojo.ListItemType;
import in.weldetor.acumengroup.pojo.MenuOptions;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class FetchMenu extends AsyncTask<Void, Void, Boolean> {

    private ApiInterface api;
    private String language;
    private Activity activity;

    public FetchMenu(Activity activity, ApiInterface api, String language) {
        this.api = api;
        this.language = language;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Call<MenuOptions> menuCall = api.getSideMenu(language);
            Response<MenuOptions> response = menuCall.execute();
            MenuOptions mOptions = response.body();
            if(mOptions != null) {
                // An invalid structure stores null and so clears any earlier menu, whereas an
                // empty body leaves the stored menu unchanged.
                Utils.drawerExpandMenuDynamic = validateSideOptions(mOptions);
                // The activity passed in must be an AppCompatActivity, or this cast throws on the
                // background thread.
                Utils.triggerOnChange(((AppCompatActivity)activity).getSupportFragmentManager());
            }else
                Log.i("onEmptyResponse", "Returned empty response");
        }catch (IOException e){
            // A network failure also yields true; onPostExecute ignores the flag and repopulates
            // the drawer in every case.
            return true;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        if(activity instanceof HomeActivity)
            ((HomeActivity)activity).populateDrawerMenu();
    }

    /**
     * All-or-nothing check. There must be at least one tab, and each must be a titled HEADER with
     * sub-options or a type. Each sub-option must be a titled ITEM with a type. Example: a header
     * with a type and an empty sub-option list passes, because the inner loop has nothing to
     * check.
     */
    private MenuOptions validateSideOptions(MenuOptions mOptions){
        if(mOptions.getTabs() == null)
            return null;
        if(mOptions.getTabs().size() == 0)
            return null;
        for(Option item: mOptions.getTabs()){
            if(item.getListItemType() != ListItemType.HEADER)
                return null;
            if(TextUtils.isEmpty(item.getTitle()))
                return null;
            if((item.getSubOptions() == null || item.getSubOptions().size() == 0) && item.getType() == null)
                return null;
            // A header with its own type may come without sub options
            if(item.getSubOptions() == null)
                continue;
            for(Option subItem: item.getSubOptions()){
                if(subItem.getListItemType() != ListItemType.ITEM)
                    return null;
                if(subItem.getType() == null)
                    return null;
                if(TextUtils.isEmpty(subItem.getTitle()))
                    return null;
            }
        }
        return mOptions;
    }
}
