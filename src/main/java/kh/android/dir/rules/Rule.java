/*
 * Holds one cleaning rule: the directory it targets, the packages it belongs to, flags for
 * cleaning and replacing, the files a replace left behind, and the source it came from. Gson fills
 * the fields marked with @SerializedName from rule JSON, while id and enableStatus are kept by the
 * app's database through RuleManager. Rules pass between components as Parcelables, so
 * writeToParcel and the Parcel constructor must stay in step. Paths go in through setDir relative
 * to the SD root and come out of getDirPath with one leading slash and no trailing one.
 */
package kh.android.dir.rules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kh.android.dir.Dir;
import kh.android.dir.models.RichText;
import kh.android.dir.rules.source.RuleSource;
import kh.android.dir.rules.source.Source;
import kh.android.dir.util.StringUtils;

public class Rule implements Parcelable {

    /**
     * Rebuilds rules from parcels through the protected Parcel constructor.
     */
    public static final Creator<Rule> CREATOR = new Creator<Rule>() {
        @Override
        public Rule createFromParcel(Parcel in) {
            return new Rule(in);
        }

        @Override
        public Rule[] newArray(int size) {
            return new Rule[size];
        }
    };

    @SerializedName("title")
    private RichText title;
    @SerializedName("pkg")
    private List<String> packages;
    @SerializedName("dir")
    private String dir;
    @SerializedName("isFile")
    private boolean isFile;
    @SerializedName("willClean")
    private boolean willClean;
    @SerializedName("needUninstall")
    private boolean needUninstall;
    @SerializedName("notReplace")
    private boolean notReplace;
    /**
     * Files that a replace put in place; RuleManager.undoReplace deletes each one at its root and
     * path, then drops the ones it removed.
     */
    @Expose
    private List<PersistentLocalFile> files;
    @Expose
    private boolean replaced;
    /**
     * RuleManager.getModeName names the values 0 to 7; any other value shows as no mode.
     */
    @SerializedName("mode")
    private int mode;
    @SerializedName("authors")
    private List<String> authors;
    @SerializedName("carefully_replace")
    private boolean carefullyReplace;
    @SerializedName("carefully_clean")
    private boolean carefullyClean;
    /**
     * Cached lookup of sourceId; getSource fetches it again whenever the two disagree.
     */
    private Source source;
    @Expose
    private long sourceId;
    /**
     * Only this field decides equals and hashCode, so two rules with the same id are equal
     * whatever their other fields hold.
     */
    private long id;
    @Expose
    private int fileCount;
    @Expose
    private boolean ignore;
    /**
     * 0 is enabled; the rule queries read only enabled rules.
     */
    @Expose
    private int enableStatus;
    /** Where a parsed rule sits in its source, e.g. "A/B"; not stored. */
    private String tag;
    /** Defaults a source gives by the rule's mode; not stored. */
    private boolean deleteEnabled;
    private boolean recursive;
    private boolean scanChildren;

    /**
     * packages and authors stay null here; getPackages hides that behind an empty list, but
     * getAuthors does not.
     */
    public Rule() {
        willClean = true;
        notReplace = false;
        files = new ArrayList<>(0);
        replaced = false;
        mode = 0;
        fileCount = 0;
    }


    /**
     * The read order must match writeToParcel field for field.
     */
    protected Rule(Parcel in) {
        title = in.readParcelable(RichText.class.getClassLoader());
        // readStringList and readTypedList fill a list that already exists, so each list is
        // created before it is read.
        packages = new ArrayList<>();
        in.readStringList(packages);
        dir = in.readString();
        isFile = in.readByte() != 0;
        willClean = in.readByte() != 0;
        notReplace = in.readByte() != 0;
        files = new ArrayList<>(0);
        in.readTypedList(files, PersistentLocalFile.CREATOR);
        replaced = in.readByte() != 0;
        mode = in.readInt();
        authors = new ArrayList<>();
        in.readStringList(authors);
        carefullyReplace = in.readByte() != 0;
        carefullyClean = in.readByte() != 0;
        source = in.readParcelable(Source.class.getClassLoader());
        fileCount = in.readInt();
        id = in.readLong();
        sourceId = in.readLong();
        needUninstall = in.readByte() != 0;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }


    @Deprecated
    public void setFileCount2(int fileCount) {
        this.fileCount = fileCount;
    }

    /**
     * Returns dir unchanged when it has one leading slash and no trailing one. Otherwise it strips
     * every leading and trailing slash and adds one back: "//Android/data/x/" becomes
     * "Android/data/x/", then "Android/data/x", then "/Android/data/x". An empty dir or "/" gives
     * "/". dir must be set first.
     */
    public String normalizeDir() {
        if (dir.startsWith("/") && !dir.startsWith("//") && !dir.endsWith("/")) {
            return dir;
        }
        String nDir = dir;

        while (nDir.startsWith("/")) {
            nDir = nDir.substring(1);
        }

        while (nDir.endsWith("/")) {
            nDir = nDir.substring(0, nDir.length() - 1);
        }

        return "/" + nDir;
    }

    /**
     * Use this rather than getDir when building file paths, since getDir returns the stored text
     * as it is.
     */
    public String getDirPath() {
        return normalizeDir();
    }

    public int getFileCount() {
        return fileCount;
    }


    /**
     * Rules compare by id alone, so two unsaved rules, both with id 0, are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Rule) {
            return ((Rule) o).id == this.id;
        }
        return super.equals(o);
    }


    /**
     * Parses the title's text as HTML; title must be set, because getTitle's result is
     * dereferenced.
     */
    public CharSequence getTitleText() {
        return StringUtils.parseHtml(getTitle().toString());
    }


