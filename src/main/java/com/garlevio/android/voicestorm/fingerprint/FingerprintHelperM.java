/*
 * Fingerprint support for API 23 and up, built on FingerprintManager and the Android Keystore. One
 * shared instance holds the system services taken from the first context it was given. It manages
 * one AES key under the fixed alias "voicestorm_fingerprint_key", which requires user
 * authentication, and turns that key into a CryptoObject whose cipher a successful fingerprint
 * unlocks. The class is its own AuthenticationCallback: startAuthentication stores the listener
 * and starts a session. Each system callback is logged and forwarded to that listener, except the
 * cancel error caused by stopAuthentication, which the selfCancelled flag swallows.
 */
package com.garlevio.android.voicestorm.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@RequiresApi(23)
public class FingerprintHelperM extends FingerprintManager.AuthenticationCallback implements FingerprintHelper {

  /**
   * Created on the first getInstance call and then reused. Contexts passed to later calls are
   * ignored.
   */
  private static FingerprintHelper instance;

  public static FingerprintHelper getInstance(Context context) {
    if (instance == null) {
      instance = new FingerprintHelperM(context);
    }
    return instance;
  }

  /**
   * Non-null only while a session started by startAuthentication has not been stopped.
   */
  private CancellationSignal cancellationSignal;
  private KeyguardManager keyguardManager;
  private FingerprintManager fingerprintManager;
  private AuthenticationListener listener;


  private KeyStore keyStore;
  /**
   * Set by stopAuthentication. While it is set, the next FINGERPRINT_ERROR_CANCELED is treated as
   * the echo of that stop and dropped.
   */
  private boolean selfCancelled;

  private FingerprintHelperM(Context context) {
    keyguardManager = context.getSystemService(KeyguardManager.class);
    fingerprintManager = context.getSystemService(FingerprintManager.class);
    try {
      // An unavailable AndroidKeyStore fails construction with a RuntimeException.
      keyStore = KeyStore.getInstance("AndroidKeyStore");
    } catch (KeyStoreException e) {
      throw new RuntimeException("Failed to get an instance of KeyStore", e);
    }
  }

  @Override
  public boolean isFingerprintAvailable() {
    return keyguardManager.isDeviceSecure() &&
        fingerprintManager.isHardwareDetected() &&
        fingerprintManager.hasEnrolledFingerprints();
  }

  @Override
  public boolean hasKey() {
    return keyExists("voicestorm_fingerprint_key");
  }

