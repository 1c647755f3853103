/*
 * Converts a list of strings to and from JSON text with Gson; null passes through as null.
 */
package kh.android.dir.database

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SetConverter {
    /**
     * Keeps the full List<String> type at runtime, which Gson needs because the generic argument
     * is erased.
     */
    private class StringListTypeToken: TypeToken<List<String>>()

    fun parseStringList(listOfString:String?):List<String>? {
        return Gson().fromJson<List<String>>(listOfString, StringListTypeToken().type)
    }

    fun toJsonString(listOfString:List<String>?):String?{
        return listOfString?.let { Gson().toJson(it) }
    }
}
