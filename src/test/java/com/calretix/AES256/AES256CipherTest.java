/*
 * Checks that AES256Cipher.AES_Decode undoes TestDevice.encrypt on a 32-byte block, and returns
 * null for a 31-byte input.
 */
package com.calretix.AES256;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.calretix.inbodysdk.TestDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AES256CipherTest {
    @Test
    public void decodesABlockEncryptedWithItsKeyAndIv() throws Exception {
        byte[] plain = "0123456789ABCDEF0123456789abcdef".getBytes();
        assertArrayEquals(plain, AES256Cipher.AES_Decode(TestDevice.encrypt(plain)));
        // 31 is not a multiple of the 16-byte AES block, and AES_Decode answers it with null.
        assertNull(AES256Cipher.AES_Decode(new byte[31]));
    }
}
