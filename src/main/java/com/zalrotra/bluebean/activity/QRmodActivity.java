/*
 * Encodes the "qrcode" intent extra as a QR bitmap with QRCodeUtils and shows it full screen
 * without a title bar; tapping the surrounding layout closes the screen.
 */
package com.zalrotra.bluebean.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.WriterException;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.utils.QRCodeUtils;

@Deprecated
public class QRmodActivity extends Activity {
    private RelativeLayout qrLayout;
    private ImageView qrImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_moments_qr);
        qrLayout=(RelativeLayout)findViewById(R.id.qrlayout);
        qrImageView=(ImageView)findViewById(R.id.qrcode_iv);
        qrLayout.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View arg0) {
					finish();
				}
		});
        String result = getIntent().getStringExtra("qrcode");
        Bitmap bm = null;
 		// If encoding fails, bm stays null and the image view is cleared instead of showing an
 		// earlier code.
 		try {
 			bm = QRCodeUtils.CreateTwoDCode(result);
 		} catch (WriterException e) {
 			e.printStackTrace();
 		}
 		qrImageView.setImageBitmap(bm);
    }
}
