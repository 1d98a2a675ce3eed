/*
 * Hosts a barcode and QR scanning screen under a toolbar, driving the scanner view through a
 * CaptureManager from the ZXing embedded library. The manager is built in onCreate, configured
 * from the launching intent and started with decode(), and then every lifecycle callback, the
 * saved state and key presses are handed on to it or to the scanner view, so the camera opens and
 * closes with the activity.
 */
package eu.jalvirix.hiengage.beretta.activities;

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

    private CaptureManager capture;
    TextView toolbarTitle;
    DecoratedBarcodeView barcodeScannerView;
    RelativeLayout settingsParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_appcompat);
        findViewsByIds();
        toolbarTitle.setText(getString(R.string.scan_qr));
        // The manager is created only after the views are looked up, because it needs the scanner
        // view; onResume and the later callbacks rely on this field being set here.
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
        // The scanner view gets each key first, and only keys it does not consume reach the
        // default activity handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
