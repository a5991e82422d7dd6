/*
 * Holds the app-wide server configuration and helpers that the network code shares, all as static
 * state: endpoint URLs, intent extra keys, status and error codes, a cookie store, and the current
 * user's credentials. setDevelopment rewrites the production URLs to test and staging hosts when
 * development mode is on, then lets mLocal repoint only the sync URL, so it has to run before any
 * URL is read. The credential setters lazily create one XanCredentials from mContext, so
 * setContext needs to come first. getQuery builds encoded form strings, and the getRequestResponse
 * methods read replies, turning any failure into null or an empty string.
 */
package com.DormeDex.model;

import android.content.Context;
import android.util.Log;

import com.DormeDex.XanApplication;
import com.DormeDex.account.classes.XanCredentials;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class XanServer {
	public static Context mContext = null;
	private static XanCredentials mCreds = null;
	public static Boolean mDevelopment;
	
	/**
	 * The chained assignment sets both mDevelopment and mLocal to false during class
	 * initialization, so neither is null when setDevelopment unboxes them.
	 */
	public static Boolean mLocal = XanServer.mDevelopment = false;
	
	/**
	 * Production endpoints; they are non-final so setDevelopment can overwrite them, and code must
	 * read them after that call to see the test hosts.
	 */
	public static String URL_FORGOT_PASSWORD        										=	"https://main.readerhost.example/perl/loginhelp";
	/**
	 * Ends in "PACKID=" so a caller appends the pack identifier to form the download request.
	 */
	public static String URL_PROTOCOL_DOWNLOAD        										= "https://main.readerhost.example/perl/munger?ACTION=DOWNLOAD&IPAD=1&PACKID=";
	public static String URL_LOGOUT                   										= "https://main.readerhost.example/perl/cpcc_main?ACTION=LOGOUT&XML=1";
	public static String URL_SB_LOGOUT              										= "https://account.partnerhost.example/serve/user_mgmt/mobile_app_logout.html";
	public static String URL_SB_DEVICE              										= "https://account.partnerhost.example/serve/user_mgmt/mobile_app_register_device.html";
	public static String URL_ACCOUNT                  										= "https://main.readerhost.example/Login";
	public static String URL_LOGIN                    										= "https://main.readerhost.example/thirdparty";
	public static String URL_RETRIEVE_AVAILABLE											= "https://main.readerhost.example/perl/MyLibrary?IPADLIST=1";
	/**
	 * Also ends in "=" and expects an identifier to be appended.
	 */
	public static String URL_RETRIEVE_EPUBINFO												= "https://main.readerhost.example/perl/MyLibrary?EPUBINFO=";
	public static String URL_REGISTRATION_INFO   											= "https://main.readerhost.example/register?ACTION=UPDATE&XML=1";
	public static String URL_DRM                   										= "https://main.readerhost.example/perl/authenticator";
	
	public static String URL_HOST                   										= "https://main.readerhost.example";
	public static String URL_SERVER            												= "https://main.readerhost.example/ipad/";
	public static String URL_XANEDU              											= "https://main.readerhost.example/perl/MyLibrary";
	public static String URL_NOTIFY              											= "https://main.readerhost.example/perl/munger?ACTION=EPUBPDFTRACK";
	public static String URL_SYNC                                                           = "https://sync.readerhost.example/sync";
    public static String URL_ASSESSMENTS                                                    = "https://sync.readerhost.example/assessments/get_form";
	
	/**
	 * Keys for values passed between components in Intent extras.
	 */
	public static final String EXTRA_SCREEN_NAME											= "SCREEN_NAME";
	public static final String EXTRA_PASSWORD												= "PASSWORD";
	public static final String EXTRA_FULL_NAME												= "FULL_NAME";
	public static final String EXTRA_TITLE													= "TITLE";
	public static final String EXTRA_FILE_SIZE												= "FILE_SIZE";
	public static final String EXTRA_COURSE_PACK_ID											= "COURSE_PACK_ID";
	public static final String EXTRA_COOKIE_STORE											= "COOKIE_STORE";
	public static String EXTRA_LOGIN_COOKIES												= "LOGIN_COOKIES";
	
	/**
	 * A single cookie store taken from a new CookieManager and shared by the whole process;
	 * AssessmentActivity copies its cookies into the WebView before loading a page.
	 */
	public static CookieStore mCookies														= new CookieManager().getCookieStore();
	
	/**
	 * Download states, running from -1 for error through 2 for finished.
	 */
	public static final int DOWNLOAD_STATUS_ERROR											= -1;
	public static final int DOWNLOAD_STATUS_IDLE											= 0;
	public static final int DOWNLOAD_STATUS_RUNNING											= 1;
	public static final int DOWNLOAD_STATUS_FINISHED										= 2;
	
	// Request actions..
	public static final int ACCOUNT_LOGIN_REQUEST											= 1001;
	/**
	 * Request codes for account actions, numbered on from ACCOUNT_LOGIN_REQUEST.
	 */
	public static final int ACCOUNT_BUY														= 1002;
	public static final int ACCOUNT_REDEEM_KEY												= 1003;
	public static final int ACCOUNT_LIBRARY													= 1004;

	public static final int HTTP_OK															= 200;
	
	// Error levels
	public static final			int	ERROR_OK												= 0;
	/**
	 * Error codes are large negative values, each distinct and none equal to ERROR_OK, so any
	 * non-zero mError marks a failure.
	 */
	public static final			int	ERROR_CONNECTION										= -1000001;
	public static final			int	ERROR_REGISTRATION										= -1000002;
	public static final			int	ERROR_DOWNLOAD											= -1000003;
	public static final			int	ERROR_AVAILABLE											= -1000004;
	public static final			int	ERROR_LOGIN												= -1000005;
	public static final			int	ERROR_DEVOUR											= -1000006;
	public static final			int	ERROR_XML												= -1000007;
	public static final			int	ERROR_LOGOUT											= -1000008;
	public static final			int	ERROR_BROWSER											= -1000009;
	public static final			int	ERROR_FORGOT											= -1000010;
	public static final			int	ERROR_KEY												= -1000011;
	public static final			int	ERROR_DRM												= -1000012;

	// Instance variables
	public int mError 																		= 0;
	/**
	 * Together with mError, which starts at 0 (ERROR_OK), this holds the per-instance outcome; the
	 * message starts empty.
	 */
	public String mErrorMessage																= "";

	/**
	 * Stores the context that is later handed to XanCredentials when the first credential setter
	 * runs.
	 */
	public static void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Replaces the static endpoint URLs with the test and staging hosts when either this class's
	 * flag or XanApplication.isDevelopment is true; otherwise the production values stay.
	 */
	public static void setDevelopment() {
		if ((XanServer.mDevelopment) || (XanApplication.isDevelopment)) {
			// Setup development environment...
			//
			URL_FORGOT_PASSWORD        										=	"https://test.readerhost.example/perl/loginhelp";
			URL_PROTOCOL_DOWNLOAD        										= "https://test.readerhost.example/perl/munger?ACTION=DOWNLOAD&IPAD=1&PACKID=";
			URL_LOGOUT                   										= "https://test.readerhost.example/perl/cpcc_main?ACTION=LOGOUT&XML=1";
			URL_SB_LOGOUT              										= "https://staging.partnerhost.example/serve/user_mgmt/mobile_app_logout.html";
			URL_SB_DEVICE              										= "https://staging.partnerhost.example/serve/user_mgmt/mobile_app_register_device.html";
			URL_ACCOUNT                  										= "https://test.readerhost.example/Login";
			URL_LOGIN                    										= "https://test.readerhost.example/thirdparty";
			URL_RETRIEVE_AVAILABLE												= "https://test.readerhost.example/perl/MyLibrary?IPADLIST=1";
			URL_RETRIEVE_EPUBINFO												= "https://test.readerhost.example/perl/MyLibrary?EPUBINFO=";
			URL_REGISTRATION_INFO   											= "https://test.readerhost.example/register?ACTION=UPDATE&XML=1";
			URL_DRM                   											= "https://test.readerhost.example/perl/authenticator";

			URL_HOST                   											= "test.readerhost.example";
			URL_SERVER            												= "https://test.readerhost.example/ipad/";
			URL_XANEDU              											= "https://test.readerhost.example/perl/MyLibrary";
			URL_NOTIFY              											= "https://test.readerhost.example/perl/munger?ACTION=EPUBPDFTRACK";
			URL_SYNC                                                            = "https://sync-dev.readerhost.example/sync";
            URL_ASSESSMENTS                                                     = "https://sync-dev.readerhost.example/assessments/get_form";
		}

		// Setup Local environment...
		//	
		if (mLocal) {
			// This runs after the development block, so with mLocal set only URL_SYNC changes, and
			// it overrides the development sync URL too.
			URL_SYNC                                                    = "https://192.168.254.28:3000/sync";
			Log.d("SERVER", URL_SYNC);
		}
	}
	
	/**
	 * Each credential setter creates the shared XanCredentials on first use from mContext, which
	 * is still null if setContext has not run, and then updates one field on it.
	 */
	public static void setPassword(String password) {
		if (mCreds == null) {
			mCreds = new XanCredentials(mContext);
		}
		
		mCreds.setPassword(password);
	}
	
	/**
	 * Same lazy creation as setPassword; all three setters work on one credentials object.
	 */
	public static void setUsername(String username) {
		if (mCreds == null) {
			mCreds = new XanCredentials(mContext);
		}
		
		mCreds.setUsername(username);
	}
	
	public static void setUserID(String userID) {
		if (mCreds == null) {
			mCreds = new XanCredentials(mContext);
		}
		
		mCreds.setUserID(userID);
	}
	
	/**
	 * Builds an application/x-www-form-urlencoded string from params by joining UTF-8 encoded
	 * key=value pairs with "&" in the map's iteration order. A null value becomes an empty value,
	 * so {user: "a b", token: null} gives "user=a+b&token=", and an empty map gives an empty
	 * string.
	 */
	public static String getQuery(Map<String, String> params) throws UnsupportedEncodingException  {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for(String key : params.keySet()) {
            // The flag places "&" only between pairs, never before the first one.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            
            String value = params.get(key);
            
            if (value == null) {
            	value = "";
            }
            
            result.append(URLEncoder.encode(value, "UTF-8"));
        }

        return result.toString();
    }
	
	/**
	 * Returns the connection's response stream, or null if opening it throws for any reason, such
	 * as an I/O failure, so callers must check for null rather than catch.
	 */
	public static InputStream getRequestResponse(HttpsURLConnection conn) {
		InputStream in;
		try {
			in = conn.getInputStream();
		} catch (Exception e) {
			in = null;
		}
		
		return in;
	}
	
	/**
	 * Same behavior as the HTTPS overload, for plain HTTP connections.
	 */
	public static InputStream getRequestResponse(HttpURLConnection conn) {
		InputStream in;
		try {
			in = conn.getInputStream();
		} catch (Exception e) {
			in = null;
		}
		
		return in;
	}
	
	/**
	 * Reads the whole response body as text using the platform default charset. readLine drops
	 * line terminators, so a body of "a\nb" comes back as "ab". Any exception yields an empty
	 * string, so to the caller a failed read looks the same as an empty body.
	 */
	public static String getRequestResponseString(HttpsURLConnection conn) {
		String result = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String inputLine;
			StringBuilder response = new StringBuilder();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			
			in.close();		
			result = response.toString();
		} catch (Exception e) {
			result = "";
		}
		
		return result;
	}
	
	/**
	 * Plain HTTP counterpart of the method above, with the same joining of lines and the same
	 * empty result on failure.
	 */
	public static String getRequestResponseString(HttpURLConnection conn) {
		String result = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String inputLine;
			StringBuilder response = new StringBuilder();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			
			in.close();		
			result = response.toString();
		} catch (Exception e) {
			result = "";
		}
		
		return result;
	}

}
