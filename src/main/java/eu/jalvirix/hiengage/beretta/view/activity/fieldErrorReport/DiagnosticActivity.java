/*
 * Starts a field error report, either by scanning a QR code on site or by opening a manual
 * selection screen. The scan button checks camera permission and then starts a QR-only zxing scan
 * through ToolbarCaptureActivity. The scanned text comes back in onActivityResult and is sent to
 * the server through issueRepo. A complete reply becomes an Issue, which is passed to
 * DiagnosticActivityStep2 under EXTRA_ISSUE_KEY. The manual button opens DiagnosticActivityStep1
 * with no extras.
 */
package eu.jalvirix.hiengage.beretta.view.activity.fieldErrorReport;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.FieldQrCode;
import eu.jalvirix.hiengage.beretta.model.data.Issue;
import eu.jalvirix.hiengage.beretta.model.remote.repo.IssueRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.FieldQrCodeResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.activity.ToolbarCaptureActivity;

import okhttp3.Call;

public class DiagnosticActivity extends AbstractDrawerActivity {

    private static final int CAMERA_REQUEST_CODE = 88;

    CoordinatorLayout coordinatorLayout;

    TextView toolbarTitle;

    RelativeLayout settingsParent;

    /**
     * Intent extra name for the Parcelable Issue; DiagnosticActivityResult reads the Issue back
     * with this same key.
     */
    public static String EXTRA_ISSUE_KEY = "EXTRA_ISSUE_KEY";

    private IssueRepo issueRepo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic);
        findViewsByIds();
        setViewsListeners();
        issueRepo = IssueRepo.getInstance(this);
        toolbarTitle.setText(getString(R.string.diagnostic_step_1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only in onCreate, so the settings area is hidden again each
        // time the screen returns to the foreground.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
    }

    private void setViewsListeners(){
        findViewById(R.id.scanQrButton).setOnClickListener(view -> onClickScan());
        findViewById(R.id.selectTavButton).setOnClickListener(view -> onClickSelectTav());
    }

    void onClickScan(){
        // When this returns false no scan starts here. If camera permission is later granted under
        // REQUEST_CAMERA_PERMISSION, onRequestPermissionsResult calls this method again.
        if(PermissionHandler.cameraPermissionChecker(this))
            startCameraScan();
    }

    void onClickSelectTav(){
        startActivity(new Intent(this,DiagnosticActivityStep1.class));
    }

    /**
     * The scan accepts only QR codes, with no beep and an empty prompt. initiateScan starts the
     * capture for a result under IntentIntegrator.REQUEST_CODE, which onActivityResult handles.
     */
    public void startCameraScan(){
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.setPrompt("");
        intentIntegrator.setCaptureActivity(ToolbarCaptureActivity.class);
        intentIntegrator.initiateScan();
    }

    private void startDiagnosticActivityStep2(Issue issue){
        Intent intent = new Intent(this, DiagnosticActivityStep2.class);
        intent.putExtra(EXTRA_ISSUE_KEY, issue);
        startActivity(intent);
    }

    /**
     * Copies only the four location fields into a fresh Issue. checkFieldQrCode has already made
     * sure none of them is null.
     */
    private Issue generateIssueFromQrCode(FieldQrCode qrCode){
        Issue issue = new Issue();
        issue.setField_id(qrCode.getFieldId());
        issue.setZoneName(qrCode.getZoneName());
        issue.setZoneId(qrCode.getZoneId());
        issue.setFieldNumber(qrCode.getFieldNumber());
        return issue;
    }

    private boolean checkFieldQrCode(FieldQrCodeResponseModel responseModel){
        // isSuccess is checked for null before it is used as a condition, so a reply with no
        // success flag counts as a failure instead of throwing on unboxing.
        if(responseModel != null && responseModel.isSuccess() != null && responseModel.isSuccess()){
            FieldQrCode fieldQrCode = responseModel.getResponse();
            // A successful reply that lacks any one of the four fields is rejected, and the caller
            // then shows the generic server error.
            if(fieldQrCode != null && fieldQrCode.getFieldId() != null && fieldQrCode.getZoneId() != null && fieldQrCode.getFieldNumber() != null && fieldQrCode.getZoneName() != null)
                return true;
        }
        return false;
    }

    private void getFieldInfoFromQrCode(String qrCode){
        // Each of the four callbacks below hides this dialog before doing anything else.
        showProgressDialog();
        issueRepo.getFieldFromQrCode(qrCode, new BerettaApi.ResponseCallback<FieldQrCodeResponseModel>() {
            @Override
            public void onResponse(Call call, FieldQrCodeResponseModel responseModel) {
                hideProgressDialog();
                if(checkFieldQrCode(responseModel))
                    startDiagnosticActivityStep2(generateIssueFromQrCode(responseModel.getResponse()));
                else {
                    // An invalid code is recognised only by matching the error text against
                    // INVALID_QR_CODE's message. Any other failure, including a null reply, shows
                    // the generic server error.
                    if(responseModel != null && responseModel.getError() != null && responseModel.getError().equals(FieldQrCodeResponseModel.FieldQrCodeError.INVALID_QR_CODE.getMessage()))
                        SnackBarHelper.show(DiagnosticActivity.this, coordinatorLayout, getString(R.string.invalid_qr_code));
                    else
                        SnackBarHelper.show(DiagnosticActivity.this, coordinatorLayout, getString(R.string.error_server));
                }
            }

            @Override
            public void onAuthError(Call call) {
                hideProgressDialog();
                // A rejected session on this lookup logs the user out instead of showing a
                // message.
                Session.getInstance(DiagnosticActivity.this).requestLogout(DiagnosticActivity.this);
            }

            @Override
            public void onError(Call call) {
                hideProgressDialog();
                SnackBarHelper.show(DiagnosticActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                hideProgressDialog();
                SnackBarHelper.show(DiagnosticActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with any other request code are ignored and never reach super.
        if(requestCode == IntentIntegrator.REQUEST_CODE){
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if(result != null){
                // Null contents means no code was read, for example when the scan was left without
                // scanning; the screen then returns without a message.
                if(result.getContents() == null){
                    return;
                }else{
                    getFieldInfoFromQrCode(result.getContents());
                }
            } else
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PermissionHandler.REQUEST_CAMERA_PERMISSION){
            // A grant goes back through onClickScan, which checks permission again before
            // scanning. On a denial, the snackbar appears only when the system will no longer show
            // a rationale; any other denial is silent.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onClickScan();
            } else if(permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])){
                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.no_camera_permissions));
            }
        }
    }
}
