/*
 * Holds one category's name, display label and size in final fields that the constructor sets
 * once.
 */
package kh.android.dir.rules.category;

public class CategoryEntry {
  public final String name;
  public final CharSequence label;
  public final long size;

  public CategoryEntry(String name, CharSequence label, long size) {
    this.name = name;
    this.label = label;
    this.size = size;
  }
}
