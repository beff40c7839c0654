package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for One Tap's sign-in client. There is no sign-in service and no saved credential here:
 * beginSignIn fails with an ApiException (CANCELED, as when no matching credential is found) and
 * no credential can be read from a result intent.
 */
public class SignInClient {

    SignInClient() {
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest signInRequest) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED,
                "No saved credentials: there is no sign-in service here")));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        throw new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR,
                "No credential: there is no sign-in service here"));
    }
}
