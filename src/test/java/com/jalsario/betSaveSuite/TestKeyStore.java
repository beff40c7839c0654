/*
 * Gives the tests an in-memory provider registered as "AndroidKeyStore", so code asking for that
 * keystore or an AES KeyGenerator gets these classes. Generator creates a random 256-bit AES key
 * under the alias taken from a KeyGenParameterSpec and stores it in the shared static map. Store
 * answers KeyStore lookups from that same map. Keys live only as long as the JVM and are never
 * written out. Storing keys any other way, and certificates, is refused.
 */
package com.jalsario.betSaveSuite;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "AndroidKeyStore" provider for the tests, which Robolectric's Android lacks: AES keys made
 * by KeyGenerator under a KeyGenParameterSpec's alias, kept in memory and found by KeyStore.
 */
final class TestKeyStore extends Provider {

    /**
     * Static and concurrent because the JCA creates new Generator and Store instances through
     * reflection, and all of them must see the same keys. A second key generated under an alias
     * replaces the first.
     */
    private static final Map<String, SecretKey> keys = new ConcurrentHashMap<>();

    /**
     * The put calls map "type.algorithm" service names to class names; the JCA instantiates these
     * classes through reflection, so they must stay public with a no-argument constructor.
     */
    private TestKeyStore() {
        super("AndroidKeyStore", "1.0", "Android Keystore for the tests");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    static void install() {
        // Removing first ensures the new instance is really installed, because
        // Security.addProvider does nothing for a provider name that is already present. The
        // provider goes to the end of the preference list.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new TestKeyStore());
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Any other parameter type fails with ClassCastException. If no init call ran, alias
            // stays null and the put in engineGenerateKey throws NullPointerException, because
            // ConcurrentHashMap rejects null keys.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec names the key");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec names the key");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 32 bytes gives a 256-bit AES key.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            keys.put(alias, key);
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        /**
         * KeyStore refuses every call until load has run, so this no-op still matters: it lets
         * KeyStore.load(null) succeed with nothing to read.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Only keys from Generator end up in the map; storing a key directly is refused.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys come from KeyGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys come from KeyGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("no certificates are kept");
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }
}
