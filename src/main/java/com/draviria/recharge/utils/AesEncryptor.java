/*
 * Encrypts text with AES in CBC mode without cipher padding. Input is first space-padded to a
 * multiple of 16 bytes, encrypted with the key and IV given to the constructor, and returned as
 * lowercase hex. The constructor builds the key, IV and cipher once, and encrypt reuses them on
 * every call.
 */
package com.draviria.recharge.utils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    private SecretKeySpec keySpec ;
    private Cipher cipher ;
    private IvParameterSpec ivSpec ;
    private String iv ;
    private String key ;

    public AesEncryptor(String iv, String key) {
        try {
            this.iv = iv ;
            this.key = key ;
            ivSpec = new IvParameterSpec(iv.getBytes());
            keySpec = new SecretKeySpec(key.getBytes(), "AES");
            try {
                // NoPadding makes doFinal reject input that isn't a multiple of 16 bytes, which is
                // why encrypt pads first. If this lookup fails, cipher stays null, encrypt falls
                // into its generic catch, and it returns an empty string.
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            return ;
        }
    }

    public String encrypt(String text) {
        String encodedData = "" ;
        try {
            // Initialising before each doFinal resets the cipher to the constructor's key and IV.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(padToBlock(text).getBytes());
            encodedData = toHex(encrypted) ;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return encodedData ;
    }

    private static String padToBlock(String str) {
        String result = str ;
        int len = str.getBytes().length ;
        // This always adds 1 to 16 spaces, never zero: 5 bytes gets 11 spaces to reach 16, and 32
        // bytes gets a full 16 more to reach 48.
        int block = 16 - (len % 16) ;
        for(int i = 0 ; i < block ; ++i) {
            result += " " ;
        }
        return result ;
    }

    public static String toHex(byte[] bytes) {
        if(bytes == null) return null;

        StringBuilder sb = new StringBuilder();

        for (byte aByte : bytes) {
            // A leading zero keeps every byte at exactly two characters: byte 5 gives 05, and byte
            // -1 masks to 255 and gives ff.
            if((aByte & 0xff) < 0x10) sb.append("0");
            sb.append(Integer.toHexString(aByte & 0xff));
        }

        return sb.toString();
    }
}
