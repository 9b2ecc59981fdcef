/*
 * Stores string settings in a properties file named app.properties, resolved against the working
 * directory. The file is read once in the constructor, and all reads come from memory afterwards.
 * Each put rewrites the whole file in UTF-8.
 */
package by.raldatro.cashbox.service.core

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.util.Properties

class FilePrefs {

    private companion object {
        const val FILE_NAME = "app.properties"
    }

    private val properties = Properties()

    init {
        val file = File(FILE_NAME)
        // A missing file leaves the properties empty, so every get returns its default.
        if (file.exists()) {
            InputStreamReader(FileInputStream(file), Charset.forName("UTF-8")).use {
                properties.load(it)
            }
        }
    }

    @Throws(IOException::class)
    fun put(key: String, value: String) {
        // The value is set in memory before the write, so it stays set even if the write throws
        // IOException.
        properties.put(key, value)

        val file = File(FILE_NAME)

        OutputStreamWriter(FileOutputStream(file), Charset.forName("UTF-8")).use {
            properties.store(it, null)
        }
    }

    fun get(key: String, default: String): String {
        // Both an absent key and an empty value fall back to the default; for example, a stored ""
        // returns default.
        return properties.getProperty(key).takeIf { !it.isNullOrEmpty() } ?: default
    }

}
