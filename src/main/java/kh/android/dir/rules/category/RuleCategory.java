package kh.android.dir.rules.category;

/**
 * Pairs a mode with an id; toString prints only the mode, so two categories that differ by id log
 * the same.
 */
public class RuleCategory {
  public final int mode;
  public final long id;

  public RuleCategory(int mode, long id) {
    super();
    this.mode = mode;
    this.id = id;
  }

  @Override
  public String toString() {
    return "RuleCategory{mode=" + mode + "}";
  }
}
