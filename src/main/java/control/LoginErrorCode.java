/*
 * Defines login error codes as static constants, each registering itself in CODES_BY_ID under its
 * numeric id while that id is still free, so findByCode returns the first instance made for an id.
 * Copies made later by withDetail reuse an id and so are never registered. getText adds extra
 * formatting for codes 15 and 20, chosen by code, so copies get it too. The detail and url fields
 * are mutable, and setting them on a constant changes it for every holder.
 */
package control;

import utils.Logger;
import common.ErrorInfo;

import java.util.Hashtable;

import resources.Resources2;

/** Login error codes. */
public class LoginErrorCode extends BaseErrorCode {

    public boolean ignorable;
    public String url;
    public String detail;

    /**
     * Must be declared before the constants, because each constructor puts into it during class
     * initialization and a later declaration would still be null at that point.
     */
    public static final Hashtable CODES_BY_ID = new Hashtable();
    public static final LoginErrorCode NSE_SSL_REQUIRED = new LoginErrorCode(100, Resources2.getString(Resources2.NSE_SSL_REQUIRED), "nse user requires ssl", true);
    public static final LoginErrorCode TST_EXPIRED = new LoginErrorCode(101, "", "TST expired", false);
    public static final LoginErrorCode INVALID_CREDENTIALS = new LoginErrorCode(1, Resources2.getString(Resources2.INVALID_CREDENTIALS), "invalid username or pwd", true);
    public static final LoginErrorCode PROD_PAPER_INVALID = new LoginErrorCode(14, Resources2.getString(Resources2.PROD_PAPER_INVALID), "prod/paper invalid choice", true);
    public static final LoginErrorCode NO_PAPER_MAPPING = new LoginErrorCode(15, Resources2.getString(Resources2.NO_PAPER_MAPPING), "no paper mapping", true);
    public static final LoginErrorCode MULTIPLE_PAPER = new LoginErrorCode(16, Resources2.getString(Resources2.MULTIPLE_PAPER), "multiple paper error", true);
    /**
     * Ids 17, 18 and 19 share one text key and one description, yet each is its own entry in
     * CODES_BY_ID.
     */
    public static final LoginErrorCode PAPER_NOT_ALLOWED_17 = new LoginErrorCode(17, Resources2.getString(Resources2.PAPER_NOT_ALLOWED), "paper trading is not allowed", true);
    public static final LoginErrorCode PAPER_NOT_ALLOWED_18 = new LoginErrorCode(18, Resources2.getString(Resources2.PAPER_NOT_ALLOWED), "paper trading is not allowed", true);
    public static final LoginErrorCode PAPER_NOT_ALLOWED_19 = new LoginErrorCode(19, Resources2.getString(Resources2.PAPER_NOT_ALLOWED), "paper trading is not allowed", true);
    public static final LoginErrorCode PROD_INVALID_PAPER = new LoginErrorCode(20, Resources2.getString(Resources2.PROD_INVALID_PAPER), "prod is invalid for paper user", true);
    public static final LoginErrorCode UNCONFIRMED_EMAIL = new LoginErrorCode(22, Resources2.getString(Resources2.UNCONFIRMED_EMAIL), "unconfirmed email", true);
    public static final LoginErrorCode OUT_OF_RESOURCES = new LoginErrorCode(200, "", "out of resources", false);

    public static final LoginErrorCode WARNING_102 = new LoginErrorCode(102, true);
    public static final LoginErrorCode WARNING_103 = new LoginErrorCode(103, true);

    /**
     * The base class always receives true and an empty message here; only this class's ignorable
     * field takes the argument.
     */
    public LoginErrorCode(int id, boolean ignorable) {
        this(id, null, "", true);
        this.ignorable = ignorable;
    }

    public LoginErrorCode(int id, String msgKey, String message, boolean ignorable) {
        this(id, msgKey, message, ignorable, null);
    }

    public LoginErrorCode(int id, String msgKey, String message, boolean ignorable, String details) {
        super(id, msgKey, message, ignorable, details);
        this.ignorable = ignorable;
        this.detail = details;
        Integer key = Integer.valueOf(id);
        Hashtable map = CODES_BY_ID;
        // First registration wins: a later instance with the same id, such as a withDetail copy,
        // leaves the map unchanged.
        if (!map.containsKey(key)) {
            map.put(key, this);
        }
    }

    public static LoginErrorCode findByCode(Integer key) {
        // Null or unknown keys give null, while Integer.valueOf(1) finds INVALID_CREDENTIALS.
        if (key != null && CODES_BY_ID.containsKey(key)) {
            return (LoginErrorCode) CODES_BY_ID.get(key);
        }
        return null;
    }

    public static boolean isProdPaperInvalid(ErrorInfo code) {
        if (code == null) {
            return false;
        }
        return code.getCode() == PROD_PAPER_INVALID.getCode();
    }

    public static boolean isPaperRestricted(ErrorInfo code) {
        if (code == null) {
            return false;
        }
        // True only for codes 14 and 20; a null code gives false.
        return isProdPaperInvalid(code) || code.getCode() == PROD_INVALID_PAPER.getCode();
    }

    public static LoginErrorCode withDetail(LoginErrorCode c, String d) {
        // The copy is built from the current getText() result where the other constructors take a
        // message key, and from isDisplayable() as its ignorable flag; the original constant is
        // left as it was.
        return new LoginErrorCode(c.getCode(), c.getText(), c.getDescription(), c.isDisplayable(), d);
    }

    @Override
    public String getText() {
        if (getCode() == NO_PAPER_MAPPING.getCode()) {
            String brClose = "\n";
            String brOpen = "";
            String brCloseTag = "";
            String myUrl = getHelpUrl();
            // With no help URL the three format arguments are a newline and two empty strings;
            // with one they become <br/>, an opening anchor to the URL and its closing tag.
            if (Logger.isNotEmpty(myUrl)) {
                brOpen = "<a href=\"" + myUrl + "\">";
                brClose = "<br/>";
                brCloseTag = "</a>";
            }

            return Resources2.format(Resources2.NO_PAPER_MAPPING, brClose, brOpen, brCloseTag);
        }
        if (getCode() == PROD_INVALID_PAPER.getCode()) {
            String result = Resources2.replacePlaceholder(super.getText(), "${mobileTws}");
            return result;
        }
        return super.getText();
    }

    /**
     * Changes this object in place; to keep a shared constant unchanged, use withDetail to get a
     * separate copy.
     */
    public LoginErrorCode setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public String getDetail() {
        return detail;
    }

    public boolean getIgnorable() {
        return ignorable;
    }

    public LoginErrorCode setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    /** The help page set with setUrl; getText links to it. */
    @Override
    public String getHelpUrl() {
        return url;
    }
}
