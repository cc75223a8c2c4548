/*
 * Fetches the app's menu definitions, sets up notifications, and then hands off to HomeActivity.
 * getMenuResponse builds one cached OkHttp/Retrofit client, enqueues five asynchronous menu
 * requests and starts the side-menu request in FetchMenu. Each result goes into a static field of
 * Utils, and only the top menu and the side menu call Utils.triggerOnChange. Navigation waits only
 * for FetchMenu: its onPostExecute calls proceed directly, or proceed is called later from
 * onRequestPermissionsResult, so the other requests may still be running when HomeActivity starts.
 * The notification channel, token logging and topic subscriptions run in a separate callback one
 * second after onCreate.
 */
package in.weldetor.acumengroup.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.interfaces.ApiInterface;
import in.weldetor.acumengroup.pojo.ListItemType;
import in.weldetor.acumengroup.pojo.MarketMenuModal;
import in.weldetor.acumengroup.pojo.MenuOptions;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.pojo.TopMenuModal;
import in.weldetor.acumengroup.utils.LocaleHelper;
import in.weldetor.acumengroup.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashActivity extends AppCompatActivity {

    public static final String TAG = SplashActivity.class.getSimpleName();
    public boolean proceedFlag = false;
    Interceptor onlineInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            return response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + 60)
                    .removeHeader("Pragma")
                    .build();
        }
    };
    /**
     * Added as an application interceptor, so it runs before the cache is checked. With no
     * connection the request is limited to the cache and accepts entries up to 172800 seconds (48
     * hours) past their freshness. If nothing is cached, OkHttp answers with an unsuccessful 504
     * response, and the callbacks skip it because isSuccessful is false.
     */
    Interceptor offlineInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            if (!Utils.haveNetworkConnection(getApplicationContext())) {
                int maxStale = 60 * 60 * 48; // tolerate 2-days stale
                request = request.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .removeHeader("Pragma")
                        .build();
            }
            return chain.proceed(request);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Menu loading starts at once; the delayed notification setup below does not hold back
        // navigation.
        getMenuResponse();

        /**
         * Create a handler and schedule a run method after 1 second
         * preferred to be on UI thread
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Channels exist only from API 26 on. Creating a channel whose id already exists
                // updates that channel instead of adding a second one, so this can run on every
                // launch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Create Notification Channel for Android Oreo
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    String channelId = getString(R.string.channel_id_general);
                    String channelName = getString(R.string.channel_name_general);
                    String channelDescription = getString(R.string.channel_description_general);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                    channel.setDescription(channelDescription);
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    channel.setVibrationPattern(new long[]{0});
                    channel.setShowBadge(true);
                    manager.createNotificationChannel(channel);
                }

                // The token is only logged here.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(SplashActivity.this, new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String newToken = instanceIdResult.getToken();
                                Log.e("Updated Token", newToken);
                            }
                        });
                // Every launch subscribes to the general topic; the outcome is only logged.
                FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.acumen_topic))
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                String subscribed = getString(R.string.msg_subscribed);
                                if (!task.isSuccessful()) {
                                    subscribed = getString(R.string.msg_subscribe_failed);
                                }
                                Log.d(TAG, subscribed);
                            }
                        });
                // Initialize Notification Settings to true for general Subscription
                if (!Utils.checkKey(SplashActivity.this, getString(R.string.settings_notification)))
                    Utils.putKeyForNotification(SplashActivity.this, getString(R.string.settings_notification), true);

                // Called once for each of the three market topics, each with its own settings key.
                Utils.initializeNotificationSubscriptions(SplashActivity.this, getString(R.string.settings_notification_commodity), getString(R.string.acumen_topic_commodity));
                Utils.initializeNotificationSubscriptions(SplashActivity.this, getString(R.string.settings_notification_equity), getString(R.string.acumen_topic_equity));
                Utils.initializeNotificationSubscriptions(SplashActivity.this, getString(R.string.settings_notification_currency), getString(R.string.acumen_topic_currency));
            }
        }, 1000);
    }

    /**
     * Builds a new 10 MB cache in the app cache directory and a new client each time it runs, and
     * passes the same language value to all six requests. Retrofit runs the enqueued callbacks on
     * the main thread. Each one overwrites its Utils field only for a successful response that has
     * a body; failures and empty bodies leave the earlier value in place.
     */
    private void getMenuResponse() {
        int cacheSize = 10 * 1024 * 1024; // 10 MB
        Cache cache = new Cache(getApplicationContext().getCacheDir(), cacheSize);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(offlineInterceptor)
                .addNetworkInterceptor(onlineInterceptor)
                .cache(cache)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiInterface.JSONURL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);


        String locale = LocaleHelper.getLanguage(getApplicationContext());

        Call<MarketMenuModal> marketMenuModalCall = apiInterface.getMarketMenu(locale);
        Call<TopMenuModal> topMenuModalCall = apiInterface.getTopMenu(locale);
        Call<MenuOptions> researchMenuCall = apiInterface.getResearchMenu(locale);
        Call<MenuOptions> tradeNowMenuCall = apiInterface.getTradeNowMenu(locale);
        Call<MenuOptions> reportsMenuCall = apiInterface.getReportsMenu(locale);
        // The side menu is fetched in FetchMenu, and its completion is the only path to
        // HomeActivity; nothing waits for the enqueued calls below.
        FetchMenu fetchMenu = new FetchMenu(apiInterface, locale);
        fetchMenu.execute();

        topMenuModalCall.enqueue(new Callback<TopMenuModal>() {
            @Override
            public void onResponse(Call<TopMenuModal> call, retrofit2.Response<TopMenuModal> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Utils.topMenu = response.body();
                        // Of the enqueued menus, only the top menu also calls
                        // Utils.triggerOnChange.
                        Utils.triggerOnChange(getSupportFragmentManager());
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }
            }

            @Override
            public void onFailure(Call<TopMenuModal> call, Throwable t) {

            }
        });

        marketMenuModalCall.enqueue(new Callback<MarketMenuModal>() {
            @Override
            public void onResponse(Call<MarketMenuModal> call, retrofit2.Response<MarketMenuModal> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Utils.marketMenu = response.body();
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }
            }

            @Override
            public void onFailure(Call<MarketMenuModal> call, Throwable t) {

            }
        });

        researchMenuCall.enqueue(new Callback<MenuOptions>() {
            @Override
            public void onResponse(Call<MenuOptions> call, retrofit2.Response<MenuOptions> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Utils.researchMenu = response.body();
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }
            }

            @Override
            public void onFailure(Call<MenuOptions> call, Throwable t) {

            }
        });

        tradeNowMenuCall.enqueue(new Callback<MenuOptions>() {
            @Override
            public void onResponse(Call<MenuOptions> call, retrofit2.Response<MenuOptions> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Utils.tradeNowMenu = response.body();
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }
            }

            @Override
            public void onFailure(Call<MenuOptions> call, Throwable t) {

            }
        });

        reportsMenuCall.enqueue(new Callback<MenuOptions>() {
            @Override
            public void onResponse(Call<MenuOptions> call, retrofit2.Response<MenuOptions> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Utils.reportsMenu = response.body();
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }
            }

            @Override
            public void onFailure(Call<MenuOptions> call, Throwable t) {

            }
        });

    }

    /**
     * All-or-nothing check. It returns the input unchanged only if every tab is a titled HEADER
     * that has sub options or its own type, and every sub option is a titled ITEM with a type; any
     * failure, or a null or empty tabs list, returns null. For example, a header with a type and
     * null sub options passes, while a header with an empty list and no type fails. The caller
     * stores the null, so one bad entry removes the whole dynamic side menu.
     */
    private MenuOptions validateSideOptions(MenuOptions menuOptions) {

        if (menuOptions.getTabs() == null || menuOptions.getTabs().size() == 0)
            return null;

        List<Option> tabsList = menuOptions.getTabs();

        for (Option tab : tabsList) {
            if (tab.getListItemType() != ListItemType.HEADER || TextUtils.isEmpty(tab.getTitle()))
                return null;
            if ((tab.getSubOptions() == null || tab.getSubOptions().size() == 0) && tab.getType() == null)
                return null;
            // A header with its own type may come without sub options
            if (tab.getSubOptions() == null)
                continue;
            for (Option subOption : tab.getSubOptions()) {
                if (subOption.getListItemType() != ListItemType.ITEM || subOption.getType() == null
                        || TextUtils.isEmpty(subOption.getTitle()))
                    return null;
            }
        }
        return menuOptions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For this request code proceed is called whatever was granted or denied, so a denial does
        // not stop the app from moving on.
        if (requestCode == Utils.PERMISSIONS_REQUEST) {
            HashMap<String, Integer> perms = new HashMap<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    perms.put(permissions[i], grantResults[i]);
                }
            }
            
            proceed();
        }
    }

    /**
     * Forwards the data this activity was launched with. Extras are copied whole when present;
     * only when there are no extras is an intent's data URI passed on as action_url. NEW_TASK
     * together with CLEAR_TASK starts HomeActivity in a fresh task, which removes this activity
     * from the back stack.
     */
    private void proceed() {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            } else {
                if (getIntent().getAction() != null && getIntent().getData() != null) {
                    intent.putExtra("action_url", getIntent().getData().toString());
                }
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SplashActivity.this.startActivity(intent);
    }

    /**
     * Runs the side-menu request synchronously on the AsyncTask worker thread. doInBackground
     * returns true in every case, including an IOException or a null body (Retrofit gives a null
     * body for an unsuccessful status), so onPostExecute always moves on.
     */
    class FetchMenu extends AsyncTask<Void, Void, Boolean> {
        private ApiInterface api;
        private String language;

        public FetchMenu(ApiInterface api, String language) {
            this.api = api;
            this.language = language;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Call<MenuOptions> call = api.getSideMenu(language);
                MenuOptions menuOptions = call.execute().body();
                if (menuOptions != null) {
                    // A null from validateSideOptions is stored too, replacing any earlier side
                    // menu.
                    Utils.drawerExpandMenuDynamic = validateSideOptions(menuOptions);
                    Utils.triggerOnChange(getSupportFragmentManager());
                } else {
                    Log.i("onEmptyResponse", "Returned empty response");
                }
            } catch (IOException ignored) {

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            proceedFlag = true;
            // If checkAndRequestPermissions returns false, proceed is not called here, and
            // navigation then depends on onRequestPermissionsResult with
            // Utils.PERMISSIONS_REQUEST.
            if (Utils.checkAndRequestPermissions(SplashActivity.this)) {
                proceed();
            }
        }
    }
}
