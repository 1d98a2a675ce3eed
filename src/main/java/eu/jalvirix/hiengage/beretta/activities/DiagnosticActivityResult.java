/*
 * Shows the outcome of a diagnostic report. onCreate reads an Issue and a boolean status from the
 * intent; the status picks the success layout (green image, save button, issue id row) or the
 * failure layout (red image, email button). updateUI then fills the rows from the Issue, hiding
 * optional rows whose values are null. Save and email both capture screenShotContainer as an image
 * once write permission is held. Save reports where the image was stored, while email opens an
 * email intent with the image attached. statusOk is stored because the permission callback needs
 * it to resume the matching action.
 */
package eu.jalvirix.hiengage.beretta.activities;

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

import com.google.android.material.snackbar.Snackbar;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.Issue;
import eu.jalvirix.hiengage.beretta.utils.CapturePhotoUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;

public class DiagnosticActivityResult extends AbstractDrawerActivity {

    TextView toolbarTitle;

    CoordinatorLayout coordinatorLayout;
    LinearLayout screenShotContainer;
    ImageView greenImage;
    ImageView redImage;
    TextView descTextView;
    Button savebutton;
    Button emailButton;
    TextView idTextView;
    TextView userTextView;
    TextView tavTextView;
    TextView fieldTextView;
    TextView dateTextView;
    TextView hourTextView;
    TextView problemTextView;
    RelativeLayout idLayout;
    RelativeLayout fieldLayout;
    RelativeLayout tavLayout;
    RelativeLayout scorelayout;
    RelativeLayout stationLayout;
    TextView scoreTextView;
    TextView stationTextView;
    RelativeLayout settingsParent;

    private Issue issue;
    /**
     * Set once in onCreate and read again in onRequestPermissionsResult to choose between saving
     * and sharing.
     */
    private boolean statusOk = false;

    /**
     * When this extra is absent, getBooleanExtra returns false and the failure layout is shown.
     */
    public static String EXTRA_REPORT_STATUS_KEY = "EXTRA_REPORT_STATUS_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_result);
        findViewsByIds();
        setViewsListeners();
        toolbarTitle.setText(getString(R.string.diagnostic));
        // The Issue must be present, because updateUI dereferences it without a null check.
        issue = getIntent().getParcelableExtra(DiagnosticActivity.EXTRA_ISSUE_KEY);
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

    private void setViewsListeners() {
        findViewById(R.id.emailButton).setOnClickListener(view -> onClickShare());
        findViewById(R.id.saveButton).setOnClickListener(view -> onClickSave());
        findViewById(R.id.closeBtn).setOnClickListener(view -> onClickClose());
    }


    void onClickShare() {
        // Both capture actions need write permission first; when it is missing, the grant arrives
        // under REQUEST_WRITE_PERMISSION, and that path resumes the action whose button is shown.
        if (PermissionHandler.writePermissionChecker(this)) {
            showProgressDialog();
            // Both listener callbacks hide the progress dialog shown just above. The capture of
            // screenShotContainer reports the stored image path to onImageShared, and that path
            // becomes the email attachment.
            new CapturePhotoUtils(new CapturePhotoUtils.ShareListener() {
                @Override
                public void onImageShared(String imagePath) {
                    hideProgressDialog();
                    GenericUtils.emailIntent(DiagnosticActivityResult.this, imagePath, getString(R.string.support_email), getString(R.string.email_report_subject), getString(R.string.email_report_body), getString(R.string.send_report_to));

                }

                @Override
                public void onError() {
                    hideProgressDialog();
                    MessageUtils.showSnackBar(DiagnosticActivityResult.this, coordinatorLayout, getString(R.string.error_share), Snackbar.LENGTH_LONG);
                }
            }).execute(screenShotContainer);
        }
    }

