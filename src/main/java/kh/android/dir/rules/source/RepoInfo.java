/*
 * Names a repository by user, repo and tree; the combination serves as a lookup key and travels
 * between components as a Parcelable. equals and hashCode use all three fields, and the Parcel
 * constructor reads them in the same order writeToParcel writes them.
 */
package kh.android.dir.rules.source;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

public class RepoInfo implements Parcelable {

  /**
   * Required by Parcelable; rebuilds an instance through the protected Parcel constructor.
   */
  public static final Creator<RepoInfo> CREATOR =
      new Creator<RepoInfo>() {
        @Override
        public RepoInfo createFromParcel(Parcel in) {
          return new RepoInfo(in);
        }

        @Override
        public RepoInfo[] newArray(int size) {
          return new RepoInfo[size];
        }
      };
  public String repo;
  public String tree;
  public String userName;

  public RepoInfo() {
    this.userName = null;
    this.repo = null;
    this.tree = null;
  }

  public RepoInfo(String userName, String repo, String tree) {
    this.userName = userName;
    this.repo = repo;
    this.tree = tree;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Fields may be null, as after the no-argument constructor; equals, like
   * hashCode handles nulls.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RepoInfo repoInfo = (RepoInfo) o;

    return Objects.equals(userName, repoInfo.userName)
        && Objects.equals(repo, repoInfo.repo)
        && Objects.equals(tree, repoInfo.tree);
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode counts a null entry as 0, which matches the null-safe Objects.equals checks
    // in equals.
    return Arrays.hashCode(new String[] {userName, repo, tree});
  }

  @Override
  public String toString() {
    return "RepoInfo{" + "userName='" + userName + '\'' + ", repo='" + repo + '\'' + ", tree='" + tree + '\'' + '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order userName, repo, tree must match the reads in the Parcel constructor, or the fields
    // come back swapped.
    dest.writeString(this.userName);
    dest.writeString(this.repo);
    dest.writeString(this.tree);
  }

  protected RepoInfo(Parcel in) {
    this.userName = in.readString();
    this.repo = in.readString();
    this.tree = in.readString();
  }
}
