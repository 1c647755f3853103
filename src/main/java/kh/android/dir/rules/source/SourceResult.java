/*
 * Carries the outcome of resolving one source: a title, an optional Source, a result code and
 * message, and whether it came from local storage.
 */
package kh.android.dir.rules.source;

public class SourceResult {

  private final String title;
  private Source source;
  private int code;
  private CharSequence message;
  private boolean local;

  /**
   * url is accepted but never stored.
   */
  private SourceResult(String title, String url, Source source, int code, CharSequence message,
      boolean local) {
    this.title = title;
    this.source = source;
    this.code = code;
    this.message = message;
    this.local = local;
  }

  /**
   * source must be non-null because getUrl() is called on it; a local result gets code 0 and no
   * message.
   */
  public static SourceResult local(String title, Source source) {
    return new SourceResult(title, source.getUrl(), source, 0, null, true);
  }

  public CharSequence getMessage() {
    return message;
  }

  public String getTitle() {
    return title;
  }

  public Source getSource() {
    return source;
  }

  public boolean isLocal() {
    return local;
  }

  /**
   * Starts without a Source; setSource can attach one later, while the code and message stay as
   * given.
   */
  public static SourceResult remote(String title, String url, int code, String message) {
    return new SourceResult(title, url, null, code, message, false);
  }

  public int getCode() {
    return code;
  }

  public void setSource(Source source) {
    this.source = source;
  }
}
