// androidx.activity's enableEdgeToEdge(), as it was inlined into MainActivity.onCreate; the app
// calls the real one. Set aside, not compiled.
package com.lorvevia.offlineaigirlfriend

fun inlinedEnableEdgeToEdge() {
        // Edge-to-edge: styles for the status bar and the navigation bar
        val statusBarStyle = BarStyle(0, 0, x_2(24))
        val navigationBarStyle = BarStyle(
            EdgeToEdgeConfig.defaultLightScrim,
            EdgeToEdgeConfig.defaultDarkScrim,
            x_2(24)
        )
        val decorView = window.decorView
        // The chosen implementation is cached in EdgeToEdgeConfig.impl, so the SDK check runs only
        // once per process.
        var impl: EdgeToEdgeImpl? = EdgeToEdgeConfig.impl
        if (impl == null) {
            val sdk = Build.VERSION.SDK_INT
            impl = if (sdk >= 35) {
                Api35Impl()
            } else if (sdk >= 30) {
                Api30Impl()
            } else if (sdk >= 29) {
                Api29Impl()
            } else if (sdk >= 28) {
                Api28Impl()
            } else if (sdk >= 26) {
                Api26Impl()
            } else {
                BaseImpl()
            }
            EdgeToEdgeConfig.impl = impl
        }
        val setup = c_2(impl, statusBarStyle, navigationBarStyle, this, decorView, 1)
        val group = decorView as ViewGroup
        var index = 0
        // Scans the decor view's children for one whose tag is an EdgeToEdgeImpl; a marker view is
        // added only when none is found, so one decor view gets at most one.
        while (true) {
            if (index >= group.childCount) {
                // Hidden marker view, added once per decor view
                val view: View = SetupView(setup, group.context)
                view.tag = impl
                view.visibility = View.GONE
                view.setWillNotDraw(true)
                group.addView(view)
                break
            }
            // getChildAt returns null only for an out-of-range index, which the check above rules
            // out.
            val child = group.getChildAt(index) ?: throw IndexOutOfBoundsException()
            if (child.tag is EdgeToEdgeImpl) {
                break
            }
            index++
        }
        setup.run()
        impl.adjustWindow(window)
}
