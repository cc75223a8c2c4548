/*
 * Groups shared string constants in an interface: tag keys, URL and file-extension fragments, and
 * patterns meant for String.format or date formatting.
 */
package in.weldetor.acumengroup.utils;

public interface Constants {
    String RETRY = "RETRY";
    String EMPTY_STRING = "";
    String RESEARCH = "RESEARCH";
    String EMPTY_URL = "%s";
    String MARKET = "MARKET";
    String REPORT = "REPORTS";
    String PHONE = "PHONE";
    String TRADE = "TRADE";
    /**
     * The doubled percent sign prints a literal % in String.format, so 42 gives "Loaded: 42%".
     */
    String PROGRESS_TEXT = "Loaded: %d%%";
    String DATETIME_PATTERN = "dd/MM/yy HH:mm:ss";
    String ACUMEN_STRING = "acumen";
    String PLAY_STORE_STRING = "play.google.com";
    String SEPARATOR = "|";
    String FIND_US = "getin";
    String PDF_EXTENSION = ".pdf";
    String XLSX_EXTENSION = ".xlsx";
    String ASPX_EXTENSION = ".aspx";
    String RESULT = "RESULT";
    String ACTION_URL = "action_url";
    /**
     * The %s slot takes the document address to embed in the Google Docs viewer.
     */
    String DOC_URL = "https://docs.google.com/viewer?embedded=true&url=%s";
    String DATE_FORMAT_NOTIFICATION = "dd MMM, yyyy hh:mm a";
    String SELF_LINK = "_self";
    String NOTIFICATION = "NOTIFICATION";
    String HOME_BACKSTACK = "HOME_BACKSTACK";
    String DATE_PATTERN = "dd MMM, yyyy";
    String TELEGRAM_PACKAGE = "org.telegram.messenger";
    String TELEGRAM_URL = "https://t.me/";
    String SIDEMENU = "SIDEMENU";
    String TOPMENU = "TOPMENU";
}
