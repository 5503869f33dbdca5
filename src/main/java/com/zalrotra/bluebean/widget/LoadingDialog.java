/*
 * Shows a centred dialog with a progress indicator and a "please wait" text. The dialog does not
 * dim the screen behind it and cannot be cancelled by touching outside. The progress bar's
 * indeterminate drawable is swapped for a BeanLoadingDrawable that carries the wait text.
 */
package com.zalrotra.bluebean.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.widget.hsloadmore.BeanLoadingDrawable;

public class LoadingDialog extends Dialog {
    private WindowManager.LayoutParams mlayoutParams;
    private LayoutInflater mlayoutInflater;
    private Context mContext;
    public LoadingDialog(Context pContext) {
        super(pContext, R.style.Dialog);
        mContext=pContext;
        mlayoutInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pbView = mlayoutInflater.inflate(R.layout.weight_loadingdialog, null);
        setContentView(pbView);
        ProgressBar progressBar = (ProgressBar) pbView.findViewById(R.id.loading_bar);
        // The old drawable's bounds are captured before the swap and applied to the new drawable,
        // so it draws in the same area.
        Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
        progressBar.setIndeterminateDrawable(new BeanLoadingDrawable.Builder(pContext).text(getContext().getResources().getString(R.string.wait_please)).build());
        progressBar.getIndeterminateDrawable().setBounds(bounds);
        mlayoutParams = getWindow().getAttributes();
        mlayoutParams.gravity = Gravity.CENTER;
        // A dimAmount of 0 leaves the screen behind unshaded, and an alpha of 1 keeps the dialog
        // fully opaque.
        mlayoutParams.dimAmount = 0.00f;
        mlayoutParams.alpha = 1.0f;
        getWindow().setAttributes(mlayoutParams);
        // Touching outside does not cancel the dialog, so it stays until code dismisses it.
        setCanceledOnTouchOutside(false);
    }

    public void setLoadText(String pText) {

    }
}
