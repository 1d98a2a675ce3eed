/*
 * Runs a barcode scan inside a screen with its own toolbar, using the zxing CaptureManager on the
 * layout's DecoratedBarcodeView. onCreate builds the manager from the launching intent and starts
 * decoding. Each lifecycle callback then forwards to the manager so the scanner follows the
 * activity.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import eu.jalvirix.hiengage.beretta.R;

public class ToolbarCaptureActivity extends AppCompatActivity {

   TextView toolbarTitle;
   private CaptureManager capture;
   DecoratedBarcodeView barcodeScannerView;
   RelativeLayout settingsParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture_appcompat);
        findViewsByIds();
        toolbarTitle.setText(getString(R.string.scan_qr));

        // The manager needs the scanner view, so findViewsByIds must run first.
        // initializeFromIntent applies the intent's scan options and any saved state before decode
        // starts the scan.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    private void findViewsByIds() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        settingsParent = findViewById(R.id.settingsParent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
        // Hides the settings control in the toolbar layout.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the scanner view first; only keys it does not handle reach the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
