package com.garlevio.dsapi.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.lang.reflect.Constructor;

/** The API base that every request starts from. */
public class DsApiSettingsTest {

    @Test
    public void buildUrlPutsTheNetworkNameUnderTheDomain() throws Exception {
        // a settings object of its own: the app's singleton is shared by the tests of this JVM
        Constructor<DsApiSettings> constructor = DsApiSettings.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        DsApiSettings settings = constructor.newInstance();
        settings.setUrlFormat("https://%s/v1");
        assertNull(settings.buildUrl());

        settings.setNetworkName("acme");
        assertEquals("https://acme/v1", settings.buildUrl());
        settings.setDomain("api-host.example");
        assertEquals("https://acme.api-host.example/v1", settings.buildUrl());
        settings.setNetworkName("voices.acme.example");
        assertEquals("https://voices.acme.example/v1", settings.buildUrl());
    }
}
