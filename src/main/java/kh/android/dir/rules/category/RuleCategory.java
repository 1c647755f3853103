package kh.android.dir.rules.category;

/**
 * Pairs a mode with the size of its rules; toString prints only the mode, so two categories that differ by size log
 * the same.
 */
public class RuleCategory {
  public final int mode;
  public final long size;

  public RuleCategory(int mode, long size) {
    this.mode = mode;
    this.size = size;
  }

  @Override
  public String toString() {
    return "RuleCategory{mode=" + mode + "}";
  }
}
