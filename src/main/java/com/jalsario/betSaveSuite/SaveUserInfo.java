package com.jalsario.betSaveSuite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

class SaveUserInfo {

    /** Alias of the Android Keystore key that seals the stored password. */
    static final String KEY_ALIAS = "USER_PASSWORD";
    /** The key store provider and the cipher that seal and open the password. */
    static final String KEY_STORE = "AndroidKeyStore";
    static final String TRANSFORMATION = "AES/GCM/NoPadding";

    SaveUserInfo(Context context, String email, String password) {

        SharedPreferences preferencesEmail = context.getSharedPreferences("EMAIL", Context.MODE_PRIVATE);
        SharedPreferences preferencesPassword = context.getSharedPreferences("PASSWORD", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor1 = preferencesEmail.edit();
        SharedPreferences.Editor prefsEditor2 = preferencesPassword.edit();
        Gson gson = new Gson();
        String jsonEmail = gson.toJson(email);
        String jsonPassword = gson.toJson(encrypt(password));
        prefsEditor1.putString("USER_EMAIL", jsonEmail);
        prefsEditor2.putString("USER_PASSWORD", jsonPassword);
        prefsEditor1.apply();
        prefsEditor2.apply();
    }

    /**
     * Seals the password with AES-GCM under a key that never leaves the Android Keystore, as
     * "iv:ciphertext" in Base64. Where the Keystore holds no such key (before Android 6), or it
     * fails, null is stored instead: the password is never kept in plain text.
     */
    private static String encrypt(String password) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                keyGenerator.generateKey();
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_ALIAS, null));
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

}
