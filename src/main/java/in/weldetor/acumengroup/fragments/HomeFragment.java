/*
 * Shows a web page in a WebView inside a pull-to-refresh container, with a row of top option
 * buttons above it. The start URL comes from the newInstance arguments. WebViewClientImpl routes
 * tel, mailto and whatsapp URLs to outside intents and loads every other URL in place. After each
 * page it injects script to hide parts of the site, then clears the progress bar and the refresh
 * spinner. A scroll listener moves the WebView and shows or hides the option row according to
 * scroll direction. HomeActivity drives the fragment through onBackPressed, onChange and reload.
 */
package in.weldetor.acumengroup.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.pojo.FragmentUtils;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.utils.Utils;

public class HomeFragment extends Fragment implements HomeActivity.HomeListener, HomeActivity.ChangeListener {

  /**
   * Bundle key under which newInstance stores the start URL and onCreate reads it back.
   */
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  private String TAG = HomeFragment.class.getSimpleName();
  private String url;
  /**
   * Last seen vertical scroll offset, compared with the new one to tell scrolling down from
   * scrolling up; it starts at 0, the top of the page.
   */
  private float oldMovement = 0.0f;

  private WebView mView;
  private ProgressBar progressBar;
  private SwipeRefreshLayout mySwipeRefreshLayout;
  private LinearLayout options;
  private MaterialButton positionLeft;
  private MaterialButton positionRight;

  public HomeFragment() {
    // Required empty public constructor
  }

