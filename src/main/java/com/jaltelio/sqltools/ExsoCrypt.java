package com.jaltelio.sqltools;

import com.jaltelio.jdbcmanager.Crypter;

/**
 * Static access to the encryption of the values that the system functions store in files and
 * settings (SQL password, domain backup, password safe), done by the Crypter of the jdbc manager.
 * An empty text stays empty.
 */
class ExsoCrypt
{
  /**
   * Unlike decrypt, an empty text is encrypted too: padding adds a block, so the result is not
   * empty.
   */
  static String encrypt(String sPlain)
  {
    try
    {
      return new Crypter().encrypt(sPlain);
    }
    catch (Exception ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  static String decrypt(String sCrypted)
  {
    // Empty text is returned as is, because Crypter.decrypt needs at least the 16 IV bytes.
    if (sCrypted.length() == 0)
      return sCrypted;
    try
    {
      return new Crypter().decrypt(sCrypted);
    }
    catch (Exception ex)
    {
      throw new IllegalArgumentException(ex);
    }
  }
}
