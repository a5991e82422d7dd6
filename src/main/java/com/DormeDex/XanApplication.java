/*
 * Sets up process-wide state when the app starts: it hands the application context to the shared
 * XanModel singleton, reads the analytics URL and development flag from string resources, looks up
 * the installed version name, and then calls into XanServer and AnalyticsApi. The results sit in
 * public static fields, so any class can read them without a reference to this object.
 * getAppDeviceInfo builds a JSON description of the device and build for callers to send along.
 */
package com.DormeDex;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.DormeDex.model.AnalyticsApi;
import com.DormeDex.model.XanModel;
import com.DormeDex.model.XanServer;
import com.DormeDex.reader.classes.XanEduWebView;

import java.util.ArrayList;

public class XanApplication extends Application {
    private static XanModel mXanModel;

    private ArrayList<XanEduWebView> _webViews = new ArrayList<XanEduWebView>();

    public static boolean isDevelopment = false;
    public static String analyticsApiUrl;

    /**
     * Stays "N/A" when the package lookup below throws.
     */
    public static String appVersionName = "N/A";

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        Context applicationContext = this.getApplicationContext();

        mXanModel = XanModel.getInstance();
        mXanModel.setContext(applicationContext);

        analyticsApiUrl = getApplicationContext().getResources().getString(R.string.analytics_api_url);
        // Exact, case-sensitive match: only the resource text "YES" turns this on, so "yes" or "Y"
        // leave it false.
        isDevelopment = getApplicationContext().getResources().getString(R.string.is_development).equals("YES") ? true : false;

        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            PackageInfo pkgInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            appVersionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        XanServer.setDevelopment();

        appContext = this.getApplicationContext();
        AnalyticsApi.flushSavedEvents();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Returns the list itself, so every caller shares and changes the same instance.
     */
    public ArrayList<XanEduWebView> getWebViews() {
        return _webViews;
    }

    public XanModel getXanModel() {
        return mXanModel;
    }

    public static String getAppDeviceInfo()
    {
        String androidVersion = Build.VERSION.RELEASE;
        String modelName = Build.MODEL;
        String modelBrand = Build.BRAND;

        String versionCode = String.valueOf(BuildConfig.VERSION_CODE);
        // For brand "BrandX", model "M1" and Android "13", description reads "<flavor>
        // <versionName> on BrandX M1 (Android 13)", product is "BrandX M1" and version is
        // "<versionName> (<versionCode>)".
        return String.format("{ \"description\": \"%s\", \"manufacturer\": \"%s\", \"name\": \"%s\", \"os\": { \"family\": \"Android\", \"version\": \"%s\" }, \"product\": \"%s\", \"version\": \"%s (%s)\" }",
                String.format("%s %s on %s %s (Android %s)", BuildConfig.FLAVOR, BuildConfig.VERSION_NAME, modelBrand, modelName, androidVersion),
                modelBrand,
                BuildConfig.FLAVOR,
                androidVersion,
                String.format("%s %s", modelBrand, modelName),
                BuildConfig.VERSION_NAME,
                versionCode);
    }
}
