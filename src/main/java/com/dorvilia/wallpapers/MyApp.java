/*
 * Loads a batch of Appnext ads when the application process starts, narrows them against a keyword
 * list fetched over HTTP, and keeps up to five of them in the static appList for display, or more
 * if many preferred packages match. loadAppNextAds requests the ads, and its listener hands them
 * to getAdFilterList. That method's worker thread splits the downloaded file into filter keywords
 * and preferred packages and fills myloadedAds, then posts a Runnable through a Handler that moves
 * ads into appList via addAppnextAdInApplist. The static fields are shared with the nested adapter
 * and with refreshAppList, which drops ads for apps already installed.
 */
package com.dorvilia.wallpapers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MyApp extends Application {
    /**
     * Ads that passed the keyword filter. It is null from loadAppNextAds until the worker thread
     * replaces it, and preferred ads are removed from it as they move into appList.
     */
    public static ArrayList<AppnextAd> myloadedAds=new ArrayList<>();
    public static MyApp.App app;
    /**
     * Rows for display. runnableUpdate rebuilds it and refreshAppList prunes it; it stays empty if
     * loading fails or no connection is available.
     */
    public static ArrayList<MyApp.App> appList;
    /**
     * Package names read from the marker line onward in the filter file, in file order. That order
     * decides which preferred ads come first in appList.
     */
    public static ArrayList<String> preferedAdList=new ArrayList<>();
    /**
     * Set in onCreate. isAppInstalled and the Picasso prefetch read it, so both need onCreate to
     * have run first.
     */
    public  static Context context ;
    public static String ourServerUrl="http://adserver.example/appdata/services/ads/appnext/adImages/";
    public String adFilterURl="https://www.dropbox.com/s/example000000/adsFilter_wideimage.txt?dl=1";
    public static AppnextAPI api;
    /**
     * Number of ads asked for in each request; the filter then keeps a subset of them.
     */
    public int loadAdCount=45;
    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
        // Ads load once per process start, using the application object as context.
        loadAppNextAds(context);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        api.finish();
    }

    /**
     * Resets all shared lists before each request, so results from an earlier load are not merged
     * with the new ones.
     */
    public void loadAppNextAds(Context appContext) {

     myloadedAds=null;
        appList = new ArrayList<MyApp.App>();
        preferedAdList=new ArrayList<>();
        api = new AppnextAPI(appContext, getResources().getString(R.string.appNext_ID));
        AppnextAPI.AppnextAdListener adListener = new AppnextAPI.AppnextAdListener() {

            @Override
            public void onError(String error) {
            }

            @Override
            public void onAdsLoaded(ArrayList ads) {
                //Loading ads succeeded, filter them
                getAdFilterList(appContext, ads);
            }

        };
        api.setAdListener(adListener);
        // Asks for loadAdCount ads with a fixed postback parameter; the results arrive through
        // adListener.
        AppnextAdRequest request = new AppnextAdRequest().setCount(loadAdCount).setPostback("Postback_parameter");
        api.loadAds(request);

    }
    public void getAdFilterList(final Context appContext, final ArrayList<AppnextAd> serverAds){
        // new Handler() binds to the looper of the thread that calls this method, so
        // runnableUpdate runs there and not on the worker thread.
        final Handler handlerupdate = new Handler();
        final Runnable runnableUpdate = new Runnable() {
            @Override
            public void run() {
                // If no ad passed the filter, the Runnable does nothing and appList keeps what
                // loadAppNextAds left in it.
                if (myloadedAds != null && myloadedAds.size()>0) {
                    appList=new ArrayList<App>();

                    // Preferred packages come first, in file order, and each matching ad moves out
                    // of myloadedAds into appList. This pass has no cap, so appList can grow past
                    // five here.
                    if(preferedAdList.size()>0){
                        for (int ps = 0; ps < preferedAdList.size(); ps++) {
                            String preferedAdString=preferedAdList.get(ps);
                            for (int pv = 0; pv <myloadedAds.size() ; pv++) {
                                AppnextAd  appnextAd=myloadedAds.get(pv);
                                if(appnextAd.getAdPackage().equalsIgnoreCase(preferedAdString)){
                                    myloadedAds.remove(pv);
                                    // Steps back after the removal so the element that slid into
                                    // index pv is still checked.
                                    pv--;
                                    addAppnextAdInApplist(appnextAd);
                                }
                            }
                        }
                    }

                    // Tops appList up to five from the remaining ads, in server order. For
                    // example, 2 preferred ads plus 10 remaining ads adds the first 3 of those and
                    // then stops.
                    if(appList.size()<5){
                        for (int r = 0; r < myloadedAds.size() ; r++)
                        {
                            if(appList.size() == 5)
                                break;
                            final AppnextAd  appnextAd=myloadedAds.get(r);
                            addAppnextAdInApplist(appnextAd);
                        }
                    }
                }
            }
        };
        // Without a connection nothing is fetched or posted, so appList stays empty.
        if (CommonUtilities.isInternetConnectionAvailable(appContext)) {
           Thread t= new Thread() {
                @Override
                public void run() {

                    HttpURLConnection urlConnection = null;
                    BufferedReader rdr = null;
                    try {
                        // Replaced before the request, so after a failure the Runnable sees an
                        // empty or partly filled list.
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
                        boolean isSortingListStart=false;

                        for (String line = rdr.readLine(); line != null; line = rdr.readLine()) {
                            // All whitespace is stripped, so " com.a.b " becomes "com.a.b". Lines
                            // before the one holding "&&sortKey&&" become filter keywords; that
                            // line and every later line go to preferedAdList.
                            line=line.replaceAll("\\s+","");
                               if(line.contains("&&sortKey&&")){
                                   isSortingListStart=true;
                               }
                            if(!isSortingListStart){
                                filterAdsKeyWordsList.add(line);
                            }else{
                                preferedAdList.add(line);
                            }
                        }
                        rdr.close();
                        if(filterAdsKeyWordsList != null || filterAdsKeyWordsList.size()>0){
                            // Ads keep their server order, and each ad is tested against the
                            // keywords in file order. Empty keywords, such as blank lines, are
                            // skipped.
                            for (int p = 0; p < serverAds.size(); p++) {
                                AppnextAd ad = serverAds.get(p);
                                for (int f = 0; f < filterAdsKeyWordsList.size(); f++) {
                                    if(!filterAdsKeyWordsList.get(f).isEmpty()){
                                        // An ad is added once, for the first keyword it matches,
                                        // either by title substring or by exact package, ignoring case.
                                        if(ad.getAdTitle().toLowerCase().trim().contains(filterAdsKeyWordsList.get(f).toLowerCase().trim()) || ad.getAdPackage().toLowerCase().equals(filterAdsKeyWordsList.get(f).toLowerCase())   ){
                                            myloadedAds.add(ad);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        // The error is logged and swallowed; the Runnable below is still posted
                        // with whatever myloadedAds holds.
                        Log.e("MyApplication", "Error while loading the ad filter", e);
                        if (rdr != null) try { rdr.close(); } catch (IOException e2) { }
                    }
                    if (urlConnection != null) urlConnection.disconnect();
                // Posted after the connection closes, whether the fetch succeeded or failed, so
                // the list is built only after the filter pass ends.
                handlerupdate.post(runnableUpdate);
                }
            };
            t.start();
        }
    }
    /**
     * Removes ad rows whose package is now installed, keeping non-ad rows. The index steps back
     * after each removal so the shifted row is still checked.
     */
    public static void refreshAppList(){
        if(appList!=null && appList.size()!=0){
            for (int i = 0; i < appList.size(); i++) {
                if( appList.get(i).getIsAd() && isAppInstalled(appList.get(i).getAppNextAd().getAdPackage())){
                    appList.remove(i);
                    i--;
                }
            }
        }
    }
    public static boolean isAppInstalled(String packageName) {
        // A NameNotFoundException from the lookup means the package is absent. This needs context,
        // which onCreate sets.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public void  addAppnextAdInApplist(AppnextAd appnextAd){
        // Marked as an ad, so the row's title and description come from appnextAd.
        App app = new App(true);
        app.setAppNextAd(appnextAd);
        // Warms Picasso's cache with the ad's wide image
        // Image URL is ourServerUrl plus package plus ".jpg", e.g. package "com.a.b" gives
        // ".../adImages/com.a.b.jpg".
        Picasso.with(context).load(ourServerUrl + app.getAppNextAd().getAdPackage() + ".jpg").fetch();
        // Rows are shown in the order they are appended here.
        appList.add(app);
    }
    /**
     * A list row that is either an ad or a fixed app. For ad rows, title and description are read
     * from appNextAd, so it must be set before they are read. The adapter uses the icon path only
     * for non-ad rows.
     */
    public static class App{
        private String title = "";
        private String description = "";
        private String appPackageName = "";
        private String iconPath = "";
        private Boolean isAd = false;
        private AppnextAd appNextAd;

        public App(boolean isad){
            this.isAd = isad;
        }

        public String getTitle() {
            return isAd? getAppNextAd().getAdTitle() : title;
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
            return isAd? getAppNextAd().getAdDescription(): description ;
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
        public AppnextAd getAppNextAd() {
            return appNextAd;
        }
        public void setAppNextAd(AppnextAd appNextAd) {
            this.appNextAd = appNextAd;
        }
    }
    /**
     * Binds App rows to the row_applist layout. Each row's tag holds its position so
     * clickListenerListItem can find the matching entry.
     */
    public static class AdapterAdsAppList extends ArrayAdapter<MyApp.App> {
        private Activity context;
        private ArrayList<MyApp.App> list;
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
                // Ad icons load from the ad's own image URL, scaled to 100 by 100 pixels.
                Picasso.with(context).load(app.getAppNextAd().getImageURL()).resize(100,100).into(imageViewIcon);
            }else{
                // Non-ad icons come from the app's assets at appicons/<iconPath>.png.
                Picasso.with(context).load("file:///android_asset/appicons/"+app.getIconPath()+".png").resize(100,100).into(imageViewIcon);
            }
            row.setOnClickListener(clickListenerListItem);
            row.setTag(position);

            return row;
        }
        /**
         * Decodes the same asset path into a Bitmap; any failure, such as a missing file, returns
         * null.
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
