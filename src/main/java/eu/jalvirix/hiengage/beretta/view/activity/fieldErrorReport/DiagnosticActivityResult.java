/*
 * Shows the outcome of sending a diagnostic report together with a summary of the reported Issue.
 * It reads the Issue from DiagnosticActivity.EXTRA_ISSUE_KEY and a success flag from
 * EXTRA_REPORT_STATUS_KEY, which defaults to false. The flag chooses the icon, the text, the
 * visible action button and whether the issue id row is shown. Both actions check write
 * permission, show a progress dialog and run CaptureScreenUtils on screenShotContainer; the
 * listener then hides the dialog and either opens an email or confirms the save. Close returns to
 * DashActivity in a fresh task.
 */
package eu.jalvirix.hiengage.beretta.view.activity.fieldErrorReport;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Issue;
import eu.jalvirix.hiengage.beretta.utils.CaptureScreenUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.activity.DashActivity;

public class DiagnosticActivityResult extends AbstractDrawerActivity {

    CoordinatorLayout coordinatorLayout;

    LinearLayout screenShotContainer;

    ImageView redImage;

    ImageView greenImage;

    TextView descTextView;

    Button savebutton;

    Button emailButton;

    TextView toolbarTitle;

    RelativeLayout settingsParent;

    TextView userTextView;

    TextView idTextView;

    TextView tavTextView;

    TextView fieldTextView;

    TextView hourTextView;

    TextView dateTextView;

    TextView problemTextView;

    RelativeLayout idLayout;

    RelativeLayout fieldLayout;

    RelativeLayout tavLayout;

    TextView scoreTextView;

    TextView stationTextView;

    RelativeLayout scorelayout;

    RelativeLayout stationLayout;

    /**
     * Kept as a field because onRequestPermissionsResult uses it to decide whether to re-run save
     * or share after write permission is granted.
     */
    private boolean statusOk = false;

    /**
     * Intent extra name for the boolean result of sending the report; the sender of the intent
     * must use this same key.
     */
    public static String EXTRA_REPORT_STATUS_KEY = "EXTRA_REPORT_STATUS_KEY";

