/*
 * Converts a list of PersistentLocalFile to and from JSON text with Gson, making a new Gson object
 * on each call.
 */
package kh.android.dir.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kh.android.dir.rules.PersistentLocalFile;

public class RuleListConverter {
    public List<PersistentLocalFile> fromJson(String json) {
        // A null string gives a new empty list, not null.
        if (json == null) {
            return new ArrayList<>(0);
        } else {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<PersistentLocalFile>>() {
            }.getType();
            return gson.fromJson(json, listType);
        }
    }

    public String toJson(List<PersistentLocalFile> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
