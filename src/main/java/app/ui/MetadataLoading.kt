/*
 * Wraps an EmojiCompat metadata loader callback so that the loading executor is shut down once
 * loading ends either way. It also adds a Config extension that starts the config's own loader
 * with a given callback.
 */
package app.ui

import androidx.emoji2.text.EmojiCompat
import java.util.concurrent.ThreadPoolExecutor

/** Hands the loaded metadata or the failure on, then shuts the loading executor down. */
class ShutdownLoaderCallback(
    private val loaderCallback: EmojiCompat.MetadataRepoLoaderCallback,
    private val executor: ThreadPoolExecutor,
) : EmojiCompat.MetadataRepoLoaderCallback() {
    override fun onLoaded(metadataRepo: androidx.emoji2.text.MetadataRepo) {
        try {
            loaderCallback.onLoaded(metadataRepo)
        } finally {
            // This is in finally, so the executor is shut down even when the wrapped callback
            // throws; shutdown still lets tasks already queued finish.
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            loaderCallback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}

/** Starts the config's metadata loader; the library keeps the loader protected, so it is read by reflection. */
fun EmojiCompat.Config.loadMetadata(callback: EmojiCompat.MetadataRepoLoaderCallback) {
    // getDeclaredMethod throws NoSuchMethodException if Config has no such method.
    val getter = EmojiCompat.Config::class.java.getDeclaredMethod("getMetadataRepoLoader").apply { isAccessible = true }
    (getter.invoke(this) as EmojiCompat.MetadataRepoLoader).load(callback)
}
