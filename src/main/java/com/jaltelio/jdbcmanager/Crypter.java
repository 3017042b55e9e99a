/*
 * Encrypts text with AES in CBC mode under a key fixed per class, packing a fresh random IV with
 * the ciphertext. Any instance can therefore decrypt what another instance encrypted.
 */
package com.jaltelio.jdbcmanager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Verschlüsselt Texte (z.B. Passwörter), die in Einstellungen gespeichert werden, mit AES und
 * liefert sie als Base64-Text; decrypt gibt den ursprünglichen Text zurück.
 */
public class Crypter
{
  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

  private final SecretKeySpec key;

  public Crypter() throws Exception
  {
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(Crypter.class.getName().getBytes(StandardCharsets.UTF_8));
    // The key is the first 16 bytes of the SHA-256 hash of this class's fully qualified name.
    // Renaming or moving the class changes the key, and text stored earlier can then no longer be
    // decrypted.
    key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
  }

  public String encrypt(String sPlain) throws Exception
  {
    byte[] iv = new byte[16];
    new SecureRandom().nextBytes(iv);
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
    byte[] encrypted = cipher.doFinal(sPlain.getBytes(StandardCharsets.UTF_8));
    // The output is 16 IV bytes followed by the ciphertext. For example, 5 plaintext bytes pad to
    // 16, giving 32 bytes and 44 Base64 characters.
    byte[] result = new byte[iv.length + encrypted.length];
    System.arraycopy(iv, 0, result, 0, iv.length);
    System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
    return Base64.getEncoder().encodeToString(result);
  }

  public String decrypt(String sEncrypted) throws Exception
  {
    byte[] data = Base64.getDecoder().decode(sEncrypted.trim());
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    // The IV is taken from the first 16 decoded bytes. Shorter input, or altered data, makes init
    // or doFinal throw.
    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
    return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
  }
}
