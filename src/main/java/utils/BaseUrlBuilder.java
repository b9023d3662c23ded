/*
 * Static helpers build a URL held in a StringBuilder by appending query parameters. Each call
 * changes the same builder and returns it, so calls can be chained. Every append goes through
 * appendParam or appendRaw, which choose the separator by looking at the text built so far, so
 * callers never need to track whether a query has started. Other helpers read app state, parse an
 * Android Uri's query and replace text in place. Subclasses supply getBaseUrl, which also becomes
 * their logger's prefix.
 */
package utils;

import android.net.Uri;

import app.navigation.ServiceLocator;
import atws.shared.persistent.PersistentSettings;
import common.StringUtils;
import connection.ConnectionAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Common class for url's building
 */
public abstract class BaseUrlBuilder {

  /**
   * Built during construction from the subclass's getBaseUrl, so every message from this logger
   * starts with that base URL.
   */
  public final BroadcastLogger logger = new BroadcastLogger(getBaseUrl());

  public abstract String getBaseUrl();

  public static StringBuilder appendTid(StringBuilder url) {
    String adid = PersistentSettings.instance.getAdid();
    // TID is added only when a non-empty adid is stored, with the value adid: followed by that id.
    if (StringUtils.isNotEmpty(adid)) {
      url = appendParam(url, "TID", "adid:" + adid);
    }
    return url;
  }

  public static StringBuilder appendFids(StringBuilder url, String fids) {
    url = appendParam(url, "FIDS", fids);
    return url;
  }

  public static StringBuilder appendRaw(StringBuilder url, String value) {
    if (StringUtils.isNotEmpty(value)) {
      if (!url.toString().contains("?")) {
        url.append("?");
      } else if (!url.toString().endsWith("&")) {
        url.append("&");
      }
      url.append(value);
    }
    return url;
  }

  public static StringBuilder appendHardwareInfo(StringBuilder url) {
    return  appendParam(url, "hardware_info", AppSession.getInstance().getHardwareInfo());
  }

  public static StringBuilder appendInt(StringBuilder url, String paramName, int value) {
    // Any int, including 0, gives a non-empty string, so the parameter is always added when
    // paramName is non-empty.
    return appendParam(url, paramName, ((Integer) value).toString());
  }

  public static StringBuilder appendBoolean(StringBuilder url, String paramName, Boolean value) {
    // A null Boolean leaves the URL unchanged; false is still appended, as the text false.
    return value != null ? appendParam(url, paramName, value.toString()) : url;
  }

  public static StringBuilder appendLong(StringBuilder url, String paramName, Long value) {
    return value != null ? appendParam(url, paramName, value.toString()) : url;
  }

  public static StringBuilder appendParam(StringBuilder url, String paramName, String value) {
    // Name and value must both be non-empty; an empty value for a named parameter is only traced,
    // and an empty name is dropped without a trace.
    if (StringUtils.isNotEmpty(paramName) && StringUtils.isNotEmpty(value)) {
      // For example, path becomes path?a=1 and then path?a=1&b=2; a builder that already ends in &
      // gets no second one.
      if (!url.toString().contains("?")) {
        url.append("?");
      } else if (!url.toString().endsWith("&")) {
        url.append("&");
      }
      url.append(paramName).append("=").append(StringUtils.escapeValue(value));
    } else if (StringUtils.isNotEmpty(paramName)) {
      Logger.trace("BaseUrlLogic.appendParam Parameter '" + paramName + "' will not be appended. Value is empty");
    }
    return url;
  }

  public static StringBuilder appendEncodedParam(StringBuilder url, String paramName, String value) {
    if (StringUtils.isNotEmpty(value)) {
      // The value is URL-encoded as UTF-8 here and then still goes through escapeValue in
      // appendParam.
      String encodedValue = encodeParamValue(value);
      url = appendParam(url, paramName, encodedValue);
    } else {
      Logger.trace("BaseUrlLogic.appendParamWithEncodeValue Can't encode value of param " + paramName + " due value is empty");
    }
    return url;
  }

  public static StringBuilder appendParams(StringBuilder url, Map<String, String> params) {
    return appendParamsWithEncoding(url, params, false);
  }

  public static StringBuilder appendParamsWithEncoding(StringBuilder url, Map<String, String> params, boolean encodeValueFlag) {
    if (StringUtils.isEmpty(params)) {
      return url;
    }
    for (String key : params.keySet()) {
      String value = params.get(key);
      if (encodeValueFlag) {
        url = appendEncodedParam(url, key, value);
      } else {
        url = appendParam(url, key, value);
      }
    }
    return url;
  }

  public static StringBuilder appendPlatform(StringBuilder url) {
    return appendParam(url, "platform", "aTWS");
  }

  public static StringBuilder appendPrivacyMode(StringBuilder url) {
    return appendParam(url, "privacyMode", PersistentSettings.instance.isPrivacyMode() ? "true" : "false");
  }

  public static boolean containsText(StringBuilder url, String text) {
    // Matches anywhere in the text, so a name found inside another parameter's value also counts.
    return url.indexOf(text) > -1;
  }

  public static String encodeParamValue(String paramValue) {
    String encodedValue = "";

    try {
      // On UnsupportedEncodingException the error is logged and the empty string is returned,
      // which appendParam then skips.
      return URLEncoder.encode(paramValue, StandardCharsets.UTF_8.name());
    } catch (UnsupportedEncodingException e) {
      Logger.errorWithThrowable("BaseUrlLogic.encodeParamValue can't encode param. Exception occurred:", e);
    }
    return encodedValue;
  }

  public static Map parseQueryParams(Uri uri) {
    Map items = new HashMap();
    // A Uri with no query gives an empty map. Each key keeps the single value getQueryParameter
    // returns for it, and any exception is logged, with the entries gathered so far still
    // returned.
    if (StringUtils.isNotEmpty(uri.getQuery())) {
      try {
        Set param_names = uri.getQueryParameterNames();
        for (Iterator it = param_names.iterator(); it.hasNext(); ) {
          String key = (String) it.next();
          items.put(key, uri.getQueryParameter(key));
        }
      } catch (Exception e) {
        Logger.exception(e);
      }
    }
    return items;
  }

  public static StringBuilder replaceText(StringBuilder url, String textToReplace, String textToinsert) {
    int indexOfText = url.indexOf(textToReplace);
    if (indexOfText > -1) {
      // Only the first occurrence is replaced, and a null replacement deletes it: replacing {id}
      // in a/{id}/b with null gives a//b.
      textToinsert = textToinsert != null ? textToinsert : "";
      url.replace(indexOfText, indexOfText + textToReplace.length(), textToinsert);
    }
    return url;
  }

  public static Map getDefaultParams() {
    return Collections.singletonMap("p", "upload,scanner");
  }

  public static String getCurrentAccountId() {
    ConnectionAccount account = ServiceLocator.getAppState().getAuthListener();
    String currentAccountId = null;
    if (account != null) {
      currentAccountId = account.getAccount().getId();
    }
    return currentAccountId;
  }
}
