package kh.android.dir.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A text of a rule or rule source, stored as JSON: {"text": "..."}. The text may hold HTML and may
 * name an app string as "@string/name".
 */
public class RichText implements Parcelable {

    public static final Creator<RichText> CREATOR = new Creator<RichText>() {
        @Override
        public RichText createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel writes, so the two must stay in
            // step.
            return new RichText(in.readString());
        }

        @Override
        public RichText[] newArray(int size) {
            return new RichText[size];
        }
    };

    @SerializedName("text")
    private final String text;

    public RichText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        // Null-safe, so two instances with null text are equal; hashCode hashes the same field to
        // match.
        return o instanceof RichText && Objects.equals(text, ((RichText) o).text);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(text);
    }

    @Override
    public String toString() {
        // Returns the raw stored text, with HTML and "@string/" names unresolved; may be null.
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }
}
