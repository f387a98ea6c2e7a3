package app.ai

import android.os.Build
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

object PrefetchUtils {
    /** Executor used by [prefetchAsync]; while it provides null, no task is submitted. */
    val LocalAsyncPrefetchExecutor: w0.p2_2 = w0.p2_2(b5.a_2(17))

    /** Cache of the processor count check in [isAsyncPrefetchEnabled]. */
    var cachedCoreCheck: Boolean? = null

    /** Return true if async prefetch is enabled. */
    fun isAsyncPrefetchEnabled(concurrencyLimit: Int): Boolean {
        // Checks run cheapest first. A cached false returns before the processor count is read.
        // The limit is inclusive at both ends, so 7 or 1000 disables prefetch while 8 and 999
        // pass.
        if (Build.VERSION.SDK_INT < 28 /* P */ ||
            concurrencyLimit !in 8..999 ||
            cachedCoreCheck == false
        ) {
            // Disable if the platform is android < P, concurrency limit is outside our range,
            // or if the device has less than 4 cores.
            return false
        }

        // Disable prefetch if the device has less than 4 cores.
        if (cachedCoreCheck == null) {
            // The processor count is read at most once. Later calls reuse the cached result, e.g.
            // 2 cores cache false and every later call returns false from the first check.
            cachedCoreCheck = Runtime.getRuntime().availableProcessors() >=4
        }

        // Not null here, since the branch above assigns it when it was null.
        return cachedCoreCheck!!
    }

    /** Submit a task to the prefetch executor. */
    fun prefetchAsync(
        request: z2.g_2,
        imageLoader: z2.n0_2,
        sourceEventListener: d3.d_2,
        tasks: List<*>,
        composer: w0.k_2,
    ) {
        val composerImpl = composer as w0.i0_2
        val executor = composerImpl.j(LocalAsyncPrefetchExecutor) as Executor?
        if (executor != null && isAsyncPrefetchEnabled(request.b.length)) {
            // Each branch calls W with its own key and then p(false), so both paths make the same
            // pair of calls.
            composerImpl.W(-518737659)
            val racFactory = composerImpl.j(p2.o1_2.n) as m3.m_2
            val connectivityChecker = composerImpl.j(p2.o1_2.h) as m3.c_2
            // A rejected task is dropped without retry, and p(false) below still runs.
            try {
                executor.execute(
                    e0.w_2(imageLoader, racFactory, tasks, request, connectivityChecker, sourceEventListener),
                )
            } catch (_: RejectedExecutionException) {
                // A rejected task is ignored.
            }
            composerImpl.p(false)
            return
        }
        composerImpl.W(-517090505)
        composerImpl.p(false)
    }
}