  /**
   * Arguments set here are kept by the fragment manager when the fragment is recreated, so url can
   * be restored in onCreate.
   */
  public static HomeFragment newInstance(String url, String param2) {
    HomeFragment fragment = new HomeFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, url);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // url stays null when no arguments were set, and every later loadUrl(url) then gets null.
      url = getArguments().getString(ARG_PARAM1);
    }
    setHasOptionsMenu(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.home_layout, container, false);

    progressBar = view.findViewById(R.id.progressBar);
    progressBar.setIndeterminate(true);
    options = view.findViewById(R.id.options);

    positionLeft = view.findViewById(R.id.news_option);
    MaterialButton search = view.findViewById(R.id.search_option);
    positionRight = view.findViewById(R.id.open_account_option);

    // Top options are loaded here when either position exists. onChange loads them again later.
    if (Utils.topMenu.getPosition_left() != null || Utils.topMenu.getPosition_right() != null) {
      // loadOptions hides the button for whichever position is null.
      loadOptions();
    }

    search.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The search page opens as a new WebViewFragment, which is also stored in the static
        // HomeActivity.CURRENT_FRAGMENT.
        HomeActivity.CURRENT_FRAGMENT = WebViewFragment.newInstance(getString(R.string.search_url), false);
        Utils.addFragmentToActivity(getActivity().getSupportFragmentManager(), HomeActivity.CURRENT_FRAGMENT, R.id.framelayout_home, null);
      }
    });
    mySwipeRefreshLayout =  view.findViewById(R.id.swipeContainer);
    mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
         // This reloads the current page, or loads the start page when none was loaded. The
         // refreshing spinner is cleared in onPageFinished.
         if (mView.getUrl() == null) {
           mView.loadUrl(url);
         } else {
           mView.reload();
         }
      }
    });
    // mView is assigned after the refresh listener is registered; this is fine because the
    // listener reads the field only when a refresh happens.
    mView =  view.findViewById(R.id.webview);
     WebSettings webSettings =  mView.getSettings();

    // JavaScript must stay on because onPageFinished injects a javascript: URL to hide parts of
    // each page.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    // Pinch zoom stays available while the on-screen zoom buttons are hidden.
    webSettings.setDisplayZoomControls(false);
    webSettings.setDomStorageEnabled(true);

    WebViewClient client = new WebViewClientImpl(getActivity());
     mView.setWebViewClient(client);
     mView.setWebChromeClient(new WebChromeClient() {
      public void onProgressChanged(WebView view, int progress) {
        // WebView reports progress from 0 to 100.
        progressBar.setProgress(progress);
      }

      public boolean onConsoleMessage(ConsoleMessage cmsg) {
        // Page console output is sent to logcat with its line number and source.
        Log.d("ACUMEN", cmsg.message() + " -- From line "
                + cmsg.lineNumber() + " of "
                + cmsg.sourceId() );
        return super.onConsoleMessage(cmsg);
      }
    });
    // When offline, no URL is loaded and the WebView stays empty until a pull to refresh.
    if (Utils.haveNetworkConnection(getContext())) {
       mView.loadUrl(url);
    } else {
      Utils.showNoInternetDialog(getActivity());
      progressBar.setVisibility(View.GONE);
    }
    // Density comes from the system display metrics.
    float dens = Resources.getSystem().getDisplayMetrics().density;
     // Starts the WebView 105 dp down to leave room for the option row; at density 2.0 that is 210
     // px.
     mView.setTranslationY(Math.round(105 * dens));

     mView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      public void onScrollChanged() {
        // Hide the top options while scrolling down, show them again at the top or when scrolling up
        int movement =  mView.getScrollY();
        // At the top the row is shown and the WebView moves to 70 dp when there is back history,
        // or 105 dp when there is none (at density 3.0, 210 px or 315 px). On any downward scroll
        // the row is hidden and the WebView moves to 50 dp. On upward scroll the row shows again,
        // but the WebView is not moved.
        if(movement == 0){
          options.setVisibility(View.VISIBLE);
          options.animate().setDuration(100).alpha(1);
          mView.animate().translationY(Math.round((mView.canGoBack() ? 70 : 105) * Resources.getSystem().getDisplayMetrics().density));
        }else if(movement > oldMovement){
          options.animate().setDuration(100).alpha(0);
          options.setVisibility(View.GONE);
          mView.animate().translationY(Math.round(50 * Resources.getSystem().getDisplayMetrics().density));
        }else{
          options.setVisibility(View.VISIBLE);
          options.animate().setDuration(100).alpha(1);
        }
        // Updated on every callback, so the direction is always judged against the previous event
        // only.
        oldMovement = movement;
      }
    });

     mView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent,
                                  String contentDisposition, String mimetype,
                                  long contentLength) {

        // From API 23 storage permission is checked at runtime. Without it, the URL is handed to
        // an ACTION_VIEW intent so another app handles it. On older APIs the download dialog opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //Start download
            Utils.downloadDialog(getActivity(), url, userAgent, contentDisposition, mimetype);
          }else{
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
          }
        } else {
          //Start download
          Utils.downloadDialog(getActivity(), url, userAgent, contentDisposition, mimetype);
        }
      }
    });

    return view;
  }

  /**
   * For each position, a non-null Option sets the button text, a click handler that calls
   * Utils.onSelect and optional blinking, while a null one hides that button.
   */
  private void loadOptions(){

    if (Utils.topMenu.getPosition_left() != null) {
      final Option option = Utils.topMenu.getPosition_left();
      positionLeft.setText(option.getTitle());
      positionLeft.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Utils.onSelect(getActivity(), option);
        }
      });
      if (option.shouldBlink()) {
        Utils.blinkText(positionLeft);
      }
    } else {
      positionLeft.setVisibility(View.GONE);
    }

    if (Utils.topMenu.getPosition_right() != null) {
      final Option option = Utils.topMenu.getPosition_right();
      positionRight.setText(option.getTitle());
      positionRight.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Utils.onSelect(getActivity(), option);
        }
      });
      if (option.shouldBlink()) {
        Utils.blinkText(positionRight);
      }
    } else {
      positionRight.setVisibility(View.GONE);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    inflater.inflate(R.menu.home, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onBackPressed() {
    if ( mView != null &&  mView.canGoBack()) {
       mView.goBack();
      return true;
    }
    return false;
  }

  /**
   * An inner class, so it can reach progressBar, mySwipeRefreshLayout and the fragment's
   * startActivity.
   */
  public class WebViewClientImpl extends WebViewClient {

    private Activity activity = null;

    public WebViewClientImpl(Activity activity) {
      this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
       if (url.startsWith("tel:")) {
         Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
         startActivity(intent);
      }else if(url.contains("mailto:")){
        Intent myIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        view.getContext().startActivity(myIntent);
      }else if(url.contains("whatsapp")){
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      }  else {
         // Other URLs are loaded in this same WebView, and the progress bar shows again until
         // onPageFinished hides it.
         progressBar.setVisibility(View.VISIBLE);
         view.loadUrl(url);
      }
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // The page stays invisible from load start until onPageFinished, so parts of the site are
      // not seen before the script hides them.
      view.setVisibility(View.INVISIBLE);
    }

    /**
     * Each removal in the script is guarded by document.contains, so a page without that element
     * skips the step. The last statement uses $ and so depends on the page providing jQuery.
     */
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Strip the site's navigation, carousel, footer and similar chrome from the loaded page
      view.loadUrl("javascript:(function() { " +
              "if(document.contains(document.getElementsByClassName('navbar')[0])) " +
              "document.getElementsByClassName('navbar')[0].remove(); " +
              "if(document.contains(document.getElementById('navbar-main'))) " +
              "document.getElementById('navbar-main').style.display='none'; " +
              "if(document.contains(document.getElementById('myCarousel'))) " +
              "document.getElementById('myCarousel').style.display='none'; " +
              "if(document.contains(document.getElementById('bottom'))) " +
              "document.getElementById('bottom').remove(); " +
              "if(document.contains(document.getElementById('footer'))) " +
              "document.getElementById('footer').remove(); " +
              "if(document.contains(document.getElementsByClassName('newsdivider')[0])) " +
              "document.getElementsByClassName('newsdivider')[0].remove(); " +
              "if(document.contains(document.querySelector('#return-to-top'))) " +
              "document.querySelector('#return-to-top').remove();" +
              "if(document.contains(document.getElementsByClassName('container-fluid  navbar-wrapper  marginless')[0])) " +
              "document.getElementsByClassName('container-fluid  navbar-wrapper  marginless')[0].remove(); " +
              "if(document.contains(document.getElementsByClassName('container-fluid   new-color-topz')[0])) " +
              "document.getElementsByClassName('container-fluid   new-color-topz')[0].style.display = 'none'; " +
              "if(document.contains(document.getElementsByClassName('section-divider textdivider  dark-Blu')[0])) " +
              "document.getElementsByClassName('section-divider textdivider  dark-Blu')[0].style.display = 'none'; " +
              "if(document.contains(document.getElementsByClassName('social')[0])) " +
              "document.getElementsByClassName('social')[0].style.display = 'none'; " +
              "$( 'section[style=\"padding-top: 150px\"]' ).css(\"padding-top\", \"10px\");" +
              "})()");
      view.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
      // Ends the spinner started by a pull to refresh, and does nothing if no refresh was in
      // progress.
      mySwipeRefreshLayout.setRefreshing(false);
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse){
    }
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // Same switch as in FormFragment: a zero-length animation while the shared static flag is set.
    if (FragmentUtils.sDisableFragmentAnimations) {
      Animation a = new Animation() {};
      a.setDuration(0);
      return a;
    }
    return super.onCreateAnimation(transit, enter, nextAnim);
  }

  @Override
  public void onChange() {
    if(positionLeft != null && positionRight != null){
      loadOptions();
    }
  }

  /**
   * Unlike pull to refresh, this always goes back to the start URL rather than reloading the
   * current page, and does nothing before the view exists.
   */
  public void reload(){
    if( mView != null){
       mView.loadUrl(url);
    }
  }

}
