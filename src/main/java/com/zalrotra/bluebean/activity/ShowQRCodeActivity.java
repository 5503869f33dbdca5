/*
 * Shows a QR code built from the "result" intent extra, with a round profile photo above it that
 * Picasso loads from a local path, a server-relative path or a full URL. onCreate lets the whole
 * screen width start a swipe-back gesture, and initTitle picks the title from boolean extras. The
 * scan link opens the scanner behind a loading dialog, which the finish override later closes.
 */
package com.zalrotra.bluebean.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.utils.CircleTransform;
import com.zalrotra.bluebean.utils.QRCodeUtils;
import com.zalrotra.bluebean.widget.swipe.SwipeBackActivity;
import com.zalrotra.bluebean.widget.swipe.SwipeBackLayout;

import java.io.File;

public class ShowQRCodeActivity extends SwipeBackActivity {

    private ImageView photoImage;
    private ImageView qrCodeImage;
    private SwipeBackLayout swipeBackLayout;
    private TextView scanQrText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = getSwipeBackLayout();
        //左滑动屏幕关闭该页面
        swipeBackLayout.setEdgeTrackingEnabled(1);
        //手指从右到左边缘判断
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Setting the edge size to the full display width lets a swipe started anywhere on the
        // screen close it, not just one started near the edge.
        swipeBackLayout.setEdgeSize(metric.widthPixels);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_show_qrcode);
    }

    @Override
    protected void initTitle() {
        titleText.setText(getString(R.string.HSTR_SHOW_TWOCODE));
        // The checks run in order and each overwrites the title, so if several flags are set the
        // last true one wins: farmermem over farmer over circle.
        if(getIntent().getBooleanExtra("circle",false)){
            titleText.setText(getString(R.string.T_circleqr));
        }
        if(getIntent().getBooleanExtra("farmer",false)){
            titleText.setText(getString(R.string.G_empqr));
        }
        if(getIntent().getBooleanExtra("farmermem",false)){
            titleText.setText(getString(R.string.G_memqr));
        }
    }

    @Override
    protected void initViews() {
        photoImage = (ImageView) findViewById(R.id.photoiv);
        qrCodeImage = (ImageView) findViewById(R.id.qrcode_iv);
        scanQrText = (TextView)findViewById(R.id.scanqr);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any touch on the photo shows a toast and hides it; INVISIBLE keeps its space, so the QR
        // code does not move. Returning false leaves the event unconsumed.
        photoImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Toast.makeText(getApplicationContext(),getString(R.string.HSTR_HEY_PHOTO),Toast.LENGTH_LONG).show();
                photoImage.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        scanQrText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up while the scanner opens, and the finish override
                // closes it when this screen ends.
                showLoadingDialog(getString(R.string.HSTR_HOLDING),ShowQRCodeActivity.this);
                openActivity(ScanQrCodeActivity.class,true,0);
            }
        });
    }

    @Override
    protected void initData() {
        Intent it = getIntent();
        String result = it.getStringExtra("result");
        String photo = it.getStringExtra("photofor2c");
        Bitmap bm = null;
        try {
            // If encoding fails, bm stays null, and setImageBitmap(null) below leaves the QR view
            // empty.
            bm = QRCodeUtils.CreateTwoDCode(result);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // A missing or empty photo path gets a fixed non-empty string so the prefix checks have a
        // value; it matches none of them and falls to the last branch.
        if (TextUtils.isEmpty(photo)) {
            photo = "noPicassoUrl";
        }
        // Paths under /storage load as local files. "/images/x.png" is appended straight to the
        // server base, while "images/x.png" needs a slash added, and anything else is handed to
        // Picasso as is. Each branch shows the launcher icon until the image loads and crops the
        // image to a circle.
        if (photo.startsWith("/storage")) {
            Picasso.with(this).load(new File(photo)).placeholder(R.drawable.launcher_icon).transform(new CircleTransform()).into(photoImage);
        } else if(photo.startsWith("/images")){
            Picasso.with(this).load("https://server.example:9443"+photo).placeholder(R.drawable.launcher_icon).transform(new CircleTransform()).into(photoImage);
        } else if (photo.startsWith("images/")) {
            Picasso.with(this).load("https://server.example:9443/"+photo).placeholder(R.drawable.launcher_icon).transform(new CircleTransform()).into(photoImage);
        } else {
            Picasso.with(this).load(photo).placeholder(R.drawable.launcher_icon).transform(new CircleTransform()).into(photoImage);
        }

        qrCodeImage.setImageBitmap(bm);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void finish() {
        super.finish();
        closeLoadingDialog();
    }
}
