/*
 * Encrypts and decrypts session-token data for TokenCrypto. Each token type maps to a keystore
 * alias, and encrypt prepares that key and tries the keystore first. If that fails and the type
 * allows it, encrypt falls back to Base64 encoding followed by Cipher2 with AppSession's fallback
 * key. The returned TokenKey records which path was used, and decrypt takes the matching path from
 * those flags. Only TST_TOKEN gets an expiry time, and setTokenFlag clears stored tokens for a
 * type when the platform supports secure storage. The Object-typed interface methods cast their
 * argument to XYZSessionTokenType and delegate.
 */
package atws.shared.auth.token;

import common.Cipher2;
import common.StringUtils;
import common.TokenCrypto;

import app.navigation.ServiceLocator;

import android.content.Context;
import android.util.Base64;

import atws.shared.app.BaseClient;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.persistent.PersistentSettings;

import com.connection.auth2.ConnectionState;
import com.connection.auth2.TokenKey;
import com.connection.auth2.TokenSupport;
import com.connection.auth2.XYZSessionTokenType;

import common.ILogger;
import utils.TaggedLogger;

import java.util.Date;

import keystore.KeyAlias;
import keystore.KeyStoreBase;

import profiling.ThreadUtils;

import settings.TstSettings;

import utils.AppSession;
import utils.DateUtils2;

public class KeyStoreAccessor extends KeyStoreBase implements TokenCrypto {

   public KeyStoreAccessor() {
      // While a session is available, an alias name read from PersistentSettings replaces the
      // static KeyStoreBase.keyAlias, which affects every instance. An empty or unmatched name
      // leaves it unchanged.
      if (AppSession.getInstance().isAvailable()) {
         STORE_KEY_ALIAS tst_alias = STORE_KEY_ALIAS.fromAlias(PersistentSettings.instance.getGenerateKeysFatalErrorSimulation());
         if (tst_alias != null) {
            KeyStoreBase.keyAlias = tst_alias;
         }
      }
   }

   public static String resolveKeyAlias(XYZSessionTokenType sessionSuite, ILogger log) {
      // Any token type outside both groups, including null, gets a warning and a null alias. For
      // example, TST_PIN_TOKEN maps to "TST" and ZENITH_KEY maps to the common alias.
      String alias = null;
      if (sessionSuite == XYZSessionTokenType.NONE || sessionSuite == XYZSessionTokenType.K_IN_MEMORY || //
            sessionSuite == XYZSessionTokenType.SOFT_TOKEN || sessionSuite == XYZSessionTokenType.PERM_TOKEN || //
            sessionSuite == XYZSessionTokenType.SST_TOKEN || sessionSuite == XYZSessionTokenType.ZENITH_KEY) {
         // these tokens share the common key
         alias = STORE_KEY_ALIAS.COMMON_NONE_EXPIRED_KEY_STORE_ALIAS.alias();
      } else if (sessionSuite == XYZSessionTokenType.TST_TOKEN || sessionSuite == XYZSessionTokenType.TST_PIN_TOKEN) {
         alias = STORE_KEY_ALIAS.FINGERPRINT_TST_KEY_STORE_ALIAS.alias();
      }
      if (alias == null) {
         log.warn("Failed to provide keystore alias for token:" + sessionSuite);
      }
      return alias;
   }

   /**
    * Prepares the keystore key used for {@link XYZSessionTokenType#NONE} tokens.
    */
   public void resetKeyStore(Context ctx) {
      prepareKey(XYZSessionTokenType.NONE, ctx);
   }

   public String getKeyAlias(XYZSessionTokenType sessionSuite) {
      return resolveKeyAlias(sessionSuite, logger());
   }

   public long getExpiryMillis(XYZSessionTokenType sessionSuite) {
      // only TST tokens expire
      long res = 0L;
      // Zero means no expiry. Only TST_TOKEN expires, TstSettings.expiryMillis after now, while
      // TST_PIN_TOKEN gets 0 like every other type.
      if (sessionSuite == XYZSessionTokenType.TST_TOKEN) {
         res = System.currentTimeMillis() + TstSettings.expiryMillis;
      }
      return res;
   }

   public void setTokenFlag(XYZSessionTokenType sessionSuite) {
      if (sessionSuite == null) return;
      // The token type's id is mapped to a ConnectionState, and the stored tokens for that state
      // are cleared.
      BaseTwsPlatform platform = BaseTwsPlatform.getInstance();
      boolean fingerprintSupported = platform != null && platform.supportsSecureStorage();
      if (fingerprintSupported) {
         BaseClient.getInstance().clearTokensForCode(ConnectionState.fromId(sessionSuite.id()), true);
      }
   }

