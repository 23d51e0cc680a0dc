/*
 * Holds one process-wide flag shared by every caller through a singleton object.
 */
package com.calnovio.laa3eeb

object Safe {
    /** Once set, text is drawn with the plain font. `@Volatile` so a write is visible across threads. */
    @Volatile var plainFont = false
}
