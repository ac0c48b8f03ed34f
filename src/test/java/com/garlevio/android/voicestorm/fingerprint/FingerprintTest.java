/*
 * Runs one sign-in pass through FingerprintActivity with biometric sign-in turned on in the
 * store's mobileCommunityInfo. Robolectric shadows report a secure device with one enrolled
 * fingerprint. AndroidKeyStore registers an in-memory JCA provider under the platform's key store
 * name, so the app's key code runs on the JVM. The steps depend on their order. The first start
 * creates the key and goes straight Home. The next start is gated: a recognised print lets it
 * through to Home. A third, gated start that is cancelled goes to the login screen, clears the
 * saved tokens and deletes the key. The flag is reset in finally.
 */
package com.garlevio.android.voicestorm.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;

import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.login.LoginActivity;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import standin.server.Store;

/** J04: a community with biometric sign-in gates the restored session behind the fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    @Test
    public void recognisedPrintLetsTheSessionThroughAndCancelDropsIt() {
        Context app = RuntimeEnvironment.getApplication();
        // The provider is added once per JVM and reused by later runs, so its keys are cleared
        // before each run.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStore());
        }
        AndroidKeyStore.KEYS.clear();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Store store = StandIn.server().store();
        JsonObject info = store.seed.getAsJsonObject("mobileCommunityInfo");
        synchronized (store) {
            // The seed is changed under the store's lock, as are all changes made to it while the
            // server may be reading.
            info.addProperty("isBiometricAuthenticationEnabled", true);
        }
        try {
            StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
            // the first start makes the fingerprint key and goes on
            assertEquals(HomeActivity.class.getName(), StandIn.startApp().getComponent().getClassName());
            assertTrue(AndroidKeyStore.KEYS.containsKey("voicestorm_fingerprint_key"));

            // A fresh MainActivity simulates the app being started again with the session
            // restored.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent gate = StandIn.nextStartedActivity(main);
            assertEquals(FingerprintActivity.class.getName(), gate.getComponent().getClassName());
            FingerprintActivity fingerprint = StandIn.launch(gate);
            fingerprints.authenticationSucceeds();
            // The main looper runs for 600 ms so the work posted after the recognised print has
            // run before the finishing check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertTrue(fingerprint.isFinishing());
            // FingerprintActivity's result code is handed to MainActivity as its activity result,
            // which decides where it goes next.
            shadowOf(main).receiveResult(gate, shadowOf(fingerprint).getResultCode(), null);
            assertEquals(HomeActivity.class.getName(), StandIn.nextStartedActivity(main).getComponent().getClassName());

            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            gate = StandIn.nextStartedActivity(main);
            fingerprint = StandIn.launch(gate);
            // Pressing back on the gate is the cancel path.
            fingerprint.onBackPressed();
            shadowOf(main).receiveResult(gate, shadowOf(fingerprint).getResultCode(), null);

            assertEquals(LoginActivity.class.getName(), StandIn.nextStartedActivity(main).getComponent().getClassName());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(fingerprint).getResultCode());
            // After a cancel, neither an access token nor a complete refresh setting is left, and
            // the key is gone from the in-memory store.
            assertNull(DsApiPersister.getAccessSettings(app).accessToken);
            assertTrue(DsApiPersister.getRefreshSettings(app).isIncomplete());
            assertFalse(AndroidKeyStore.KEYS.containsKey("voicestorm_fingerprint_key"));
        } finally {
            synchronized (store) {
                info.addProperty("isBiometricAuthenticationEnabled", false);
            }
        }
    }

    /** The platform's key store, which the JVM lacks: AES keys made by the JDK, kept in memory. */
    public static final class AndroidKeyStore extends Provider {
        /**
         * Keys are shared by both service classes and kept by alias for the life of the JVM.
         */
        static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

        public AndroidKeyStore() {
            super("AndroidKeyStore", 1.0, "in-memory AndroidKeyStore for tests");
            // The services are registered by class name, and JCA creates them by reflection, so
            // both classes are public with no-argument constructors.
            put("KeyStore.AndroidKeyStore", Keys.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        /**
         * Every key comes from KEYS. load and store do nothing, so loading the store with null
         * streams succeeds. Certificates are never kept, and setting an entry directly throws, so
         * keys get in only through Generator.
         */
        public static final class Keys extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public void engineLoad(InputStream stream, char[] password) { }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        }

        /**
         * The alias comes from the KeyGenParameterSpec; the other init forms leave it unset.
         */
        public static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override protected void engineInit(SecureRandom random) { }
            @Override protected void engineInit(int keySize, SecureRandom random) { }
            @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            }

            @Override protected SecretKey engineGenerateKey() {
                // The 16 random bytes make a 128-bit AES key, which is stored under the alias and
                // replaces any earlier key under that name.
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }
    }
}
