/*
 * Last setup-wizard page, whose finish button clears the session's wizard flag and opens
 * DashActivity in a fresh task. The intent carries an extra naming the wizard as the previous
 * screen, and the hosting activity is then closed.
 */
package eu.jalvirix.hiengage.beretta.view.fragment.setupWizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.view.activity.DashActivity;
import eu.jalvirix.hiengage.beretta.view.activity.SetupWizardActivity;

/**
 * Last page of the setup wizard: ends it, so the next start goes straight to the dashboard, and
 * opens the dashboard as a first visit.
 */
public class SetupWizardFragment3 extends Fragment {

    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String ARG_TITLE = "ARG_TITLE";

    public static SetupWizardFragment3 newInstance(int page, String title) {
        SetupWizardFragment3 fragment = new SetupWizardFragment3();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_wizard3, container, false);
        view.findViewById(R.id.finishButton).setOnClickListener(v -> finishWizard());
        return view;
    }

    /**
     * The flag is stored first, so it is already cleared by the time the dashboard starts and
     * anything it triggers runs.
     */
    private void finishWizard() {
        Session.getInstance(requireContext()).setSetupWizardWanted(false);
        Intent intent = new Intent(requireActivity(), DashActivity.class);
        // The key is SetupWizardActivity's constant; the value is a fixed literal, so it does not
        // follow any renaming of the class.
        intent.putExtra(SetupWizardActivity.EXTRA_PREVIOUS_ACTIVITY, "SetupWizardActivity");
        // CLEAR_TASK together with NEW_TASK leaves the dashboard as the only activity in its task,
        // so Back from it cannot return to the wizard.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The host is finished explicitly as well, so the wizard activity itself is closed once
        // the dashboard has been started.
        requireActivity().finish();
    }
}
