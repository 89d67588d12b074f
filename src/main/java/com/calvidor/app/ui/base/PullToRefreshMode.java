package com.calvidor.app.ui.base;

/**
 * The pull gestures setMode wires up. DISABLED is set by default when content is attached.
 */
public enum PullToRefreshMode {
    /**
     * Neither pull-to-refresh nor load-more.
     */
    DISABLED,

    /**
     * Pull-to-refresh only.
     */
    PULL_FROM_START,

    /**
     * Load-more only.
     */
    PULL_FROM_END,

    /**
     * Both pull-to-refresh and load-more.
     */
    BOTH,
}