    public void setWillClean(boolean willClean) {
        this.willClean = willClean;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public int hashCode() {
        return StringUtils.hash(id);
    }

    public String getDir() {
        return dir;
    }

    /**
     * Never returns null. When packages is set, the list returned is the rule's own, so changing
     * it changes the rule.
     */
    public List<String> getPackages() {
        return packages == null ? Collections.<String>emptyList() : packages;
    }

    public List<PersistentLocalFile> getFiles() {
        return files == null ? Collections.<PersistentLocalFile>emptyList() : files;
    }

    /**
     * Fetches again by sourceId when nothing is cached or the cached source has another id, for
     * example after setSourceId. setSource fills both at once, so no lookup follows it.
     */
    public Source getSource() {
        if (source == null || source.get_id() != sourceId) {
            source = RuleSource.findById(sourceId);
        }
        return source;
    }

    public long getSourceId() {
        return sourceId;
    }

    public RichText getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }

    public boolean isCarefullyClean() {
        return carefullyClean;
    }

    public boolean isCarefullyReplace() {
        return carefullyReplace;
    }

    public boolean isFile() {
        return isFile;
    }

    /**
     * Returns the raw stored dir, not the normalized path.
     */
    @Override
    public String toString() {
        return dir;
    }

    public boolean isReplaced() {
        return replaced;
    }

    public boolean isNeedUninstall() {
        return needUninstall;
    }

    public boolean isNotReplace() {
        return notReplace;
    }

    /**
     * Replacing needs root where other apps cannot write: under Android/data and Android/obb.
     */
    public boolean isRootRequired() {
        // Lowercasing makes the check case-insensitive: "/Android/Data/com.x/files" matches, while
        // "/Android/data" on its own does not, because it lacks the trailing slash.
        String path = getDirPath().toLowerCase();
        return path.startsWith("/android/data/") || path.startsWith("/android/obb/");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. ignore, enableStatus, tag, deleteEnabled,
     * recursive and scanChildren are not written, so a rule read back holds them at their
     * defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(title, flags);
        dest.writeStringList(packages);
        dest.writeString(dir);
        dest.writeByte((byte) (isFile ? 1 : 0));
        dest.writeByte((byte) (willClean ? 1 : 0));
        dest.writeByte((byte) (notReplace ? 1 : 0));
        dest.writeTypedList(files);
        dest.writeByte((byte) (replaced ? 1 : 0));
        dest.writeInt(mode);
        dest.writeStringList(authors);
        dest.writeByte((byte) (carefullyReplace ? 1 : 0));
        dest.writeByte((byte) (carefullyClean ? 1 : 0));
        dest.writeParcelable(source, 0);
        dest.writeInt(fileCount);
        dest.writeLong(id);
        dest.writeLong(sourceId);
        dest.writeByte((byte) (needUninstall ? 1 : 0));
    }

    public boolean isWillClean() {
        return willClean;
    }

    // Paths under the SD root are stored relative to it.
    public void setDir(String dir) {
        // For example, if getSdPath returns "/sd", then "/sd/Foo/bar" is stored as "/Foo/bar"; any
        // other path is stored as given. dir must not be null.
        if (dir.startsWith(Dir.getSdPath())) {
            this.dir = dir.substring(Dir.getSdPath().length());
            return;
        }
        this.dir = dir;
    }

    public void setPackages(List<String> packages) {
        this.packages = packages;
    }

    public void setReplaced(boolean replaced) {
        this.replaced = replaced;
    }

    public void setNeedUninstall(boolean needUninstall) {
        this.needUninstall = needUninstall;
    }

    public void setNotReplace(boolean notReplace) {
        this.notReplace = notReplace;
    }

    /**
     * Returns how many files were passed, not how many were found and removed; matching relies on
     * PersistentLocalFile.equals.
     */
    public int removeFiles(PersistentLocalFile... remove) {
        files.removeAll(Arrays.asList(remove));
        return remove.length;
    }

    /**
     * Sets sourceId from the source, so getSource will not look it up again; source must not be
     * null.
     */
    public void setSource(Source source) {
        this.source = source;
        this.sourceId = source.get_id();
    }

    public List<String> getAuthors() {
        return authors;
    }

    public void setCarefullyReplace(boolean carefully) {
        this.carefullyReplace = carefully;
    }

    public void setTitle(RichText title) {
        this.title = title;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * hasFile, addFiles and removeFiles use files directly, unlike getFiles, so they need a
     * non-null list that can be changed, such as the one the constructors create.
     */
    public boolean hasFile(PersistentLocalFile p) {
        return files.contains(p);
    }

    public int addFiles(PersistentLocalFile... newFiles) {
        files.addAll(Arrays.asList(newFiles));
        return newFiles.length;
    }

    public void setFile(boolean file) {
        this.isFile = file;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public void setFiles(List<PersistentLocalFile> files) {
        this.files = files;
    }

    public void setCarefullyClean(boolean carefullyClean) {
        this.carefullyClean = carefullyClean;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void resetFileCount() {
        this.fileCount = 0;
    }

    public void setFileCount(int count) {
        this.fileCount = count;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public int getEnableStatus() {
        return enableStatus;
    }

    public void setEnableStatus(int enableStatus) {
        this.enableStatus = enableStatus;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The id of a rule not stored yet: 0, so the database gives it the next free one. */
    public long buildId() {
        return 0;
    }

    /** Enables the rule again, e.g. the one a conflict keeps. */
    public void reset() {
        this.enableStatus = 0;
    }

    public void setDeleteEnabled(boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void setScanChildren(boolean scanChildren) {
        this.scanChildren = scanChildren;
    }
}
