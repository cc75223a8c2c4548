/*
 * Shows one URL in a WebView with a linear progress bar, an optional circular progress indicator
 * and pull-to-refresh. newInstance stores the URL and the indicator flag as arguments, and
 * onCreate reads them back. onCreateView then sets up the WebView, its clients and the download
 * listener, and starts the first load only when a network is available. The inner client sends
 * dial, mail and whatsapp links to other apps, injects scripts after each page to hide or restyle
 * parts of it, hides the indicators, and clears history on the mobile login page. Back presses go
 * to the WebView history first, the drawer icon is turned off once there is history, and onDestroy
 * turns it back on.
 */
package in.weldetor.acumengroup.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.pojo.FragmentUtils;
import in.weldetor.acumengroup.utils.Utils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * <p>
 * This fragment handles the webview widget and loads the url accordingly.
 * This also handles different hrefs, either loading them into the webview or opening them
 * in another app depending on the href url.
 */
public class WebViewFragment extends Fragment implements HomeActivity.HomeListener {
	private final String TAG = WebViewFragment.class.getName();
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * onCreateView calls url.contains directly, so the fragment must be created through
	 * newInstance with a non-null URL.
	 */
	private String url;
	private boolean showProgressText;

	private WebView mView;
	private ProgressBar progressBar;
	/**
	 * A ProgressBar drawn with a circular drawable, updated in step with the page progress when
	 * showProgressText is true.
	 */
	private ProgressBar mProgressText;
	private android.graphics.drawable.Drawable drawable;
	private SwipeRefreshLayout mySwipeRefreshLayout;

	public WebViewFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param url the url to load
	 * @param showProgressText whether the circular progress indicator is shown
	 * @return A new instance of fragment WebViewFragment.
	 */
	public static WebViewFragment newInstance( String url, boolean showProgressText ) {
		// Values go into the arguments bundle because the system re-creates fragments through the
		// empty constructor and passes the arguments back to the new instance.
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString( ARG_PARAM1, url );
		args.putBoolean( ARG_PARAM2, showProgressText );
		fragment.setArguments( args );
		return fragment;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if( getArguments() != null ) {
			url = getArguments().getString( ARG_PARAM1 );
			// Defaults to false when the flag is absent.
			showProgressText = getArguments().getBoolean( ARG_PARAM2, false );
		}
		setHasOptionsMenu( false );
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.webview_layout, container, false );
		progressBar = view.findViewById( R.id.progressBar );

		// Creating the progress text view
		drawable = getResources().getDrawable( R.drawable.percentage_circle );
		mProgressText = view.findViewById( R.id.progress_text );
		// Max and secondary progress are both 100, so the 0 to 100 values from onProgressChanged
		// map directly onto the drawable, with the secondary layer full.
		mProgressText.setProgress( 0 );
		mProgressText.setSecondaryProgress( 100 );
		mProgressText.setMax( 100 );
		mProgressText.setProgressDrawable( drawable );

