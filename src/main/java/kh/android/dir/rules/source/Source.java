/*
 * Describes one rule source: database id, localisable title and summary, repository coordinates,
 * author, and a stable commit and path. Gson fills title, summary and author by their serialized
 * names, while create(...) builds a bare source from a RepoInfo. getUrl points at that
 * repository's manifest.json through RuleSource.buildUrl, and getAuthor falls back to the
 * repository user. @Keep stops code shrinking from removing the class, which reflection-based Gson
 * needs intact.
 */
package kh.android.dir.rules.source;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import kh.android.dir.models.RichText;
import kh.android.dir.util.StringUtils;

@Keep
public class Source implements android.os.Parcelable {

  /**
   * Required by Parcelable; delegates to the protected Parcel constructor.
   */
  public static final android.os.Parcelable.Creator<Source> CREATOR =
      new android.os.Parcelable.Creator<Source>() {
        @Override
        public Source createFromParcel(android.os.Parcel in) {
          return new Source(in);
        }

        @Override
        public Source[] newArray(int size) {
          return new Source[size];
        }
      };
  @Expose private long _id;
  @SerializedName("title")
  private RichText title;
  @SerializedName("summary")
  private RichText summary;
  @Expose private RepoInfo info;
  @SerializedName("author")
  private String author;
  @Expose private String stableCommit;
  @Expose private String stablePath;

  public Source() {
  }

  /**
   * Only info is set; title, summary and author stay null until set, so the localized getters
   * cannot be used on such a source yet.
   */
  public static Source create(RepoInfo info) {
    Source source = new Source();
    source.setInfo(info);
    return source;
  }

  /**
   * Needs info to be non-null; reached from getAuthor when no author was given.
   */
  private String getGhUser() {
    return info.userName;
  }

  /**
   * Compares every field null-safely, so a source whose manifest left a field out compares too.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Source source = (Source) o;

    return _id == source._id
        && Objects.equals(title, source.title)
        && Objects.equals(summary, source.summary)
        && Objects.equals(info, source.info)
        && StringUtils.equals(author, source.author)
        && StringUtils.equals(stableCommit, source.stableCommit)
        && StringUtils.equals(stablePath, source.stablePath);
  }

  public String getAuthor() {
    // An explicit author wins; for example, author null with info.userName "octo" returns "octo".
    return author == null ? getGhUser() : author;
  }

  public RepoInfo getInfo() {
    return info;
  }

  /**
   * Needs summary to be set; its text goes through StringUtils.localize before display.
   */
  public CharSequence getLocalizedSummary() {
    return StringUtils.localize(getSummary().toString());
  }

  public CharSequence getLocalizedTitle() {
    return StringUtils.localize(getTitle().toString());
  }

  public String getStableCommit() {
    return stableCommit;
  }

  public String getStablePath() {
    return stablePath;
  }

  public RichText getSummary() {
    return summary;
  }

  public RichText getTitle() {
    return title;
  }

  /**
   * Needs info; the URL is built from the repository coordinates with "/manifest.json" appended.
   */
  public String getUrl() {
    return RuleSource.buildUrl(info, "/manifest.json");
  }

  public long get_id() {
    return _id;
  }

  @Override
  public int hashCode() {
    // Covers the same seven fields that equals compares, so equal sources hash alike.
    return StringUtils.hash(
        _id,
        title,
        summary,
        info,
        author,
        stableCommit,
        stablePath);
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public void setInfo(RepoInfo info) {
    this.info = info;
  }

  public void setStableCommit(String stableCommit) {
    this.stableCommit = stableCommit;
  }

  public void setStablePath(String stablePath) {
    this.stablePath = stablePath;
  }

  public void setSummary(RichText summary) {
    this.summary = summary;
  }

  public void setTitle(RichText title) {
    this.title = title;
  }

  public void set_id(long _id) {
    this._id = _id;
  }

  @Override
  public String toString() {
    return "Source{"
        + "_id="
        + _id
        + ", title="
        + title
        + ", summary="
        + summary
        + ", info="
        + info
        + ", author='"
        + author
        + '\''
        + ", stableCommit='"
        + stableCommit
        + '\''
        + ", stablePath='"
        + stablePath
        + '\''
        + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Every field is written, so a parceled copy is equal
   * to the original. The read order in the constructor below must match this write order.
   */
  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
    dest.writeParcelable(this.title, flags);
    dest.writeParcelable(this.summary, flags);
    dest.writeParcelable(this.info, flags);
    dest.writeString(this.author);
    dest.writeLong(this._id);
    dest.writeString(this.stableCommit);
    dest.writeString(this.stablePath);
  }

  protected Source(android.os.Parcel in) {
    // The class loaders let the nested Parcelables be recreated; the reads follow the write order
    // in writeToParcel.
    this.title = in.readParcelable(RichText.class.getClassLoader());
    this.summary = in.readParcelable(RichText.class.getClassLoader());
    this.info = in.readParcelable(RepoInfo.class.getClassLoader());
    this.author = in.readString();
    this._id = in.readLong();
    this.stableCommit = in.readString();
    this.stablePath = in.readString();
  }
}
