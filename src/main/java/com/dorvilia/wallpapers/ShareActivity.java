package com.dorvilia.wallpapers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.commonsware.cwac.provider.StreamProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.placed.client.android.persistent.PlacedAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareActivity extends Activity {
	/**
	 * Holds the in-memory JPEG copy most recently passed to WallpaperManager; each
	 * setWallpaperFullStrech call replaces it.
	 */
	ByteArrayInputStream wallpaperStream;
	ProgressDialog progressDialog;
	public WallpaperManager wManager;
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the location request.
	 */
	private final static int MY_PERMISSIONS_REQUEST_FOR_LOCATION = 10601;
	/**
	 * Static and shared by all instances; onCreate reassigns both this and PROVIDER from
	 * R.string.authority before any button can call getUri.
	 */
	private static String AUTHORITY="";
	private static Uri PROVIDER=Uri.parse("content://"+AUTHORITY);
	/**
	 * Set by saveToExternalSoragePermanent to the target file and shown in the success toast.
	 */
	File wallpaperOnSDFilePAth;
	String applicationFolderName = "Wallpapers";
	public Boolean isFileSaved = false;
	/**
	 * Written on the save worker thread and read afterwards by the Runnable that thread posts.
	 */
	public Boolean isFileSavedOnSDCard= false;
	
	File wallpapertempFilePath=new File(Environment.getExternalStorageDirectory()+File.separator +"Wallpapers.jpg");
	File wallpaperSDCardDirectory;
	Bitmap orignalBitmap=null;
	String strechWallpaperMessage = "Wallpaper has been set successfully";
	/**
	 * Asset number from the intent, defaulting to 0; for 3 it selects images/3.jpg, saves as 3.jpg
	 * and shares assets/3.jpg.
	 */
	int index=0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		// Must follow setContentView because initialization looks up the ad view and the buttons.
		initialization();
		initializedPlacedSDK();
		AUTHORITY = getResources().getString(R.string.authority);
        PROVIDER=Uri.parse("content://"+AUTHORITY);
		applicationFolderName= getResources().getString(R.string.appFolderName);
		// With appFolderName "Wallpapers" this yields <external storage>/WallPapers/Wallpapers/.
		wallpaperSDCardDirectory=new File(Environment.getExternalStorageDirectory()+File.separator + "WallPapers"+File.separator + applicationFolderName+File.separator);
		index=getIntent().getIntExtra("index", 0);
		AssetManager assetManager = getApplicationContext().getAssets();
		try {
			// If opening or decoding fails, orignalBitmap stays null and setWallpaperFullStrech
			// shows its error toast instead of applying.
			InputStream imageStream =assetManager.open("images/"+index+".jpg");
			orignalBitmap = BitmapFactory.decodeStream(imageStream);
			imageStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 wManager = WallpaperManager.getInstance(getApplicationContext());
	}
	
	
	@Override
	protected void onDestroy() {
		// Frees the bitmap's pixel memory, so nothing may use orignalBitmap after this point.
		if(orignalBitmap !=null)
		{
			orignalBitmap.recycle();
		}
		super.onDestroy();
	}
	private void initializedPlacedSDK(){
		// Above API 22 registration waits for a runtime grant of fine location; older versions
		// grant permissions at install, so they register at once.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			showPermissionDialog();
		} else {
			PlacedAgent.setRestrictDeviceIds(this, true);
			PlacedAgent.registerAppWithDialog(this, "YOUR_PLACED_APP_ID");
		}
	}

	private void showPermissionDialog() {
		// When the permission is already held no request is made, so onRequestPermissionsResult is
		// not called from here.
		int hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FOR_LOCATION);
			}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_FOR_LOCATION:{
				// permissions and grantResults are parallel arrays; registration happens on the
				// first granted fine-location entry, while a denial or empty arrays do nothing.
				for(int idx=0; idx<permissions.length; idx++)
				{
					if(Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[idx])
							&& grantResults[idx] == PackageManager.PERMISSION_GRANTED)
					{
						PlacedAgent.setRestrictDeviceIds(this, true);
						PlacedAgent.registerAppWithDialog(this, "YOUR_PLACED_APP_ID");
						return;
					}
				}
			}break;
		}
	}

	/**
	* This methode is used to load the ad and create listeners
	*/
