/*
 * Builds the wallpaper gallery in two stages. onCreate counts the numbered image assets and sizes
 * two-column cells from the screen, then gives both to an inline grid adapter that loads each cell
 * through Picasso. onResume runs after onCreate and again on each return to the screen; it
 * refreshes MyApp's shared ad list and gives the lower list a new adapter bound to that snapshot.
 * imageCount, cellWidth and cellHeight are set once in onCreate and are only read later by the
 * adapter.
 */
package com.dorvilia.wallpapers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of the wallpapers in assets/images (0.jpg, 1.jpg, ...) with MyApp's ad list under it. A tap
 * on cell n opens ShareActivity with "index" n; Back shows the StartApp exit dialog.
 */
public class GalleryActivityNew extends AppCompatActivity {
    ListView listViewApps;
    /**
     * Count of wallpapers, found as the unbroken run of names from 0.jpg; with 0.jpg, 1.jpg and
     * 3.jpg present it stops at 2, so 3.jpg is never shown.
     */
    int imageCount = 0;
    int cellWidth, cellHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_new);
        MyAppStartApp.getMyAppStartApp(this);
        try {
            // The listing also holds the framework's own images/ assets, so only 0.jpg, 1.jpg, ...
            // are counted.
            List<String> images = Arrays.asList(getAssets().list("images"));
            while (images.contains(imageCount + ".jpg")) {
                imageCount++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Two columns of 200dp high cells.
        cellWidth = getResources().getDisplayMetrics().widthPixels / 2;
        cellHeight = (int) (200 * getResources().getDisplayMetrics().density);
        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return imageCount;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as is; the cast holds because this adapter only ever
                // returns ImageViews.
                ImageView imageView = convertView == null ? new ImageView(GalleryActivityNew.this) : (ImageView) convertView;
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
                // Picasso decodes off the main thread, scaled to the cell and centre-cropped so
                // each cell is filled without distortion; loading into a reused view replaces that
                // view's earlier request.
                Picasso.with(GalleryActivityNew.this).load("file:///android_asset/images/" + position + ".jpg")
                        .resize(cellWidth, cellHeight).centerCrop().into(imageView);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GalleryActivityNew.this, ShareActivity.class);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
        listViewApps = findViewById(R.id.listViewApps);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing before taking the snapshot makes the rows and the click lookup use the same
        // list.
        MyApp.refreshAppList();
        // Taps index the list the adapter shows, even if a new ad load replaces MyApp.appList.
        final ArrayList<MyApp.App> shownList = MyApp.appList;
        listViewApps.setAdapter(new MyApp.AdapterAdsAppList(this, R.layout.row_applist, shownList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter tags each row with its position in shownList.
                String packageName = shownList.get((int) v.getTag()).getAppNextAd().getAdPackage();
                try {
                    // The market: scheme needs a store app; without one, startActivity throws
                    // ActivityNotFoundException and the web page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity; closing is left to the
        // dialog.
        MyAppStartApp.showDialog(this);
    }
}
