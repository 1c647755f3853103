package kh.android.dir.database

import com.google.gson.Gson

import kh.android.dir.models.RichText

@Suppress("unused")
class Converters {
    fun parseRichText(value:String?):RichText?{
        // Gson returns null for null input, so both directions pass null through.
        return Gson().fromJson(value,RichText::class.java)
    }

    fun toJsonString(richText:RichText?):String?{
        return richText?.let { Gson().toJson(it) }
    }
}
