/*
 * Stand-in for the phone's media store (authority "media"), which Robolectric lacks: it keeps each
 * inserted row, writes the row's bytes to a file named by its DISPLAY_NAME in [dir], and applies
 * updates and deletes, so that a saved photo can be read back.
 */
package net.selnevik.jphoto.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric

class MediaStoreStub : ContentProvider() {
    lateinit var dir: File
    val rows = LinkedHashMap<Long, ContentValues>()
    private var nextId = 1L

    fun file(id: Long) = File(dir, rows[id]!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows[nextId] = ContentValues(values)
        return ContentUris.withAppendedId(uri, nextId++)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        rows[ContentUris.parseId(uri)]?.putAll(values) ?: return 0
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val id = ContentUris.parseId(uri)
        if (!rows.containsKey(id)) return 0
        file(id).delete()
        rows.remove(id)
        return 1
    }

    /**
     * Unlike the platform media store, queries always give null, and update and delete ignore the
     * selection, acting only on the id in the URI.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?,
                       sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    companion object {
        fun install(dir: File): MediaStoreStub =
            Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY)
                .also { it.dir = dir.apply { mkdirs() } }
    }
}
