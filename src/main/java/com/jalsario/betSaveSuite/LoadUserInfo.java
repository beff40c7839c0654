package com.jalsario.betSaveSuite;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

class LoadUserInfo
{
	private String eMail;
	private String password;

	/**
	 * Email and password are stored as JSON strings in separate preference files.
	 */
	LoadUserInfo(Context context)
	{
		//Load email and password
		SharedPreferences mPrefs = context.getSharedPreferences("EMAIL", 0);
		SharedPreferences mPrefsPassword = context.getSharedPreferences("PASSWORD", 0);
		Gson gson = new Gson();
		String json = mPrefs.getString("USER_EMAIL", null );
		String jsonPassword = mPrefsPassword.getString("USER_PASSWORD", null);

		Type type = new TypeToken<String>() {}.getType();
		// Gson returns null for a missing (null) entry, so both getters can return null.
		eMail = gson.fromJson(json, type);
		password = gson.fromJson(jsonPassword, type);
	}

	String getEmail()
	{
		return eMail;
	}

	String getPassword()
	{
		return password;
	}
}