   @Override
   public TokenKey encrypt(byte[] dataIn, XYZSessionTokenType sessionSuite) {
      // The key is prepared before every encryption, using the application context from
      // ServiceLocator.
      prepareKey(sessionSuite, ServiceLocator.getPlatformServices().getContextProvider().getApplicationContext());
      TokenKey result = null;
      // preferred approach, via keystore
      try {
         // Any Throwable from keystore encryption is logged and leaves result null, so the
         // fallback below can still run.
         result = TokenKey.ofEncrypted(encryptWithKeyStore(sessionSuite, dataIn));
      } catch (Throwable t) {
         logger().error(String.format(".encryptData failed to encrypt data by key=%s", sessionSuite), t);
      }
      // default to fallback, with a key from AppSession
      if (result == null && sessionSuite.isFallbackEncryptionAllowed()) {
         try {
            // Cipher2.encrypt takes a String, so the bytes are Base64-encoded and read as UTF-8
            // text. decrypt undoes these steps in reverse order.
            byte[] encoded = Base64.encode(dataIn, Base64.DEFAULT);
            String encrypted = Cipher2.encrypt(new String(encoded, "UTF-8"), AppSession.getInstance().getFallbackKey().getBytes());
            result = TokenKey.ofFallback(encrypted);

            logger().debug(String.format(".encryptData %s encrypted by fallback case", sessionSuite));
         } catch (Throwable t) {
            logger().error(String.format(".encryptData failed to fallback-encrypt data by key=%s", sessionSuite), t);
         }
      }
      // Running on the main thread is allowed but logged with a synthetic exception that records
      // the caller's stack. The result is null when both paths fail or the fallback is not
      // allowed.
      if (ThreadUtils.isMainThread()) {
         logger().error(".encryptData in main thread!", new Exception("KeyStoreAccessorInMainThread"));
      }
      return result;
   }

   @Override
   public TokenKey decrypt(TokenKey dataIn, XYZSessionTokenType sessionSuite) {
      byte[] dataOut = null;
      // dataIn must not be null. Anything not flagged as keystore-encrypted is treated as
      // fallback-encrypted.
      if (dataIn.isKeyStoreEncrypted()) {
         // preferred approach, via keystore
         try {
            dataOut = decryptWithKeyStore(sessionSuite, dataIn.getData());
         } catch (Exception e) {
            logger().error(String.format(".decryptData Failed to decrypt dataIn by key=%s", sessionSuite), e);
         }
      } else {
         // dealing with a fallback-encrypted data, decrypt with a key from AppSession
         try {
            byte[] encoded = Cipher2.decrypt(dataIn.getData(), AppSession.getInstance().getFallbackKey().getBytes()).getBytes("UTF-8");
            dataOut = Base64.decode(encoded, Base64.DEFAULT);
         } catch (Throwable t) {
            // A fallback failure is only logged as a warning without the throwable, and leaves
            // dataOut null.
            logger().warn(String.format(".decryptData failed to fallback-decrypt data by key=%s", sessionSuite));
         }
      }
      // The input's flags are carried over to the output. The result is null whenever decryption
      // failed.
      TokenKey result = dataOut != null ? new TokenKey(dataOut, dataIn.getFlags()) : null;
      if (ThreadUtils.isMainThread()) {
         logger().error(".decryptData in main thread!", new Exception("KeyStoreAccessorInMainThread"));
      }
      return result;
   }

   @Override
   public ILogger getLogSink() {
      // A new tagged logger is created on every call.
      return new TaggedLogger("KeyStoreAccessor");
   }

   public enum STORE_KEY_ALIAS implements KeyAlias {

      FINGERPRINT_TST_KEY_STORE_ALIAS("TST"),
      COMMON_NONE_EXPIRED_KEY_STORE_ALIAS("COMMON_NONE_EXPIRED_KEY");

      /**
       * Returns null for an empty name or a name matching no alias.
       */
      public static STORE_KEY_ALIAS fromAlias(String aliasName) {
         return findByAlias(aliasName);
      }

      private static STORE_KEY_ALIAS findByAlias(String aliasDiscriminator) {
         if (StringUtils.isEmpty(aliasDiscriminator)) {
            return null;
         }

         for (STORE_KEY_ALIAS tst_alias : STORE_KEY_ALIAS.values()) {
            // Matches against the alias text, not the constant name. So "TST" finds
            // FINGERPRINT_TST_KEY_STORE_ALIAS, but "FINGERPRINT_TST_KEY_STORE_ALIAS" finds
            // nothing.
            if (StringUtils.isEqual(tst_alias.m_alias, aliasDiscriminator)) {
               return tst_alias;
            }
         }
         return null;
      }

      @Override
      public String alias() {
         return m_alias;
      }

      private STORE_KEY_ALIAS(String alias) {
         m_alias = alias;
      }

      //data immutable and thread safe
      private final String m_alias;

      @Override
      public String toString() {
         // Returns the alias so that log messages show the alias text.
         return m_alias;
      }
   }

   @Override
   public void logError(String string, Throwable t) {
      logger().error(string, t);
   }

   @Override
   public String formatDate(Date date) {
      return DateUtils2.format(date);
   }

   /**
    * NONE resolves to the common non-expiring alias, so these wrappers use that shared key.
    */
   public TokenKey decryptWithNoneKey(TokenKey encryptedData) {
      return decrypt(encryptedData, XYZSessionTokenType.NONE);
   }

   public TokenKey encryptWithNoneKey(byte[] data) {
      return encrypt(data, XYZSessionTokenType.NONE);
   }

/**
 * An argument of any other type throws ClassCastException. A null argument passes the cast, and
 * then leads to a warning and a null alias.
 */
@Override public String aliasOf(Object type){ return getKeyAlias((XYZSessionTokenType)type); }

@Override public boolean isSupported(){ return TokenSupport.isKeyStoreSupported(); }

@Override public long expiryOf(Object type){ return getExpiryMillis((XYZSessionTokenType)type); }

@Override public void setTokenFlagFor(Object type){ setTokenFlag((XYZSessionTokenType)type); }
}
