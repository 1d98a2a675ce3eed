/*
 * Third step of the diagnostic report flow: it takes the Issue passed in the launching intent,
 * lets the user pick an issue type from a spinner, and submits the issue through IssueRepo. The
 * spinner is filled from RuntimeStorageManager, with a hint row placed at index 0. On send, the
 * chosen type's id and name are stored on the issue before it is sent. A non-null response, an
 * error or a network error opens DiagnosticActivityResult in a new task. onCreate must bind views
 * before setupIssueSpinner, because the spinner and labels are used there.
 */
package eu.jalvirix.hiengage.beretta.view.activity.fieldErrorReport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Issue;
import eu.jalvirix.hiengage.beretta.model.remote.repo.IssueRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.IssueConfigurationModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerIssueAdapter;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class DiagnosticActivityStep3 extends AbstractDrawerActivity {

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    Spinner problemSpinner;
    TextView problemLabel;
    TextView problemErrorLabel;
    RelativeLayout problemLayout;

    /**
     * Adapter backing list, cleared and refilled on every setupIssueSpinner call so the hint row
     * is never duplicated.
     */
    private List<IssueConfigurationModel.IssueType> problems = new LinkedList<>();
    private SpinnerIssueAdapter<IssueConfigurationModel.IssueType> problemAdapter;

    private IssueRepo issueRepo;
    private RuntimeStorageManager runtimeStorageManager;
    /**
     * Placeholder entry with id -1 shown as the first spinner row.
     */
    private IssueConfigurationModel.IssueType problemHint;

    /**
     * Issue built by earlier steps; onClickSend sets its type fields, and it is the one shown on
     * the result screen when sending fails.
     */
    private Issue issue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_step3);
        findViewsByIds();
        setViewsListeners();

        issueRepo = IssueRepo.getInstance(this);
        runtimeStorageManager = RuntimeStorageManager.getInstance();

        // onClickSend calls setters on this object, so the launching intent must carry this extra.
        issue = getIntent().getParcelableExtra(DiagnosticActivity.EXTRA_ISSUE_KEY);

        toolbarTitle.setText(getString(R.string.diagnostic_step_3));
        setupIssueSpinner();
    }

    private void findViewsByIds() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        settingsParent = (RelativeLayout) findViewById(R.id.settingsParent);
        problemSpinner = (Spinner) findViewById(R.id.problemSpinner);
        problemLabel = (TextView) findViewById(R.id.problemLabel);
        problemErrorLabel = (TextView) findViewById(R.id.problemErrorLabel);
        problemLayout = (RelativeLayout) findViewById(R.id.problemLayout);
    }

    private void setViewsListeners() {
        findViewById(R.id.sendButton).setOnClickListener(v -> onClickSend());
    }

    private void setupIssueSpinner() {
        problems.clear();
        problems.addAll(runtimeStorageManager.getIssueTypes());

        // Inserting the hint at 0 shifts the stored types by one: with three stored types the
        // adapter holds four items and the first real type sits at position 1.
        problemHint = new IssueConfigurationModel.IssueType(-1L, getString(R.string.diagnostic_what_hint));
        problems.add(0, problemHint);
        problemAdapter = new SpinnerIssueAdapter<>(this, R.layout.spinner_item, problems);
        problemAdapter.setHeaderEnabled(true);
        problemAdapter.setFooterEnabled(false);
        problemAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        problemSpinner.setAdapter(problemAdapter);

        problemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Refreshes the label and reruns the empty check on each selection, so the error
                // label follows the current choice.
                GenericUtils.updateSpinnerLabel(problemLabel, position, true);
                GenericUtils.isEmptySpinner(problemSpinner, problemErrorLabel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    private void sendIssue(Issue issue) {
        showProgressDialog();
        // The result screen is launched through runOnUiThread, so these callbacks need not run on
        // the main thread.
        issueRepo.createNewIssue(issue, new BerettaApi.ResponseCallback<Issue>() {
            @Override
            public void onResponse(Call call, Issue response) {
                hideProgressDialog();
                // A null response only hides the dialog and leaves the user on this screen.
                if (response != null) {
                    startDiagnosticResultActivity(response, true);
                }
            }

            @Override
            public void onAuthError(Call call) {
                hideProgressDialog();
                // An auth failure ends the session instead of showing a result.
                Session.getInstance(DiagnosticActivityStep3.this).requestLogout(DiagnosticActivityStep3.this);
            }

            @Override
            public void onError(Call call) {
                hideProgressDialog();
                // Failure passes the local issue, with the chosen type already set, and reportSent
                // false.
                startDiagnosticResultActivity(DiagnosticActivityStep3.this.issue, false);
            }

            @Override
            public void onNetworkError(Call call) {
                hideProgressDialog();
                startDiagnosticResultActivity(DiagnosticActivityStep3.this.issue, false);
            }
        });
    }

    private void startDiagnosticResultActivity(Issue issue, boolean reportSent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent resultIntent = new Intent(DiagnosticActivityStep3.this, DiagnosticActivityResult.class);
                // Clearing the task means pressing back from the result cannot return into the
                // wizard steps.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.putExtra(DiagnosticActivityResult.EXTRA_REPORT_STATUS_KEY, reportSent);
                resultIntent.putExtra(DiagnosticActivity.EXTRA_ISSUE_KEY, issue);
                startActivity(resultIntent);
            }
        });
    }


    void onClickSend() {
        // The shake runs before validation; both call isEmptySpinner, so the error label is
        // refreshed even when the send is blocked.
        shakeInvalidField();
        if (isRequiredFieldsValid()) {
            // The selected item is read twice, once for the id and once for the name, and both are
            // copied onto the issue.
            Long issue_type_id = ((IssueConfigurationModel.IssueType) problemSpinner.getSelectedItem()).getId();
            String issueTypeName = ((IssueConfigurationModel.IssueType) problemSpinner.getSelectedItem()).getName();


            issue.setIssue_type_id(issue_type_id);
            issue.setIssueTypeName(issueTypeName);

            sendIssue(issue);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings container is hidden again on every resume, not only at creation.
        settingsParent.setVisibility(View.INVISIBLE);
    }


    private boolean isRequiredFieldsValid() {
        // The form counts as valid only when the spinner is not reported empty.
        return !GenericUtils.isEmptySpinner(problemSpinner, problemErrorLabel);
    }

    private void shakeInvalidField() {
        if (GenericUtils.isEmptySpinner(problemSpinner, problemErrorLabel)) {
            AnimationUtils.shakeView(problemLayout);
        }
    }
}