    void onClickSave() {
        if (PermissionHandler.writePermissionChecker(this)) {
            showProgressDialog();
            new CapturePhotoUtils(new CapturePhotoUtils.ShareListener() {
                @Override
                public void onImageShared(String imagePath) {
                    hideProgressDialog();
                    // The message names the fixed path from the screenshot_path resource, not the
                    // imagePath returned by the capture.
                    MessageUtils.showSnackBar(DiagnosticActivityResult.this, coordinatorLayout, getString(R.string.screenshot_saved, getString(R.string.screenshot_path)), Snackbar.LENGTH_LONG);
                }

                @Override
                public void onError() {
                    hideProgressDialog();
                    MessageUtils.showSnackBar(DiagnosticActivityResult.this, coordinatorLayout, getString(R.string.error_share), Snackbar.LENGTH_LONG);
                }
            }).execute(screenShotContainer);
        }

    }

    void onClickClose() {
        Intent intent = new Intent(this, DashActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the dashboard cannot
        // return to the diagnostic screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Each pair of views is driven by opposite tests. With true, the green image, save button and
     * id row are shown, the red image and email button are hidden, and the text is
     * diagnostic_send_ok. With false, every one of these is reversed and the text is
     * diagnostic_send_not_ok.
     */
    private void handleReportStatus(boolean statusOk) {
        greenImage.setVisibility(statusOk ? View.VISIBLE :
                View.GONE);
        redImage.setVisibility(!statusOk ? View.VISIBLE :
                View.GONE);
        emailButton.setVisibility(!statusOk ? View.VISIBLE :
                View.GONE);
        savebutton.setVisibility(statusOk ? View.VISIBLE :
                View.GONE);
        idLayout.setVisibility(!statusOk ? View.GONE :
                View.VISIBLE);
        final String statusText = getString(statusOk ? R.string.diagnostic_send_ok :
                R.string.diagnostic_send_not_ok);
                descTextView.setText( statusText);
    }

    /**
     * The user name comes from the session, not the Issue. The id text is set only when non-null,
     * and its row visibility comes from the report status. The field, zone, score and station rows
     * each appear only when their value is non-null. The problem name, date and hour are set
     * unconditionally, with the date formatted by GenericUtils.
     */
    private void updateUI(Issue issue) {
        userTextView.setText(Session.getInstance(this).getAccountName());
        if (issue.getIssueId() != null) {
            idTextView.setText(String.valueOf(issue.getIssueId()));
        }
        if (issue.getFieldNumber() != null) {
            fieldTextView.setText(String.valueOf(issue.getFieldNumber()));
            fieldLayout.setVisibility(View.VISIBLE);
        } else
            fieldLayout.setVisibility(View.GONE);

        if (issue.getZoneName() != null) {
            tavTextView.setText(issue.getZoneName());
            tavLayout.setVisibility(View.VISIBLE);
        } else
            tavLayout.setVisibility(View.GONE);

        if (issue.getScore() != null) {
            scoreTextView.setText(String.valueOf(issue.getScore()));
            scorelayout.setVisibility(View.VISIBLE);
        } else
            scorelayout.setVisibility(View.GONE);
        if (issue.getPlatform() != null) {
            stationTextView.setText(String.valueOf(issue.getPlatform()));
            stationLayout.setVisibility(View.VISIBLE);
        } else
            stationLayout.setVisibility(View.GONE);


        problemTextView.setText(issue.getIssueTypeName());
        dateTextView.setText(GenericUtils.getStandardDateFormat(issue.getIssue_date()));
        hourTextView.setText(GenericUtils.getHourFormat(issue.getIssue_date()));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden again on every resume so it stays hidden whenever this screen returns to the
        // front.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result of asking for permissions are delivered here
        // Depending on the permission and the result, take appropriate action

        switch (requestCode) {

            // Write permission request code; on a grant this resumes sharing on the failure screen
            // and saving otherwise, matching the visible button.
            case PermissionHandler.REQUEST_WRITE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calls the click handler again, so the permission check repeats and then
                    // passes before the capture starts.
                    if (statusOk) {
                        onClickSave();
                    } else {
                        onClickShare();
                    }
                } else if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                    // Reached only when the request was denied and no rationale will be shown any
                    // more, meaning the user chose not to be asked again; a plain denial shows
                    // nothing.
                    MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.no_gallery_permissions), Snackbar.LENGTH_SHORT);
                }
                return;
        }

    }


}
