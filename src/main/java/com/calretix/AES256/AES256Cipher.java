/*
 * Decrypts byte arrays with AES in CBC mode without padding, using a key and IV held in static
 * fields. The singleton accessor builds one instance lazily, but AES_Decode is static and needs no
 * instance. On any failure it prints the exception message and returns null.
 */
package com.calretix.AES256;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

    //volatile : immediately visible from other thread
    private static volatile AES256Cipher INSTANCE = null;
    /**
     * The 32 bytes make SecretKeySpec build an AES-256 key. AES_Decode reads this array on every
     * call, so a change here affects later decryptions.
     */
    static byte[] secretKey = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    //AES 256 CBC Mode IV 값
    static byte[] csharpiv = new byte[] { 0x00, 0x01, 0x02, 0x03,
            0x04, 0x05, 0x06, 0x07,
            0x08, 0x09, 0x0A, 0x0B,
            0x0C, 0x0D, 0x0E, 0x0F};

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static AES256Cipher getInstance()
    {
        //needed check : To decrease unnecessary synchronization because thread-safety costs
        if (INSTANCE == null)
        {
            synchronized (AES256Cipher.class)
            {
                if (INSTANCE == null){
                    INSTANCE = new AES256Cipher();
                }
            }
        }
        return INSTANCE;
    }

    private AES256Cipher() { }


    public static byte[] AES_Decode (byte[] encryptAry) {

        byte[] keyData = secretKey;
        SecretKey secureKey = new SecretKeySpec(keyData, "AES");
        try {

            // With NoPadding the input length must be a multiple of the 16-byte AES block, or
            // doFinal throws and the method returns null. Any padding inside the plaintext comes
            // back unchanged.
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, secureKey, new IvParameterSpec(csharpiv));
            return c.doFinal(encryptAry);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return null;
        }
    }


}
