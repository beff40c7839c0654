package com.jalsario.betSaveSuite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Shown by LoginActivity when a Facebook sign-in finds its email already used by a password
 * account: the user signs in with that account's password, the Facebook credential is linked to
 * it, and the app opens as after any sign-in.
 */
public class BottomSheetDialogLinkAccounts extends BottomSheetDialogFragment {
    private String email;
    private AuthCredential credential;

    public BottomSheetDialogLinkAccounts() {
        // Required empty public constructor
    }

    void setEmail(String email) {
        this.email = email;
    }

    void setCredentials(AuthCredential credential) {
        this.credential = credential;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_link_accounts, container, false);

        TextView tvEmail = view.findViewById(R.id.tvLinkEmail);
        EditText etPassword = view.findViewById(R.id.etLinkPassword);
        ProgressBar progressBar = view.findViewById(R.id.pbLinkAccounts);
        Button btnLink = view.findViewById(R.id.btnLinkAccounts);

        tvEmail.setText(email);

        btnLink.setOnClickListener(v -> {
            // Email and credential are set by LoginActivity before showing; a sheet restored
            // without them has nothing to link.
            if (email == null || credential == null) {
                dismiss();
                return;
            }

            String password = etPassword.getText().toString();
            if (password.isEmpty()) {
                etPassword.setError(getString(R.string.enter_pass_prompt));
                return;
            }

            btnLink.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                    .addOnSuccessListener(authResult -> {
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if (user == null) {
                            linkFailed(btnLink, progressBar, v.getContext().getString(R.string.acc_link_fail));
                            return;
                        }
                        user.linkWithCredential(credential)
                                .addOnSuccessListener(result -> {
                                    if (getContext() != null) {
                                        Toast.makeText(getContext(), R.string.acc_link_success, Toast.LENGTH_SHORT).show();
                                    }
                                    openApp();
                                })
                                .addOnFailureListener(e -> {
                                    // Stay signed out, as before the sheet was shown
                                    FirebaseAuth.getInstance().signOut();
                                    linkFailed(btnLink, progressBar, v.getContext().getString(R.string.acc_link_fail));
                                });
                    })
                    .addOnFailureListener(e -> linkFailed(btnLink, progressBar,
                            e.getLocalizedMessage() != null ? e.getLocalizedMessage() : v.getContext().getString(R.string.error_occurred_try_again)));
        });

        return view;
    }

    private void linkFailed(Button btnLink, ProgressBar progressBar, String message) {
        btnLink.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the app through LoginActivity's own sign-in path, as after any other sign-in. */
    private void openApp() {
        FragmentActivity activity = getActivity();
        dismiss();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).signInUser(email);
        }
    }
}
