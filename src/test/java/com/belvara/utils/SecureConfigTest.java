package com.belvara.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belvara.framework.BelvaRaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The seven BelvaRa parameters, read from libbelvara and decrypted under the string resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureConfigTest {

    @Test
    public void nativeValuesDecryptToTheParametersCryptoHelperUses() {
        BelvaRaSDK.init(RuntimeEnvironment.getApplication());
        SecureConfig config = SecureConfig.getInstance();

        assertEquals("AES", config.getValue1());
        assertEquals("AES/CBC/PKCS5Padding", config.getValue2());
        assertEquals("belvara-open-", config.getValue3());
        assertEquals("UTF-8", config.getValue4());
        assertEquals("belvara-iv-00001", config.getValue5());
        assertEquals("SHA-256", config.getValue6());
        assertEquals("belvara-salt-", config.getValue7());
    }
}
