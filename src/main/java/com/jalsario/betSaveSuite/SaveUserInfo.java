package com.jalsario.betSaveSuite;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

class SaveUserInfo {

    SaveUserInfo(Context context, String email, String password) {

        SharedPreferences preferencesEmail = context.getSharedPreferences("EMAIL", Context.MODE_PRIVATE);
        SharedPreferences preferencesPassword = context.getSharedPreferences("PASSWORD", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor1 = preferencesEmail.edit();
        SharedPreferences.Editor prefsEditor2 = preferencesPassword.edit();
        Gson gson = new Gson();
        String jsonEmail = gson.toJson(email);
        String jsonPassword = gson.toJson(password);
        prefsEditor1.putString("USER_EMAIL", jsonEmail);
        prefsEditor2.putString("USER_PASSWORD", jsonPassword);
        prefsEditor1.apply();
        prefsEditor2.apply();
    }

}