    private Issue issue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_result);
        findViewsByIds();
        setViewsListeners();
        toolbarTitle.setText(getString(R.string.diagnostic));
        issue = getIntent().getParcelableExtra(DiagnosticActivity.EXTRA_ISSUE_KEY);
        // An intent without this extra is treated as a failed send and gets the red layout with
        // the email button.
        statusOk = getIntent().getBooleanExtra(EXTRA_REPORT_STATUS_KEY, false);
        handleReportStatus(statusOk);
        updateUI(issue);
    }

    private void findViewsByIds() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        screenShotContainer = findViewById(R.id.screenShotContainer);
        greenImage = findViewById(R.id.greenImage);
        redImage = findViewById(R.id.redImage);
        descTextView = findViewById(R.id.descTextView);
        savebutton = findViewById(R.id.saveButton);
        emailButton = findViewById(R.id.emailButton);
        idTextView = findViewById(R.id.idTextView);
        userTextView = findViewById(R.id.userTextView);
        tavTextView = findViewById(R.id.tavTextView);
        fieldTextView = findViewById(R.id.fieldTextView);
        dateTextView = findViewById(R.id.dateTextView);
        hourTextView = findViewById(R.id.hourTextView);
        problemTextView = findViewById(R.id.problemTextView);
        idLayout = findViewById(R.id.idLayout);
        fieldLayout = findViewById(R.id.fieldLayout);
        tavLayout = findViewById(R.id.tavLayout);
        scorelayout = findViewById(R.id.scoreLayout);
        stationLayout = findViewById(R.id.stationLayout);
        stationTextView = findViewById(R.id.stationTextView);
        scoreTextView = findViewById(R.id.scoreText);
    }

    private void setViewsListeners(){
        findViewById(R.id.emailButton).setOnClickListener(view -> onClickShare());
        findViewById(R.id.saveButton).setOnClickListener(view -> onClickSave());
        findViewById(R.id.closeBtn).setOnClickListener(view -> onClickClose());
    }

    /**
     * Only the failure layout shows this button. The captured image's URI goes to
     * GenericUtils.emailIntent together with the support address, subject, body and chooser title
     * from resources.
     */
    void onClickShare(){
        if(PermissionHandler.writePermissionChecker(this)){
            showProgressDialog();
            // Captures the view hierarchy under screenShotContainer, so only what lies inside that
            // container ends up in the image.
            new CaptureScreenUtils(new CaptureScreenUtils.ShareListener(){

                @Override
                public void onImageShared(String imageUri) {
                    hideProgressDialog();
                    GenericUtils.emailIntent(DiagnosticActivityResult.this, imageUri,
                            getString(R.string.support_email), getString(R.string.email_report_subject),
                            getString(R.string.email_report_body), getString(R.string.send_report_to));
                }

                @Override
                public void onError() {
                    hideProgressDialog();
                    SnackBarHelper.show(DiagnosticActivityResult.this, coordinatorLayout, getString(R.string.error_share));
                }
            }).execute(screenShotContainer);
        }
    }

    /**
     * Only the success layout shows this button. The confirmation text is filled from the
     * screenshot_path resource, and the imageUri returned by the capture is not used.
     */
    void onClickSave(){
        if(PermissionHandler.writePermissionChecker(this)){
            showProgressDialog();
            new CaptureScreenUtils(new CaptureScreenUtils.ShareListener(){

                @Override
                public void onImageShared(String imageUri) {
                    hideProgressDialog();
                    SnackBarHelper.show(DiagnosticActivityResult.this, coordinatorLayout, getString(R.string.screenshot_saved,getString(R.string.screenshot_path)));
                }

                @Override
                public void onError() {
                    hideProgressDialog();
                    SnackBarHelper.show(DiagnosticActivityResult.this, coordinatorLayout, getString(R.string.error_share));
                }
            }).execute(screenShotContainer);
        }
    }

    /**
     * NEW_TASK is needed for CLEAR_TASK to take effect. Together they remove every activity of the
     * current task, so pressing back on the dashboard cannot return into the diagnostic flow.
     */
    void onClickClose(){
        Intent intent = new Intent(this,DashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Worked example: with statusOk true the green image, save button, id row and success text are
     * shown. With false the red image, email button and failure text are shown, and the id row is
     * removed from the layout.
     */
    private void handleReportStatus(boolean statusOk){
        greenImage.setVisibility(statusOk ? View.VISIBLE : View.GONE);
        redImage.setVisibility(!statusOk ? View.VISIBLE : View.GONE);
        emailButton.setVisibility(!statusOk ? View.VISIBLE : View.GONE);
        savebutton.setVisibility(statusOk ? View.VISIBLE : View.GONE);
        idLayout.setVisibility(!statusOk ? View.GONE : View.VISIBLE);
        String descString = statusOk ? getString(R.string.diagnostic_send_ok) : getString(R.string.diagnostic_send_not_ok);
        descTextView.setText(descString);
    }

    /**
     * The field, zone, score and platform rows are each shown only when their value is non-null
     * and are otherwise removed. The id text is set only when present; without an id it keeps its
     * layout default. Problem, date and hour are always set, with the date and hour formatted from
     * the same issue date by GenericUtils.
     */
    private void updateUI(Issue issue){
        userTextView.setText(Session.getInstance(this).getAccountName());
        if(issue.getIssueId() != null)
            idTextView.setText(String.valueOf(issue.getIssueId()));
        if(issue.getFieldNumber() != null){
            fieldTextView.setText(String.valueOf(issue.getFieldNumber()));
            fieldLayout.setVisibility(View.VISIBLE);
        }else {
            fieldLayout.setVisibility(View.GONE);
        }
        if(issue.getZoneName() != null){
            tavTextView.setText(issue.getZoneName());
            tavLayout.setVisibility(View.VISIBLE);
        } else {
            tavLayout.setVisibility(View.GONE);
        }
        if(issue.getScore() != null){
            scoreTextView.setText(String.valueOf(issue.getScore()));
            scorelayout.setVisibility(View.VISIBLE);
        }else
            scorelayout.setVisibility(View.GONE);
        if(issue.getPlatform() != null){
            stationTextView.setText(String.valueOf(issue.getPlatform()));
            stationLayout.setVisibility(View.VISIBLE);
        }else
            stationLayout.setVisibility(View.GONE);
        problemTextView.setText(issue.getIssueTypeName());
        dateTextView.setText(GenericUtils.getStandardDateFormat(issue.getIssue_date()));
        hourTextView.setText(GenericUtils.getHourFormat(issue.getIssue_date()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in DiagnosticActivity, this runs on every resume so the settings area stays hidden
        // after returning from the email app or a permission dialog.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant re-runs the action of the visible button: save on success, share on failure.
        if(requestCode == PermissionHandler.REQUEST_WRITE_PERMISSION){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (statusOk) onClickSave(); else onClickShare();
            } else if(permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])){
                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.no_gallery_permissions));
            }
        }
    }
}
