/*
 * Shows a dialog listing up to five StartApp native ads that were filtered against a package list
 * fetched over HTTP, adding two fixed app rows when fewer than two rows remain. getMyAppStartApp
 * builds an instance whose constructor starts the SDK and loads native ads. The ad listener passes
 * them to getAdFilterList, whose worker thread keeps ads whose package is in the downloaded list.
 * It then posts a Runnable that rebuilds the static appList and sends an impression for each kept
 * ad. showDialog prunes appList through refreshAppList and binds it to AdapterAdsAppList; clicks
 * launch the app or open its store page for fixed rows, and report a click for ads.
 */
package com.dorvilia.wallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MyAppStartApp {
    StartAppNativeAd startAppNativeAd;
    /**
     * Holds the last instance built by getMyAppStartApp; each call replaces it and starts loading
     * again.
     */
    private static MyAppStartApp  myAppStartAppObject;
    public Activity activity;
    /**
     * Ads whose package matched the filter file. It is null from loadStartAppAd until the worker
     * thread replaces it.
     */
    public static ArrayList<NativeAdDetails> myloadedAds=new ArrayList<>();
    /**
     * Reused by refreshAppList as it builds each fixed row in turn.
     */
    public static App app;
    /**
     * Rows shown by showDialog. runnableUpdate replaces it, and refreshAppList prunes and tops it
     * up.
     */
    public static ArrayList<App> appList;
    /**
     * Application context taken in initializeStartAppAd; isAppInstalled and sendImpression both
     * use it.
     */
    public  static Context context ;
    public static String ourServerUrl="http://adserver.example/appdata/services/ads/appnext/adImages/";
    /**
     * The filter file is read as one package name per line, with whitespace removed.
     */
    public String adFilterURl ="http://adserver.example/appdata/services/ads/appnext/adsFilter_wideimage.txt";

    MyAppStartApp(Activity ctx){
        initializeStartAppAd(ctx);
    }
    /**
     * Starts SDK setup and ad loading. Until the filtered ads arrive, showDialog finds no ad rows
     * and shows only the fixed rows.
     */
    public static void getMyAppStartApp(Activity ctx){
        myAppStartAppObject = new MyAppStartApp(ctx);
    }
    private void initializeStartAppAd(Activity ctx) {
        context = ctx.getApplicationContext();
        // Initialises the SDK before any ad object is created, then turns off its splash and
        // automatic interstitials so it doesn't show those by itself.
        StartAppSDK.init(ctx, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        loadStartAppAd(ctx);
    }

    public void loadStartAppAd(final Activity activity) {

     // Resets shared state so a reload starts from an empty list.
     myloadedAds=null;
        appList = new ArrayList<App>();
        startAppNativeAd = new StartAppNativeAd(activity);
        AdEventListener adListener = new AdEventListener(){
            @Override
            public void onReceiveAd(Ad ad) {
                // Native ads are read from startAppNativeAd itself rather than from the callback
                // argument.
                ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
                getAdFilterList(activity,ads);
                // Native Ads successfully received, filter them
            }
            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // A failure is only logged, so appList stays empty until the next load.
                Log.e("MyApplication", "Error while loading Ad");
            }
        };
        // Requests 25 ads and has the SDK download their bitmaps, which the adapter later shows
        // without another network call.
        startAppNativeAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(25)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2), adListener);

    }
    public void getAdFilterList(Context activity, final ArrayList<NativeAdDetails> serverAds){
        // Bound to the looper of the thread calling this method, so runnableUpdate runs on that
        // thread.
        final Handler handlerupdate = new Handler();
        final Runnable runnableUpdate = new Runnable() {
            @Override
            public void run() {
                // Takes the first five matched ads in server order; for example, 8 matches gives
                // the first 5. With no matches, appList keeps its previous content.
                if (myloadedAds != null && myloadedAds.size()>0) {
                    appList = new ArrayList<App>();
                    for (int r = 0; r < myloadedAds.size() ; r++)
                    {
                        if(appList.size() == 5)
                            break;
                        NativeAdDetails  ad=myloadedAds.get(r);
                        App app = new App(true);
                        app.setStartAppAD(ad);
                        // An impression is reported as soon as an ad enters appList, whether or
                        // not the dialog is ever shown.
                        app.getStartAppAD().sendImpression(context);
                        appList.add(app);
                    }

                }
            }
        };
        // Without a connection nothing is fetched, so no ad rows are built.
        if (CommonUtilities.isInternetConnectionAvailable(activity)) {
            Thread t= new Thread() {
                @Override
                public void run() {

                    HttpURLConnection urlConnection = null;
                    BufferedReader rdr = null;
                    try {
                        // Replaced before the request, so after a failure the Runnable sees an
                        // empty or partial list; if it is empty, the Runnable changes nothing.
                        myloadedAds=new ArrayList<>();
                        URL url = new URL(adFilterURl);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        urlConnection.setRequestProperty("Content-Language", "en-US");

                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.connect();

                        InputStream iStream = urlConnection.getInputStream();
                        rdr = new BufferedReader(new InputStreamReader(iStream));

                        ArrayList<String> filterAdsKeyWordsList=new ArrayList<>();
                        // Every line becomes a keyword once whitespace is stripped, including
                        // blank lines, which are skipped below.
                        for (String line = rdr.readLine(); line != null; line = rdr.readLine()) {
                            line=line.replaceAll("\\s+","");
                            filterAdsKeyWordsList.add(line);
                        }
                        rdr.close();

                        if(filterAdsKeyWordsList != null || filterAdsKeyWordsList.size()>0){
                            // An ad passes if its package equals a listed package, ignoring case.
                            // The break keeps an ad from being added twice when its package
                            // appears twice in the file.
                            for (int p = 0; p < serverAds.size(); p++) {
                                NativeAdDetails ad = serverAds.get(p);
                                for (int f = 0; f < filterAdsKeyWordsList.size(); f++) {
                                    if(!filterAdsKeyWordsList.get(f).isEmpty()){
                                        if(ad.getPackacgeName().toLowerCase().equals(filterAdsKeyWordsList.get(f).toLowerCase())  ){
                                            myloadedAds.add(ad);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        // The error is logged and swallowed; the Runnable below is still posted.
                        Log.e("MyApplication", "Error while loading the ad filter", e);
                        if (rdr != null) try { rdr.close(); } catch (IOException e2) { }
                    }
                    if (urlConnection != null) urlConnection.disconnect();
                // Posted after disconnect, whether the fetch succeeded or failed.
                handlerupdate.post(runnableUpdate);
                }
            };
            t.start();
        }
    }
    /**
     * Can be called before any ad has loaded. A null appList is replaced by an empty one, which
     * refreshAppList then fills with the two fixed rows.
     */
    public static void showDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        if(appList==null)
            appList=new ArrayList<>();
        refreshAppList();
        // The dialog keeps the list it was built from, even if a reload replaces appList meanwhile.
        final ArrayList<App> shownList = appList;
        final View.OnClickListener clickListenerListItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter set the tag to the row position. It indexes shownList, which is the
                // list the adapter was given.
                int position = (int)v.getTag();
                App app = shownList.get(position);
                if(app != null){
                    // A fixed row launches its app if installed, or opens the app's store page if
                    // not.
                    if(!app.getIsAd()){
                        boolean isAppInstalled = CommonUtilities.appInstalledOrNot(app.getAppPackageName() ,activity);
                        if(isAppInstalled){
                            PackageManager manager = activity.getPackageManager();
                            try {
                                Intent i = manager.getLaunchIntentForPackage(app.getAppPackageName());
                                // A missing launch intent is sent to the same catch as an unknown
                                // package, so the click only closes the dialog.
                                if (i == null) {
                                    throw new PackageManager.NameNotFoundException();
                                }
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                activity.startActivity(i);
                            } catch (PackageManager.NameNotFoundException e) {

                            }
                        }else{
                            try {
                                // Tries the market: link first. If no activity handles it, the web
                                // store page is opened instead.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse( "market://details?id="+app.getAppPackageName() )));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse( "https://play.google.com/store/apps/details?id="+app.getAppPackageName() )));
                            }
                        }
                    }else{
                        // Returns before cancel, so the dialog stays open for an ad row that holds
                        // no ad.
                        if(app.getStartAppAD() == null)
                            return;
                        // Ad clicks are passed to the SDK through sendClick with this activity.
                        app.getStartAppAD().sendClick(activity);
                    }
                // Closes the dialog after any handled row click.
                dialog.cancel();
                }
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_list_nativead);
        // Touches outside the dialog don't close it; a row click or the Exit button does.
        dialog.setCanceledOnTouchOutside(false);
        ListView mylistView=dialog.findViewById(R.id.mylistView);
        //setting Adapter
        AdapterAdsAppList adaperList=new AdapterAdsAppList(activity,R.layout.row_applist,shownList,clickListenerListItem);

        mylistView.setAdapter(adaperList);
        Button buttonExit = dialog.findViewById(R.id.buttonExit);
        buttonExit.setText("Exit");
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Exit also finishes the calling activity, not just the dialog.
                activity.finish();
            }
        });
        dialog.show();
    }


  /**
   * Expects appList to be non-null, which showDialog ensures. Removes ad rows whose app is now
   * installed, stepping the index back after each removal. Then, if fewer than two rows remain, it
   * appends two fixed rows: 1 ad left gives 3 rows, and none left gives 2.
   */
  public static void refreshAppList() {
        for (int i = 0; i < appList.size(); i++) {
            if( appList.get(i).getIsAd() && isAppInstalled(appList.get(i).getStartAppAD().getPackacgeName())){
                appList.remove(i);
                i--;
            }
        }
      // Fixed rows are not ads, so the loop above never removes them. Once added, the count stays
      // at two or more and later calls don't add them again until appList is replaced.
      if(appList.size() < 2){
          app = new App(false);
          app.setTitle("Positive Life Tips");
          app.setAppPackageName("com.appthink.positivelifetips");
          // The adapter loads this icon from assets as appicons/<iconPath>.png.
          app.setIconPath("positivelifetips");
          app.setDescription("Life is a lot easier and more enjoyable when you have a positive attitude.");
          appList.add(app);

          app = new App(false);
          app.setTitle("Beautiful Wallpapers");
          app.setAppPackageName("com.pixzella.beautifulwallpapers");
          app.setIconPath("beautifulwallpapers");
          app.setDescription("Super collection of Beautiful Wallpaper,");
          appList.add(app);
      }


    }
    public static boolean isAppInstalled(String packageName) {
        // A NameNotFoundException from the lookup means the package is not installed. This needs
        // context, which initializeStartAppAd sets.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A row that is either a StartApp ad or a fixed app. Ad rows read title and description from
     * startAppAD, so it must be set before the adapter binds the row. Package name and icon path
     * serve the fixed rows.
     */
    public static class App{
        private String title = "";
        private String description = "";
        private String appPackageName = "";
        private String iconPath = "";
        private Boolean isAd = false;
        private NativeAdDetails startAppAD;

        public App(boolean isad){
            this.isAd = isad;
        }

        public String getTitle() {
            return isAd? getStartAppAD().getTitle() : title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getIconPath() {
            return iconPath;
        }
        public void setIconPath(String iconName) {
            this.iconPath =  iconName;
        }
        public String getDescription() {
            return isAd? getStartAppAD().getDescription() : description ;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public String getAppPackageName() {
            return appPackageName;
        }
        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }
        public Boolean getIsAd() {
            return isAd;
        }
        public void setIsAd(Boolean isAd) {
            this.isAd = isAd;
        }
        public NativeAdDetails getStartAppAD() {
            return startAppAD;
        }

        public void setStartAppAD(NativeAdDetails startAppAD) {
            this.startAppAD = startAppAD;
        }
    }
    /**
     * Binds rows the same way as the adapter in MyApp, except that ad icons come from the bitmap
     * the SDK downloaded instead of from a URL.
     */
    public static class AdapterAdsAppList extends ArrayAdapter<App> {
        private Activity context;
        private ArrayList<App> list;
        private View.OnClickListener  clickListenerListItem;
        public AdapterAdsAppList(Activity context, int resource, ArrayList<App> objects , View.OnClickListener  clickListenerListItem) {
            super(context, resource, objects);
            this.context=context;
            this.list=objects;
            this.clickListenerListItem=clickListenerListItem;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view=convertView;
            try{
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view=loadView(view,inflater,position);
            }catch(Exception e){
            }
            return  view;
        }
        private View loadView(View view,LayoutInflater layoutInflator, int position){
            View row = layoutInflator.inflate(R.layout.row_applist,null);
            final App app=list.get(position);
            TextView textViewName=row.findViewById(R.id.textViewTitle);
            TextView textViewDescription=row.findViewById(R.id.textViewDescription);
            ImageView imageViewIcon=row.findViewById(R.id.iconImageView);
            textViewName.setText(app.getTitle());
            textViewDescription.setText(app.getDescription());

            if(app.getIsAd()){
                // Uses the bitmap the SDK fetched because setAutoBitmapDownload(true) was
                // requested in loadStartAppAd.
                imageViewIcon.setImageBitmap(app.getStartAppAD().getImageBitmap());
            }else{
                Picasso.with(context).load("file:///android_asset/appicons/"+app.getIconPath()+".png").resize(100,100).into(imageViewIcon);
            }
            row.setOnClickListener(clickListenerListItem);
            // The tag is the position the click listener uses to index shownList.
            row.setTag(position);
            return row;
        }
        /**
         * Decodes appicons/<filename>.png from assets; returns null if opening or decoding fails.
         */
        public Bitmap getIconImageFromAsset(Context context, String filename) {
            Bitmap bitmap = null;
            InputStream buffer = null;
            try {
                AssetManager assets = context.getResources().getAssets();
                buffer = new BufferedInputStream((assets.open("appicons/" +filename+".png")));
                bitmap = BitmapFactory.decodeStream(buffer);
                buffer.close();
            } catch (Exception e) {  }
            return bitmap;
        }
    }
}
