/*
 * Entry screen of the diagnostic flow, offering either a QR scan or a manual selection screen. A
 * scan first passes the camera permission check, then opens the ZXing capture screen limited to QR
 * codes. Its decoded text returns through onActivityResult and is sent to the server by
 * getFieldInfoFromQrCode. When the reply passes checkFieldQrCode, an Issue built from the returned
 * field data is handed to DiagnosticActivityStep2 under EXTRA_ISSUE_KEY. Any other outcome shows a
 * snackbar, or requests a logout on an auth error.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.FieldQrCode;
import eu.jalvirix.hiengage.beretta.models.Issue;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.FieldQrCodeResponseModel;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;

import okhttp3.Call;

public class DiagnosticActivity extends AbstractDrawerActivity {
    private static final int CAMERA_REQUEST_CODE = 88;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    CoordinatorLayout coordinatorLayout;

    private BerettaAPI berettaAPI;

    /**
     * Intent key for the Issue passed down the flow; DiagnosticActivityResult reads the Issue
     * under this same key, so both screens depend on it.
     */
    public static String EXTRA_ISSUE_KEY = "EXTRA_ISSUE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic);
        findViewsByIds();
        setViewsListeners();
        berettaAPI = BerettaAPI.getInstance(this);

        toolbarTitle.setText(getString(R.string.diagnostic_step_1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on every resume, not just in onCreate, so it stays hidden when the screen returns
        // from the scanner or a later step.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);

    }

    private void setViewsListeners() {
        findViewById(R.id.scanQrButton).setOnClickListener(view -> onClickScan());
        findViewById(R.id.selectTavButton).setOnClickListener(view -> onClickSelectTav());
    }


    void onClickScan() {
        // Scans only when the camera permission is already held; otherwise the request result
        // arrives in onRequestPermissionsResult under REQUEST_CAMERA_PERMISSION, which calls back
        // into this method.
        if( PermissionHandler.cameraPermissionChecker(this)){
            startCameraScan();
        }
    }
    void onClickSelectTav() {
        startActivity(new Intent(this, DiagnosticActivityStep1.class));
    }

    /**
     * initiateScan launches the capture screen for a result under IntentIntegrator.REQUEST_CODE,
     * which is the only request code onActivityResult handles; the beep is off and the prompt text
     * is empty.
     */
    public void startCameraScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats("QR_CODE");
        integrator.setBeepEnabled(false);
        integrator.setPrompt("");
        integrator.setCaptureActivity(ToolbarCaptureActivity.class);
        integrator.initiateScan();

    }

    private void startDiagnosticActivityStep2(Issue issue) {
        Intent intent = new Intent(this, DiagnosticActivityStep2.class);
        intent.putExtra(EXTRA_ISSUE_KEY, issue);
        startActivity(intent);
    }


    /**
     * Copies the four field values the server returned; checkFieldQrCode has already confirmed
     * that none of them is null.
     */
    private Issue generateIssueFromQrCode(FieldQrCode fieldQrCode) {
        Issue issue = new Issue();
        issue.setField_id(fieldQrCode.getFieldId());
        issue.setZoneName(fieldQrCode.getZoneName());
        issue.setZoneId(fieldQrCode.getZoneId());
        issue.setFieldNumber(fieldQrCode.getFieldNumber());
        return issue;
    }

    /**
     * True only when the model is non-null, its boxed success flag is non-null and true, and the
     * response carries all four non-null fields. The null check on the flag prevents an unboxing
     * exception. A successful reply missing only zoneName returns false.
     */
    private boolean checkFieldQrCode(FieldQrCodeResponseModel fieldQrCodeResponseModel) {
        boolean isOk = false;
        if (fieldQrCodeResponseModel != null && fieldQrCodeResponseModel.isSuccess() != null && fieldQrCodeResponseModel.isSuccess()) {
            FieldQrCode fieldQrCode = fieldQrCodeResponseModel.getResponse();
            if (fieldQrCode != null && fieldQrCode.getFieldId() != null && fieldQrCode.getZoneId() != null && fieldQrCode.getFieldNumber() != null && fieldQrCode.getZoneName() != null) {
                isOk = true;
            }
        }

        return isOk;
    }

    private void getFieldInfoFromQrCode(String fieldId) {
        showProgressDialog();
        // Every callback hides the progress dialog first, so no outcome leaves it on screen.
        berettaAPI.getFieldFromQrCode(fieldId, new BerettaAPI.ResponseCallback<FieldQrCodeResponseModel>() {
            @Override
            public void onResponse(Call call, FieldQrCodeResponseModel protocol) {
                hideProgressDialog();
                if (checkFieldQrCode(protocol)) {
                    startDiagnosticActivityStep2(generateIssueFromQrCode(protocol.getResponse()));
                } else {
                    // For example, success false with an error text equal to the INVALID_QR_CODE
                    // message shows invalid_qr_code. A successful reply with an incomplete field,
                    // or any other error, shows the generic server error.
                    if (protocol != null && protocol.getError() != null && protocol.getError().equals(FieldQrCodeResponseModel.FieldQrCodeError.INVALID_QR_CODE.getMessage())) {
                        MessageUtils.showSnackBar(DiagnosticActivity.this, coordinatorLayout, getString(R.string.invalid_qr_code), Snackbar.LENGTH_LONG);
                    } else {
                        MessageUtils.showSnackBar(DiagnosticActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
                    }
                }

            }

            @Override
            public void onAuthError(Call call) {
                hideProgressDialog();
                // An auth error ends the session instead of showing a message.
                Session.getInstance(DiagnosticActivity.this).requestLogout(DiagnosticActivity.this);
            }

            @Override
            public void onError(Call call) {
                hideProgressDialog();
                MessageUtils.showSnackBar(DiagnosticActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                hideProgressDialog();
                MessageUtils.showSnackBar(DiagnosticActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null parse result goes to super. A scan cancelled by the user gives null contents and
        // is ignored without a message.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null) {
                if (result.getContents() != null) {
                    getFieldInfoFromQrCode(result.getContents());
                }

            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result of asking for permissions are delivered here
        // Depending on the permission and the result, take appropriate action

        switch (requestCode) {

            case PermissionHandler.REQUEST_CAMERA_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calls onClickScan again rather than startCameraScan, so the permission check
                    // runs once more; it now passes and the scan starts.
                    onClickScan();
                } else if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                    // Reached only when the request was denied and the system will no longer show
                    // a rationale, meaning the user chose not to be asked again. A plain denial
                    // shows nothing.
                    MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.no_camera_permissions), Snackbar.LENGTH_SHORT);
                }
                return;
        }

    }
}
