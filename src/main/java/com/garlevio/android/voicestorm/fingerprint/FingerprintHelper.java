package com.garlevio.android.voicestorm.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Wraps fingerprint authentication and the fingerprint-protected key. FingerprintHelperM is the
 * API 23 implementation.
 */
public interface FingerprintHelper {

  /**
   * @return Whether the device is secure and has fingerprint hardware with enrolled fingerprints.
   */
  boolean isFingerprintAvailable();

  /**
   * @return Whether an encryption key has been generated which is protected by fingerprint.
   */
  boolean hasKey();

  /**
   * Delete any encryption key which is protected by fingerprint.
   */
  void deleteKey();

  /**
   * Generate an encryption key which is protected by fingerprint.
   */
  void createKey();

  /**
   * Create a new CryptoObject, backed by encryption. Returns `null` if the key is missing or has been invalidated.
   */
  FingerprintManager.CryptoObject createCryptoObject();

  /**
   * Start listening for fingerprint events.
   *
   * @param listener to receive callbacks during the authentication process.
   */
  void startAuthentication(FingerprintManager.CryptoObject cryptoObject, AuthenticationListener listener);

  /**
   * Stop listening for fingerprint events.
   */
  void stopAuthentication();

  /**
   * Mirrors FingerprintManager.AuthenticationCallback. In FingerprintHelperM, the cancel error
   * caused by stopAuthentication is not delivered here.
   */
  interface AuthenticationListener {

    void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result);

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onAuthenticationFailed();

  }


}
