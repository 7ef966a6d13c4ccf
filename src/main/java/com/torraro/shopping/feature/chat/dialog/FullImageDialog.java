/*
 * Shows a list of image URLs in a full-screen, swipeable dialog and lets the user download the
 * image currently on screen. showDialog builds the view, registers a download-complete receiver
 * and ties the dialog's life to the host activity. The page listener keeps curImageUrl in step
 * with the visible page, so the download button acts on that image. The receiver flashes a saved
 * banner, and dismissing the dialog unregisters it, so each showDialog registration is paired with
 * one unregistration on dismiss.
 */
package com.torraro.shopping.feature.chat.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.torraro.shopping.core.data.singleton.AppSingleton;
import com.torraro.shopping.feature.chat.ChatUtils;
import com.torraro.shopping.feature.chat.adapter.ImageViewPagerAdapter;
import com.jrff.jffoods.R;

import java.util.ArrayList;
import java.util.List;

public class FullImageDialog {

    public Context mContext;
    public List<String> arrURL;
    public Dialog dialog;
    public int position;
    public ViewPager vp_full_image;
    public FrameLayout fl_download;
    public String curImageUrl;
    public LinearLayout ll_saved;

    /**
     * A null list is replaced by an empty one, so later code never sees null; position is only
     * stored here and is used as an index in showDialog.
     */
    public FullImageDialog(Context mContext, List<String> arrURL, int position) {
        this.mContext = mContext;
        this.position = position;
        if(arrURL == null) this.arrURL = new ArrayList<>();
        else this.arrURL = arrURL;
    }

    @SuppressLint("InflateParams")
    public void showDialog() {
        // Registered before anything else so a completed download is caught while the dialog is
        // open; it is unregistered only in the dismiss listener below.
        mContext.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // mContext must be an Activity and a LifecycleOwner; the casts here, in the permission
        // request and below throw ClassCastException otherwise.
        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_full_image, null);
        RelativeLayout rlFullImage = convertView.findViewById(R.id.rlFullImage);
        vp_full_image = convertView.findViewById(R.id.vp_full_image);
        FrameLayout fl_close = convertView.findViewById(R.id.fl_close);
        fl_download = convertView.findViewById(R.id.fl_download);
        // Downloads only when online and a URL is current. On Android M and later without storage
        // permission, the click only requests it with request code 1 and downloads nothing, so the
        // user must tap again after granting. Below M the install-time grant is taken as enough.
        fl_download.setOnClickListener(v -> {
            if(AppSingleton.isOnline) {
                if(!curImageUrl.equals("")) {
                    boolean isPermissionGranted = false;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            isPermissionGranted = true;
                        }
                        if(!isPermissionGranted) ActivityCompat.requestPermissions((Activity)mContext, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                    else isPermissionGranted = true;
                    if(isPermissionGranted) ChatUtils.downloadImage(mContext, curImageUrl);
                }
            }
            else  Toast.makeText(mContext, mContext.getResources().getString(R.string.key_network_not_available), Toast.LENGTH_SHORT).show();
        });
        fl_close.setOnClickListener(v -> dialog.dismiss());
        ll_saved = convertView.findViewById(R.id.ll_saved);
        // The full-screen theme without a title bar lets the pager fill the display; being
        // cancelable means Back dismisses it and runs the dismiss listener.
        dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(convertView);
        dialog.setCancelable(true);
        dialog.show();

        // A dialog still showing when the activity is destroyed is dismissed with it, which also
        // unregisters the receiver. Dismissing drops this observer, so the activity keeps no
        // closed dialog.
        Lifecycle lifecycle = ((LifecycleOwner) mContext).getLifecycle();
        LifecycleEventObserver dismissOnDestroy = (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss();
        };
        lifecycle.addObserver(dismissOnDestroy);
        dialog.setOnDismissListener(dialog -> {
            mContext.unregisterReceiver(onComplete);
            lifecycle.removeObserver(dismissOnDestroy);
        });

        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(mContext, arrURL);
        adapter.isEnableClickOnImage = false;
        vp_full_image.setAdapter(adapter);
        // position must be a valid index into arrURL: get throws IndexOutOfBoundsException
        // otherwise, which includes every position when the list is empty. curImageUrl is seeded
        // here because the listener is added after setCurrentItem and does not report this first
        // page.
        vp_full_image.setCurrentItem(position);
        curImageUrl = arrURL.get(position);
        vp_full_image.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the download target on the visible page; for example, swiping from page 0
                // to page 2 sets curImageUrl to arrURL.get(2).
                curImageUrl = arrURL.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reacts to every download-complete broadcast while registered, not only those started here,
     * and shows the saved banner for 1000 ms. The no-argument Handler uses the looper of the
     * thread running onReceive, which is the main thread for a receiver registered without a
     * handler.
     */
    public BroadcastReceiver onComplete=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ll_saved.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> ll_saved.setVisibility(View.GONE), 1000);
        }
    };

}
