package kh.android.dir.rules.source;

public class SourceResult {

  private final String url;
  private Source source;
  private int code;
  private CharSequence message;
  private boolean local;

  /**
   * localUrl is accepted but never stored.
   */
  private SourceResult(String url, String localUrl, Source source, int code, CharSequence message,
      boolean local) {
    this.url = url;
    this.source = source;
    this.code = code;
    this.message = message;
    this.local = local;
  }

  /**
   * Local results are always code 0 with no message.
   */
  public static SourceResult local(String dbUrl, Source source) {
    return new SourceResult(dbUrl, source.getUrl(), source, 0, null, true);
  }

  public CharSequence getMessage() {
    return message;
  }

  public String getUrl() {
    return url;
  }

  public Source getSource() {
    return source;
  }

  public boolean isLocal() {
    return local;
  }

  public static SourceResult remote(String s, String dbUrl, int code, String message) {
    return new SourceResult(s, dbUrl, null, code, message, false);
  }

  public int getCode() {
    return code;
  }

  public void setSource(Source source) {
    this.source = source;
  }
}
