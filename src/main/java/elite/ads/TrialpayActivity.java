/*
 * Shows the TrialPay offerwall in a WebView and makes the Done button act both as an exit and as a
 * way back to the wall. The request URL carries the app version name and device identifiers as
 * query parameters. The first finished page whose URL contains tp_base_page=1 is remembered in
 * offerwallUrl, and the Done button uses it to tell the wall apart from pages reached from it.
 * Links that are not http(s) leave the WebView as ACTION_VIEW intents.
 */
package elite.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cyralin.R;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

//This is the activity which loads the TrialPay ads to offerwall
public class TrialpayActivity extends Activity {
    /**
     * Assigned in onCreate after the Done listener is registered; the listener reads it only on a
     * click, and by then it is set.
     */
    private WebView offerWallWebView;
	private static final String LOG_TAG = "Elite.TrialpayActivity";
    /**
     * Null until the base page has finished loading once; after that it never changes.
     */
    private String offerwallUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trialpay);

	    final Button doneButton = (Button) findViewById(R.id.doneButton);
	    doneButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	       	// Closes with RESULT_OK when the base page is not yet known or is the page on screen;
	       	// otherwise it returns to the base page.
	       	if ((offerwallUrl == null) || (offerWallWebView.getUrl().contains("tp_base_page=1"))) {
		        setResult(RESULT_OK);
	  	      	finish();
	       	} else {
        		//go back to the original page
		       offerWallWebView.loadUrl(offerwallUrl);
        		// History is cleared after the base page is loaded again, so the offer pages
        		// visited from it are not kept in the back list.
        		offerWallWebView.clearHistory();
        	}
	      }
	    });
	    
	    //Build the offerwall url with the app version and device identifiers
        PackageManager manager = this.getPackageManager();
        String appver = "";
		try {
			// On NameNotFoundException appver stays empty, and the parameter is sent with no
			// value.
			appver = manager.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
        
        String url = "https://www.trialpay.com/dispatch/TRIALPAY_DISPATCH_ID?sid=123";
        // Colons are stripped, so a value like 01:02:03:04:05:06 is sent as 010203040506.
        String imac = getWifiMacAddress().replaceAll(":","");
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = telephonyManager.getDeviceId();

        // Values are appended without URL encoding, and string concatenation turns a null
        // identifier into the text "null".
        url = url + "&appver=" + appver + "&androidid=" + android_id + "&imei=" + device_id + "&mac=" + imac;
        
        Log.v(LOG_TAG, "url: " + url);
        
        offerWallWebView = (WebView) findViewById(R.id.webView1);
	    WebSettings webSettings = offerWallWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    
	    webSettings.setUseWideViewPort(true);
	    webSettings.setLoadWithOverviewMode(true);
	    webSettings.setBuiltInZoomControls(true);

	    offerWallWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		offerWallWebView.loadUrl(url);

	    offerWallWebView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            Log.v(LOG_TAG, "shouldOverrideUrlLoading: " + url);
	            // Matches both http and https, and these stay inside the WebView.
	            if (url.startsWith("http")) {
		            Log.v(LOG_TAG, "shouldOverrideUrlLoading1");
		            view.loadUrl(url);
	            }
	            else {
	            	Log.v(LOG_TAG, "shouldOverrideUrlLoading2");
	            	//strip the "tpbow" prefix before handing the url to another app
	            	if (url.startsWith("tpbow"))
	            		url = url.substring(5);
	            	
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// With component and selector cleared, the system resolves the intent only
					// from its action, category and data.
					intent.setComponent(null);
					intent.setSelector(null);
					TrialpayActivity.this.startActivity(intent);
				}
	            // Returning true for every URL means the WebView never navigates on its own;
	            // http(s) pages are loaded explicitly above.
	            return true;				           
			}
	        
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	// Only the first matching page is kept, so later pages carrying the marker do not
	        	// move the base.
	        	if ((offerwallUrl == null) && (url.contains("tp_base_page=1"))) {
	        		offerwallUrl = url;
	        	}
	        }

    });	    
	}

	
	public static String getMacAddress() {
		try {
				ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces) {
	
				byte[] mac = intf.getHardwareAddress();
	
				if (mac==null) continue;
				
				StringBuilder buf = new StringBuilder();
				
				if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
		return buf.toString();
	}
		} catch (Exception ex) { } // for now eat exceptions
		
		return "";
	}	
	
	/**
	 * Returns whatever WifiManager reports for the current connection; onCreate calls replaceAll
	 * on the result, so a null here would throw.
	 */
	public String getWifiMacAddress() {
		WifiManager wifiManager  = (WifiManager)this.getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
}
