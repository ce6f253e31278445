package app.ui

import android.content.Context
import android.os.Handler
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import app.support.ValueHolder
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.internal.Ref

/**
 * kind=0 starts the repeat runnable after the long-press delay; any other kind loads the
 * EmojiCompat font metadata on the given executor.
 */
internal class DelayedTask(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val handler = first as Handler
                val repeatRef = second as Ref.ObjectRef<Runnable?>
                val delay = third as Ref.LongRef
                // Posted 400 ms after press, then waits the current interval, so the first repeat
                // fires about 480 ms after press. repeatRef must be set by then.
                handler.postDelayed(repeatRef.element!!, delay.element)
            }
            else -> {
                val initTarget = first as ValueHolder
                val loaderCallback = second as EmojiCompat.MetadataRepoLoaderCallback
                val executor = third as ThreadPoolExecutor
                try {
                    // A null instance is turned into an exception so it takes the same failure
                    // path below.
                    val instance = DefaultEmojiCompatConfig.create(initTarget.value as Context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    instance.setLoadingExecutor(executor)
                    instance.loadMetadata(ShutdownLoaderCallback(loaderCallback, executor))
                } catch (t: Throwable) {
                    // On any failure the callback gets the error, and the executor is shut down so
                    // its threads do not linger.
                    loaderCallback.onFailed(t)
                    executor.shutdown()
                }
            }
        }
    }
}