public void initialization(){
	// Initializes Mobile Ads with the app ID from resources, then loads the banner into the
	// layout's AdView.
	MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.rectangle_Admob_ID));
	AdView adView = findViewById(R.id.adView);
	AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
    adView.loadAd(adRequestBanner);
	// One dialog is created here and reused by every save; hide and dismiss keep it off screen
	// until show is called.
	progressDialog = new ProgressDialog(this);
	progressDialog.setMessage("Please Wait....");
	progressDialog.hide();
	progressDialog.dismiss();
	// A single listener routes each click by view id to one of the four actions.
	View.OnClickListener clickListner=new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
			if(v.getId()==R.id.buttonStrech){
				setWallpaperFullStrech();
				
			}else if(v.getId()==R.id.buttonScreenLock){
				setAsScreenLock();
				
			}else if (v.getId()==R.id.buttonShareAs){
				shareImage();
			}else if (v.getId()==R.id.buttonSave){
				saveWallpaperToSDCardPermanently();
			}
		}
	};
	findViewById(R.id.buttonStrech).setOnClickListener(clickListner);
	findViewById(R.id.buttonScreenLock).setOnClickListener(clickListner);
	findViewById(R.id.buttonShareAs).setOnClickListener(clickListner);
	findViewById(R.id.buttonSave).setOnClickListener(clickListner);
}
	/**
	 * This method is used to Strech the wallpaper full screen to view
	 */
	public void setWallpaperFullStrech() {
		// Only a hint to the collector before a full-size byte copy of the image is allocated.
		System.gc();
		try 
		{
			if(orignalBitmap!=null){
				// setStream takes an InputStream, so the bitmap is re-encoded as quality-100 JPEG
				// into memory, briefly holding the image both as pixels and as bytes.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				orignalBitmap.compress(Bitmap.CompressFormat.JPEG , 100, bos); 
				byte[] bitmapdata = bos.toByteArray();
				wallpaperStream = new ByteArrayInputStream(bitmapdata);
				wManager.setStream( wallpaperStream );
				wManager.setWallpaperOffsetSteps(0, 0);
				strechWallpaperMessage = "Wallpaper has been set successfully";
				Toast.makeText(getApplicationContext(), strechWallpaperMessage, Toast.LENGTH_LONG).show();
			}else{
				strechWallpaperMessage = "There is some error occured.Please try again";
				Toast.makeText(getApplicationContext(), strechWallpaperMessage, Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) 
		{
			strechWallpaperMessage = "There is some error occured.Please try again";
			Toast.makeText(getApplicationContext(), strechWallpaperMessage, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void saveWallpaperToSDCardPermanently() {
		// Proceeds only when the state is exactly MEDIA_MOUNTED; read-only or absent storage gets
		// the SD card toast.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			progressDialog.show();
			// Created here on the click's main thread, so the posted Runnable runs where the
			// dialog and toasts may be touched.
			final Handler handlerupdate = new Handler();
			final Runnable runnableUpdate = new Runnable() {
				@Override
				public void run() {

					progressDialog.hide();
					progressDialog.dismiss();
					if (isFileSavedOnSDCard) {
						Toast.makeText(getApplicationContext(), "Wallpaper successfully saved on " + wallpaperOnSDFilePAth, Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(getApplicationContext(), "There is some error occured. Please try again", Toast.LENGTH_SHORT).show();
					}
				}
			};
			// Writing happens off the main thread; the Runnable is posted only after the write
			// returns, so it reads the final flag value.
			Thread saveThread = new Thread() {
				@Override
				public void run() {
					saveToExternalSoragePermanent(
							orignalBitmap);
					handlerupdate.post(runnableUpdate);
				}
			};
			saveThread.start();

		} else {
             Toast.makeText(getApplicationContext(), "This feature requires SD Card, Please insert SD Card and try again",
				 Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 
	 * @param bitmapImage
	 * this method is used to save wallpaper on the fixed location of sd card 
	 */
	public void saveToExternalSoragePermanent(Bitmap bitmapImage) {
		// Reset first so a failure on this attempt is never reported as an earlier success.
		isFileSavedOnSDCard=false;
		if(!wallpaperSDCardDirectory.exists())
			wallpaperSDCardDirectory.mkdirs();

		wallpaperOnSDFilePAth = new File(wallpaperSDCardDirectory, index+".jpg");

	    // Any earlier copy is deleted and recreated; a createNewFile failure is only logged,
	    // leaving FileOutputStream to decide whether the write can proceed.
	    if(wallpaperOnSDFilePAth.exists ()) 
	    	wallpaperOnSDFilePAth.delete (); 

	    try {
	        wallpaperOnSDFilePAth.createNewFile();
	    } catch (IOException e1) {
	        e1.printStackTrace();
	    }

	    FileOutputStream fos = null;
	    // The flag becomes true only after compress and close both return without an exception; on
	    // an exception the stream is closed if it was opened.
	    try {
	        fos = new FileOutputStream(wallpaperOnSDFilePAth);
	        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        fos.close();
	        isFileSavedOnSDCard=true;
	    } catch (Exception e) {
	        e.printStackTrace();
	        isFileSavedOnSDCard=false;
	        if (fos != null) try { fos.close(); } catch (IOException e2) { }
	    }
	 } 
	/**
	 * 
	 * @param bitmapImage
	 * This method is used to save wallpaper in to the temp location on the external storage, if it is mounted
	 */
	public void saveToExternalSorage(Bitmap bitmapImage) {

		// Same steps as the permanent save but to the fixed temp file and isFileSaved; when
		// storage is not mounted nothing is written and the flag stays false.
		isFileSaved=false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		   if(wallpapertempFilePath.exists ()) 
			   wallpapertempFilePath.delete (); 

		    try {
		        wallpapertempFilePath.createNewFile();
		    } catch (IOException e1) {
		        e1.printStackTrace();
		    }

		    FileOutputStream fos = null;
		    try {
		        fos = new FileOutputStream(wallpapertempFilePath);
		        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		        fos.close();
		        isFileSaved=true;
		    } catch (Exception e) {
		        e.printStackTrace();
		        isFileSaved=false;
		        if (fos != null) try { fos.close(); } catch (IOException e2) { }
		    }
		 }
			
	 } 
	
	/**
	 * This method opens a "Set as" chooser for the wallpaper, e.g. to set it as screen lock
	 */
	public void setAsScreenLock(){
	   	    // ACTION_ATTACH_DATA with type image/jpeg lets the chosen app use the image, and the
	   	    // read-URI flag gives that app access to the provider URI.
	   	    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	 	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	 	    // Any exception while building the URI or starting the chooser is ignored, so the tap
	 	    // then shows nothing.
	 	    try {
				Uri uri= getUri();
				if (uri!=null){
					intent.setDataAndType(uri, "image/jpeg");
					intent.putExtra("mimeType", "image/jpeg");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(intent, "Set as:"));
				}
			} catch (Exception e) {
			}
	}
	
	public void shareImage(){
		 String path="assets/"+index+".jpg";
		
		 Intent share=new Intent(Intent.ACTION_SEND);
		 String extension=null;
		 // For "assets/3.jpg" the last '.' gives extension "jpg", which MimeTypeMap maps to the
		 // share type; without a '.' no type is set.
		 int pos=path.lastIndexOf('.');
		 if (pos>0){
			 extension=path.substring(pos + 1);
		 }
		 if (extension!=null){
			 share.setType(MimeTypeMap.getSingleton()
			 .getMimeTypeFromExtension(extension));
		 }
		 share.putExtra(Intent.EXTRA_STREAM, getUri());
		 share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		 startActivity(Intent.createChooser(share, "Share Asset"));
		
	}	
	/**
	 * Returns a content:// URI for the current wallpaper asset, for
	 * use with Intents ACTION_ATTACH_DATA and ACTION_SEND.
	 * 
	 * @return Uri referencing the asset through the StreamProvider content provider
	 */
	private Uri getUri() {
		 String path="assets/"+index+".jpg";
		return(PROVIDER.buildUpon().appendPath(StreamProvider.getUriPrefix(AUTHORITY))
		.appendPath(path).build());
	}
	
}
