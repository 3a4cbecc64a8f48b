/*
 * Runs the library as a game would, against a server filled from a seed file, and prints what the
 * lounge home popup shows before closing it. It waits for the banner response and then for every
 * image to finish loading. It then walks the visible view tree into summaries of its texts and
 * images, and finally checks that finishSdk closes the popup. The server is stopped in finally, so
 * its port is released even when a wait times out.
 */
package example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.banner.view.BannerFragment
import app.board.ui.LoungeHelper
import com.navercorp.nng.android.sdk.NNGLink
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.LoungeServer

/**
 * A game's host screen: it opens the lounge home over a plain Activity, against the server
 * stand-in filled from stubs/seed.json, prints what the popup shows, then closes it.
 * Run: mvn -B -ntp test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun run() {
        val server = LoungeServer.fromSeed(File("stubs/seed.json")).start()
        try {
            val game = Robolectric.buildActivity(Activity::class.java).setup().get()
            NNGLink.initModule(game, server.loungeId, server.baseUrl)
            NNGLink.startHome(game)

            // The home content is a BannerFragment, and a non-null banner response means the
            // server has answered.
            waitUntil { (LoungeHelper.loungeDialog?.contentView?.getChildAt(0) as? BannerFragment)?.recentBannerResponse != null }
            val root = LoungeHelper.loungeDialog!!.window!!.decorView
            // An image with a String tag but no drawable is still loading, so the printout waits
            // for those to fill.
            waitUntil { images(root).none { it.second == "loading" } }
            println("Lounge popup for '${server.loungeId}' is showing:")
            println("  texts:  " + texts(root).ifEmpty { "(none: the home screen is all images)" })
            images(root).forEach { (name, state) -> println("  image:  ${name.removePrefix(server.baseUrl)} ($state)") }

            NNGLink.finishSdk()
            waitUntil { LoungeHelper.loungeDialog == null }
            println("finishSdk(): the popup closed.")
        } finally {
            server.stop()
        }
    }

    /**
     * Collects v and its shown descendants depth first; a view that is not shown is skipped
     * together with its whole subtree.
     */
    private fun shown(v: View): List<View> =
        if (!v.isShown) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(root: View) = shown(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    /** Each visible image: its banner URL (or its view id) and whether a picture is in it. */
    private fun images(root: View) = shown(root).filterIsInstance<ImageView>().map { image ->
        val name = (image.tag as? String) ?: image.resources.getResourceEntryName(image.id)
        // A picture present gives "present"; no picture gives "loading" for a tagged banner image
        // and "empty" for a view named only by its resource entry.
        name to (if (image.drawable != null) "present" else if (image.tag is String) "loading" else "empty")
    }

    /**
     * Unlike LoungeTest's waitUntil, each round advances the main looper's clock by 20 ms, so
     * messages posted with a delay also come due; it gives up after 10 s.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // The short sleep lets background threads, such as the HTTP server's, make progress
            // between rounds.
            Thread.sleep(10)
        }
    }
}
