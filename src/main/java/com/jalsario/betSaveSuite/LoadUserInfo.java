package com.jalsario.betSaveSuite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

class LoadUserInfo
{
	private String eMail;
	private String password;

	/**
	 * Email and password are stored as JSON strings in separate preference files; the password
	 * sealed by SaveUserInfo.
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
		password = decrypt(gson.fromJson(jsonPassword, type));
	}

	/**
	 * Opens a password that SaveUserInfo sealed with its Android Keystore key. One that can't be
	 * opened (kept in plain text by an older version, or sealed by a key this device lacks) is null.
	 */
	private static String decrypt(String sealed)
	{
		if (sealed == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return null;
		try
		{
			KeyStore keyStore = KeyStore.getInstance(SaveUserInfo.KEY_STORE);
			keyStore.load(null);
			String[] parts = sealed.split(":");
			Cipher cipher = Cipher.getInstance(SaveUserInfo.TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(SaveUserInfo.KEY_ALIAS, null),
					new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
			return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return null;
		}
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
