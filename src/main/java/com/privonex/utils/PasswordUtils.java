/*
 * Hashes a password into the form the server stores and compares. A null password throws a
 * NullPointerException.
 */
package com.privonex.utils;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码只以摘要发给服务器: 注册、找回密码、登录、改密码都用同一种, 服务器保存并比较这个形式.
 */
public class PasswordUtils {

    /**
     * @return 密码UTF-8字节的SHA-256, 64位小写十六进制
     */
    public static String encode(Context context, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints "ff", and %02x
                // pads 0x0a to "0a". The 32 digest bytes therefore always give 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
