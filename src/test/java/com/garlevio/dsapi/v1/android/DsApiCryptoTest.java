/*
 * Checks DsApiCrypto: a key blob verifies only under the device id it was made for, and encrypting
 * the same text twice yields different Base64. Each encrypted value decrypts back under its own
 * blob and device id. Plain values and entry values are not interchangeable, since an entry given
 * to encryptToString yields null.
 */
package com.garlevio.dsapi.v1.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DsApiCryptoTest {

    @Test
    public void storedValuesRoundTripOnlyUnderTheirOwnDeviceAndMarker() {
        byte[] blob = DsApiCrypto.createKeyBlob("device-1");
        assertTrue(DsApiCrypto.verifyKeyBlob(blob, "device-1"));
        assertFalse(DsApiCrypto.verifyKeyBlob(blob, "device-2"));

        String first = DsApiCrypto.encryptToBase64("session", blob, "device-1");
        // Since the two outputs differ, equal ciphertexts cannot reveal that two stored values are
        // equal.
        assertNotEquals(first, DsApiCrypto.encryptToBase64("session", blob, "device-1"));
        assertEquals("session", DsApiCrypto.encryptToString(first, blob, "device-1"));

        String entry = DsApiCrypto.encryptEntryToBase64("token", blob, "device-1");
        assertEquals("token", DsApiCrypto.encryptEntryToString(entry, blob, "device-1"));
        assertNull(DsApiCrypto.encryptToString(entry, blob, "device-1"));
    }
}
