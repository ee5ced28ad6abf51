/*
 * Sample capture screen built on the skeleton activity. It supplies the preview surface and
 * viewfinder from its layout, and shows a result panel with text, a thumbnail and a scan button; a
 * click on the button starts decoding. On every resume the panel shows a prompt. A decoded barcode
 * replaces the prompt through showResult, and hideResultViews clears the panel while a scan runs.
 */
package com.milerio.zxing.client.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.ViewfinderView;
import com.milerio.android.R;

public class CaptureExampleActivity extends CaptureSkeletonActivity implements
        View.OnClickListener {

    private View resultContainer;
    private Button scanButton;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The layout must be set before the lookups below, and before onResume, where the
        // controller fetches the viewfinder and surface through the getters of this class.
        super.setContentView(R.layout.capture);

        // Initializing the different UI components
        resultContainer = super.findViewById(R.id.result_view);
        scanButton = (Button) super.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // super.onResume starts the controller, but not the decoding. showMessage then hides the
        // viewfinder and shows the panel, so no scan runs until the button is pressed.
        super.onResume();

        // Every time the activity comes to the foreground, the start message is shown
        showMessage("Press scan to start", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final ViewfinderView getViewfinderView() {
        // The view is looked up again on every call instead of being cached. The controller calls
        // this from start and from initCamera.
        return (ViewfinderView) super.findViewById(R.id.viewfinder_view);
    }

    @Override
    public final SurfaceView getSurfaceView() {
        return (SurfaceView) super.findViewById(R.id.preview_view);
    }

    @Override
    public final void hideResultViews() {
        resultContainer.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);
    }

    @Override
    public final void showResult(Result result, Bitmap barcode) {
        showMessage(result.getText(), barcode);
    }

    /**
     * Shows the given content
     * 
     * @param msg
     *            The message to display
     * @param bitmap
     *            The optional thumbnail to display
     */
    private void showMessage(String msg, Bitmap bitmap) {
        ImageView barcodeImageView = (ImageView) findViewById(R.id.barcode_image_view);
        // When the bitmap is null, the old image is kept in the view but hidden. For example, the
        // resume prompt shows no stale thumbnail from the previous scan.
        if (bitmap != null) {
            // Adding thumbnail
            barcodeImageView.setImageBitmap(bitmap);
        }
        barcodeImageView.setVisibility(bitmap == null ? View.INVISIBLE
                : View.VISIBLE);

        // Adding text message
        TextView contentsTextView = (TextView) findViewById(R.id.contents_text_view);
        contentsTextView.setText(msg);

        // Showing the final result of the scan
        getViewfinderView().setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        scanButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The viewfinder is shown here as well as in startDecoding, so it reappears even when
        // startDecoding returns false because no decode handler exists yet.
        getViewfinderView().setVisibility(View.VISIBLE);
        getController().startDecoding(0L);
    }

}
