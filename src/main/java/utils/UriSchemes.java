/*
 * Predicates that compare a scheme string with fixed names through Logger.isEqual; only isSsoUri
 * takes a whole URI and pulls out its scheme first.
 */
package utils;

import android.net.Uri;

import common.StringUtils;

/**
 * Has only static members, so it is used without instances.
 */
public abstract class UriSchemes {

  /** Schemes of the local files that web apps may open: file and content. */
  public static boolean isSupported(String scheme) {
    return isFile(scheme) || Logger.isEqual("content", scheme);
  }

  public static boolean isBlob(String scheme) {
    return Logger.isEqual("blob", scheme);
  }

  public static boolean isAutoHelp(String scheme) {
    return Logger.isEqual("lorvavia://auto_help.html", scheme);
  }

  public static boolean isDataUsage(String scheme) {
    return Logger.isEqual("datausage", scheme);
  }

  public static boolean isFile(String scheme) {
    return Logger.isEqual("file", scheme);
  }

  public static boolean isHttp(String scheme) {
    return Logger.isEqual("http", scheme);
  }

  public static boolean isHttps(String scheme) {
    return Logger.isEqual("https", scheme);
  }

  public static boolean isSso(String scheme) {
    return Logger.isEqual("sso", scheme);
  }

  public static boolean isSsoUri(String uri) {
    // Null or empty input returns false without parsing; otherwise the scheme from Uri.parse, such
    // as sso for sso:abc, goes to isSso.
    if (StringUtils.isNotEmpty(uri)) {
      return isSso(Uri.parse(uri).getScheme());
    }
    return false;
  }

  public static boolean isTradingSettings(String scheme) {
    return Logger.isEqual("tradingsettings", scheme);
  }

  public static boolean isTws(String scheme) {
    return Logger.isEqual("tws", scheme);
  }
}