		//Creating swipe refresh layout
		mySwipeRefreshLayout = view.findViewById( R.id.swipeContainer );
		// Pull-to-refresh is turned off when ".pdf" or ".xlsx" appears anywhere in the URL, not
		// only at its end.
		if( url.contains( ".pdf" ) || url.contains( ".xlsx" ) ) {
			mySwipeRefreshLayout.setEnabled( false );
		}
		mySwipeRefreshLayout.setOnRefreshListener(
			new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// If nothing has loaded yet, for example after starting offline, there is no
					// page to reload, so the original URL is loaded instead.
					if( mView.getUrl() == null ) {
						mView.loadUrl( url );
					}
					else {
						mView.reload();
					}
				}
			}
		);

		if( !showProgressText ) {
			mProgressText.setVisibility( View.GONE );
		}
		mView = view.findViewById( R.id.webview );
		WebSettings webSettings = mView.getSettings();
		// JavaScript must stay on for the scripts injected in onPageFinished to run.
		webSettings.setJavaScriptEnabled( true );
		webSettings.setBuiltInZoomControls( true );
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webSettings.setDisplayZoomControls( false );
		webSettings.setDomStorageEnabled( true );
		WebViewClient client = new WebViewClientImpl( getActivity() );
		mView.setWebViewClient( client );
		mView.setWebChromeClient( new WebChromeClient() {

			@Override
			public void onProgressChanged( WebView view, int newProgress ) {
				// newProgress runs from 0 to 100; on reaching 100 the circular indicator is
				// hidden, but it is still set to the value.
				progressBar.setProgress( newProgress );
				if( showProgressText ) {
					if( newProgress == 100 ) {
						mProgressText.setVisibility( View.GONE );
					}
					mProgressText.setProgress( newProgress );
				}
			}
		} );

		// With no connection nothing is loaded until a pull to refresh. The bar is hidden so it
		// does not stay on screen with no page coming.
		if( Utils.haveNetworkConnection( getContext() ) ) {
			mView.loadUrl( url );
		}
		else {
			Utils.showNoInternetDialog( getActivity() );
			progressBar.setVisibility( View.GONE );
		}

		/**
		 * Handles the download part of the application.
		 */
		mView.setDownloadListener( new DownloadListener() {
			@Override
			public void onDownloadStart( String url, String userAgent, String contentDisposition, String mimetype, long contentLength ) {
				// From API 23 the storage permission is checked at run time. When it is granted,
				// the app's own download dialog is used; otherwise the URL is handed to any app
				// that can view it. Below API 23 the dialog is always used.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
					if( ContextCompat.checkSelfPermission( getActivity(), WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED ) {
						Utils.downloadDialog( getActivity(), url, userAgent, contentDisposition, mimetype );
					}
					else {
						Intent intent = new Intent( Intent.ACTION_VIEW );
						intent.setData( Uri.parse( url ) );//Viewing file from url
						startActivity( intent );
					}

				}
				else {
					Utils.downloadDialog( getActivity(), url, userAgent, contentDisposition, mimetype );
				}
			}
		} );

		return view;
	}

	/**
	 * Handles the back button press of the webview framework, if the webview canGoBack() handles the url
	 * else returns the false and the HomeActivity handles the back press
	 */
	@Override
	public boolean onBackPressed() {
		if( mView != null && mView.canGoBack() ) {
			mView.goBack();
			return true;
		}
		( ( AppCompatActivity ) getActivity() ).getSupportActionBar().setDisplayHomeAsUpEnabled( false );
		return false;
	}

	/**
	 * Handles the webview url loading, if the href url contains tel: then dialer starts,
	 * if mailto:: the email application opens, else the url is loaded in the webview.
	 */
	public class WebViewClientImpl extends WebViewClient {

		private Activity activity = null;

		public WebViewClientImpl( Activity activity ) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) {
			// Only "tel:" is matched as a prefix; "mailto:" and "whatsapp" are matched anywhere in
			// the URL. Returning true stops the WebView from loading these links itself.
			if( url.startsWith( "tel:" ) ) {
				Intent tel = new Intent( Intent.ACTION_DIAL, Uri.parse( url ) );
				startActivity( tel );
				return true;
			}
			if( url.contains( "mailto:" ) ) {
				view.getContext().startActivity(
					new Intent( Intent.ACTION_VIEW,
						Uri.parse( url ) ) );
				return true;
			}
			if( url.contains( "whatsapp" ) ) {
				view.getContext().startActivity(
					new Intent( Intent.ACTION_VIEW,
						Uri.parse( url ) ) );
				return true;
			}
			// The indicators are shown again for every navigation loaded in the view, the circular
			// one only when showProgressText asked for it. onPageFinished hides them.
			progressBar.setVisibility( View.VISIBLE );
			if( showProgressText ) {
				mProgressText.setVisibility( View.VISIBLE );
			}
			// Every other URL is loaded into this same WebView explicitly, and true is returned so
			// the link never leaves the app.
			view.loadUrl( url );
			return true;
		}

		@Override
		public void onPageStarted( WebView view, String url, Bitmap favicon ) {
			super.onPageStarted( view, url, favicon );
			// canGoBack is true once there is history, so the drawer icon is swapped for an up
			// arrow. Nothing here switches it back when history is later cleared.
			if( mView.canGoBack() ) {
				HomeActivity.toggle.setDrawerIndicatorEnabled( false );
				( ( AppCompatActivity ) getActivity() ).getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			}
		}

		@Override
		public void onPageFinished( WebView view, String url ) {
			super.onPageFinished( view, url );
			// Several scripts can run for one page, picked by URL substrings. URLs containing
			// "mybackoffice" get one script, and other URLs containing "acu" get a similar one.
			// Both hide or remove page elements only after checking that each one exists. They
			// differ in that the first hides the right-hand menu togglers and the second removes
			// the first navbar. Their last statement uses $, so it needs jQuery on the page.
			if( url.contains( "mybackoffice" ) )
				view.loadUrl( "javascript:(function() { if(document.contains(document.getElementById('navbar-main'))) document.getElementById('navbar-main').style.display='none'; if(document.contains(document.getElementById('myCarousel'))) document.getElementById('myCarousel').style.display='none'; if(document.contains(document.getElementById('bottom'))) document.getElementById('bottom').remove(); if(document.contains(document.getElementById('footer'))) document.getElementById('footer').remove(); if(document.contains(document.querySelector('#return-to-top'))) document.querySelector('#return-to-top').remove();if(document.contains(document.getElementsByClassName('container-fluid  navbar-wrapper  marginless')[0])) document.getElementsByClassName('container-fluid  navbar-wrapper  marginless')[0].remove(); if(document.contains(document.getElementsByClassName('container-fluid   new-color-topz')[0])) document.getElementsByClassName('container-fluid   new-color-topz')[0].style.display = 'none'; if(document.contains(document.getElementsByClassName('section-divider textdivider  dark-Blu')[0])) document.getElementsByClassName('section-divider textdivider  dark-Blu')[0].style.display = 'none'; if(document.contains(document.getElementsByClassName('social')[0])) document.getElementsByClassName('social')[0].style.display = 'none'; if(document.contains(document.getElementsByClassName('newsdivider')[0])) document.getElementsByClassName('newsdivider')[0].remove(); if(document.contains(document.getElementsByClassName('brdcrum clearfix mb-3')[0])) document.getElementsByClassName('brdcrum clearfix mb-3')[0].remove(); if(document.contains(document.getElementsByClassName('navbar-toggle menu-toggler pull-left')[0])) document.getElementsByClassName('navbar-toggle menu-toggler pull-left')[0].style.marginLeft = '8px'; var list = document.getElementsByClassName('navbar-toggle menu-toggler pull-right');var i;for(i = 0; i < list.length; i++){ list[i].style.display = 'none'; }if(document.contains(document.getElementsByClassName('bottom-menu')[0])) document.getElementsByClassName('bottom-menu')[0].remove(); if(document.contains(document.getElementsByClassName('text-white font-weight-bold')[0])) document.getElementsByClassName('text-white font-weight-bold')[0].innerHTML = document.getElementsByClassName('text-white font-weight-bold')[0].innerHTML.replace(\"Welcome Home\",\"\"); if(document.getElementsByTagName('header')[0]) document.getElementsByTagName('header')[0].style.display = 'none'; $( 'section[style=\"padding-top: 150px\"]' ).css(\"padding-top\", \"10px\");})()" );
			if( url.contains( "acu" ) && !url.contains( "mybackoffice" ) )
				view.loadUrl( "javascript:(function() { if(document.contains(document.getElementById('navbar-main'))) document.getElementById('navbar-main').style.display='none'; if(document.contains(document.getElementById('myCarousel'))) document.getElementById('myCarousel').style.display='none'; if(document.contains(document.getElementById('bottom'))) document.getElementById('bottom').remove(); if(document.contains(document.getElementById('footer'))) document.getElementById('footer').remove(); if(document.contains(document.querySelector('#return-to-top'))) document.querySelector('#return-to-top').remove();if(document.contains(document.getElementsByClassName('container-fluid  navbar-wrapper  marginless')[0])) document.getElementsByClassName('container-fluid  navbar-wrapper  marginless')[0].remove(); if(document.contains(document.getElementsByClassName('container-fluid   new-color-topz')[0])) document.getElementsByClassName('container-fluid   new-color-topz')[0].style.display = 'none'; if(document.contains(document.getElementsByClassName('section-divider textdivider  dark-Blu')[0])) document.getElementsByClassName('section-divider textdivider  dark-Blu')[0].style.display = 'none'; if(document.contains(document.getElementsByClassName('social')[0])) document.getElementsByClassName('social')[0].style.display = 'none'; if(document.contains(document.getElementsByClassName('newsdivider')[0])) document.getElementsByClassName('newsdivider')[0].remove(); if(document.contains(document.getElementsByClassName('brdcrum clearfix mb-3')[0])) document.getElementsByClassName('brdcrum clearfix mb-3')[0].remove(); if(document.contains(document.getElementsByClassName('navbar')[0])) document.getElementsByClassName('navbar')[0].remove(); if(document.contains(document.getElementsByClassName('bottom-menu')[0])) document.getElementsByClassName('bottom-menu')[0].remove(); if(document.contains(document.getElementsByClassName('text-white font-weight-bold')[0])) document.getElementsByClassName('text-white font-weight-bold')[0].innerHTML = document.getElementsByClassName('text-white font-weight-bold')[0].innerHTML.replace(\"Welcome Home\",\"\"); if(document.getElementsByTagName('header')[0]) document.getElementsByTagName('header')[0].style.display = 'none'; $( 'section[style=\"padding-top: 150px\"]' ).css(\"padding-top\", \"10px\");})()" );
			// Removes the first element with class col-12 on pages whose URL contains this path.
			if( url.contains( "ace/regular/rea" ) )
				view.loadUrl( "javascript:(function() { if(document.contains(document.getElementsByClassName('col-12')[0])) document.getElementsByClassName('col-12')[0].remove(); })()" );
			// Hides the options holder on pages whose URL contains "holdinggraph".
			if( url.contains( "holdinggraph" ) )
				view.loadUrl( "javascript:(function() { if(document.contains(document.getElementsByClassName('option_hldr opensans_ft')[0])) document.getElementsByClassName('option_hldr opensans_ft')[0].style.display = 'none';})()" );
			// This runs on every page except those whose URL contains "historical".
			if( !url.contains( "historical" ) ) {
				view.loadUrl( "javascript:(function() { if(document.contains(document.getElementsByClassName('row mt-5')[0])) document.getElementsByClassName('row mt-5')[0].classList.remove(\"mt-5\");$( 'body' ).css(\"padding-left\", \"10px\");})()" );
			}
			// Pages without "news" in the URL lose the innermarketnav block. News pages keep it,
			// but lose the fixed side nav and get a full-width, left-aligned sub nav. For example,
			// a "mybackoffice" URL with neither "historical" nor "news" gets three scripts: its
			// own, the padding one and this removal.
			if( !url.contains( "news" ) )
				view.loadUrl( "javascript:(function() { if(document.contains(document.getElementsByClassName('innermarketnav')[0])) document.getElementsByClassName('innermarketnav')[0].remove(); })()" );
			else {
				view.loadUrl( "javascript:(function() { if(document.contains(document.getElementsByClassName('innermarketnav')[0])) {document.getElementsByClassName('market_fixedsidenav')[0].remove(); document.getElementsByClassName('market_subnav')[0].style.width = '100%'; document.getElementsByClassName('market_subnav')[0].firstElementChild.style.textAlign = 'left'; }})()" );
			}
			// After the scripts are queued the view is shown, both indicators are hidden and any
			// pull-to-refresh spinner is stopped.
			view.setVisibility( View.VISIBLE );
			progressBar.setVisibility( View.GONE );
			mProgressText.setVisibility( View.GONE );
			mySwipeRefreshLayout.setRefreshing( false );
			// Matching ignores case. Clearing history at the login page keeps back presses from
			// returning to pages viewed before it.
			if( url.toLowerCase().contains( "/loginmob" ) ) {
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error ) {

			// Only a failed host lookup of the page itself is handled. The page is replaced with a
			// blank one, and the snackbar is shown only while the fragment is still attached.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
				// This callback form only exists from API 23, hence the version check. Errors from
				// subresources or of other kinds are ignored here.
				if( error.getErrorCode() == ERROR_HOST_LOOKUP && request.isForMainFrame() ) {
					mView.loadUrl( "about:blank" );
					if( getActivity() != null ) {
						Utils.createSnackBarAndShow( getActivity(), getString( R.string.no_internet_msg ) );
					}
				}
			}
		}
	}

	/**
	 * Loads the original URL, not the page currently shown, and does nothing before the view
	 * exists.
	 */
	public void reload() {
		if( mView != null ) {
			mView.loadUrl( url );
		}
	}

	@Override
	public Animation onCreateAnimation( int transit, boolean enter, int nextAnim ) {
		// When the shared flag is set, a zero-length animation is returned, so fragment
		// transitions happen instantly.
		if( FragmentUtils.sDisableFragmentAnimations ) {
			Animation a = new Animation() {
			};
			a.setDuration( 0 );
			return a;
		}
		return super.onCreateAnimation( transit, enter, nextAnim );
	}

	@Override
	public void onDestroy() {
		// Turns back on the drawer icon that onPageStarted turned off once the WebView had
		// history.
		HomeActivity.toggle.setDrawerIndicatorEnabled( true );
		super.onDestroy();
	}
}