  public boolean keyExists(String keyName) {
    try {
      // The keystore is loaded with a null parameter before each lookup. Any failure is logged and
      // reported as no key.
      keyStore.load(null);
      return keyStore.containsAlias(keyName);
    } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
      Log.e("FingerprintHelper", "java.security.KeyStoreException", e);
    }
    return false;
  }

  @Override
  public void deleteKey() {
    removeKey("voicestorm_fingerprint_key");
  }

  public void removeKey(String keyName) {
    try {
      // Errors are logged and otherwise ignored, so the caller cannot tell that a delete failed.
      keyStore.load(null);
      keyStore.deleteEntry(keyName);
    } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
      Log.e("FingerprintHelper", "java.security.KeyStoreException", e);
    }
  }

  @Override
  public void createKey() {
    try {
      // Load the key store we will be using
      keyStore.load(null);

      // Configure how we intend this key to be used.
      KeyGenParameterSpec.Builder builder =

          new KeyGenParameterSpec
              .Builder("voicestorm_fingerprint_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
              .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
              .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

      // The key can be used only after the user authenticates, which ties the cipher to the
      // fingerprint session.
      builder.setUserAuthenticationRequired(true);

      // setInvalidatedByBiometricEnrollment exists only from API 24 (N), so on API 23 the flag is
      // not set.
      boolean invalidatedByBiometricEnrollment = Build.VERSION_CODES.N <= Build.VERSION.SDK_INT;
      if (invalidatedByBiometricEnrollment) {
        // Invalidate the key when a new fingerprint is enrolled; Cipher init() then throws
        // KeyPermanentlyInvalidatedException.
        builder.setInvalidatedByBiometricEnrollment(true);
      }

      // Generate the key
      KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
          keyStore.getType());
      keyGenerator.init(builder.build());
      keyGenerator.generateKey();

    } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException
        | CertificateException | IOException e) {
      // Key-creation failures are rethrown as RuntimeException, unlike hasKey and deleteKey, which
      // only log.
      throw new RuntimeException(e);
    }
  }


  @Override
  public FingerprintManager.CryptoObject createCryptoObject() {
    try {
      // Load the keystore
      keyStore.load(null);

      // Read a key from the key store
      SecretKey key = (SecretKey) keyStore.getKey("voicestorm_fingerprint_key", null);
      // A missing key returns null rather than throwing.
      if (key == null) {
        Log.w("FingerprintHelper", "createCryptoObject: Key \"voicestorm_fingerprint_key\" not found in KeyStore '" +
            keyStore.getType() + "'");
        return null;
      }

      // Cipher bound to the key, to be authorised by the fingerprint
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
      // An invalidated key surfaces at init as KeyPermanentlyInvalidatedException. That case is
      // logged and returns null, while every other failure is rethrown.
      cipher.init(Cipher.ENCRYPT_MODE, key);
      FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

      return cryptoObject;
    } catch (KeyPermanentlyInvalidatedException e) {
      // The key has been invalidated and can no longer be used
      Log.e("FingerprintHelper", "createCryptoObject: KeyPermanentlyInvalidatedException: " + e.getMessage());
    } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
        | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
      throw new RuntimeException("Failed to init Cipher", e);
    }

    return null;
  }

  @Override
  public void startAuthentication(FingerprintManager.CryptoObject cryptoObject, AuthenticationListener listener) {
    // selfCancelled is not reset here: the cancel error of a session stopped just before may still
    // be on its way, and is swallowed once it comes. A fresh CancellationSignal is needed because a
    // cancelled one cannot be reused.
    this.listener = listener;
    cancellationSignal = new CancellationSignal();
    // Flags 0 and a null handler are passed, and this instance receives the system callbacks.
    fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
  }

  @Override
  public void stopAuthentication() {
    if (cancellationSignal != null) {
      // The flag is set before cancel so the FINGERPRINT_ERROR_CANCELED that follows is
      // recognised. Nulling the signal makes a repeated stop do nothing.
      selfCancelled = true;
      cancellationSignal.cancel();
      cancellationSignal = null;
    }
  }

  @Override
  public void onAuthenticationError(int errorCode, CharSequence errString) {
    Log.i("FingerprintHelper",
        "onAuthenticationError: " + "errorCode: " + errorCode + ", errString: " + errString + ", selfCancelled: " +
            selfCancelled);
    // Example: onPause calls stopAuthentication, then the system reports
    // FINGERPRINT_ERROR_CANCELED, and this branch only clears the flag, so the listener never sees
    // it. A cancel that arrives without the flag set, and any other error, is forwarded.
    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED && selfCancelled) {
      selfCancelled = false;
    } else {
      if (listener != null) {
        listener.onAuthenticationError(errorCode, errString);
      }
    }
  }

  @Override
  public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    Log.i("FingerprintHelper", "onAuthenticationHelp: " + "helpCode: " + helpCode + ", helpString: " + helpString);
    if (listener != null) {
      listener.onAuthenticationHelp(helpCode, helpString);
    }
    // Every non-error callback clears the flag, so a later cancel error that stopAuthentication
    // did not cause reaches the listener.
    selfCancelled = false;
  }

  @Override
  public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
    Log.i("FingerprintHelper", "onAuthenticationSucceeded: result: " + result);
    if (listener != null) {
      listener.onAuthenticationSucceeded(result);
    }
    selfCancelled = false;
  }

  @Override
  public void onAuthenticationFailed() {
    Log.i("FingerprintHelper", "onAuthenticationFailed: ");
    if (listener != null) {
      listener.onAuthenticationFailed();
    }
    selfCancelled = false;
  }
}
