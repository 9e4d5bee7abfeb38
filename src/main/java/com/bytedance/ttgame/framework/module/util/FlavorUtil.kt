package com.bytedance.ttgame.framework.module.util

/** The build flavor: this module is the overseas (I18N) build, not the mainland (CN) one. */
fun isI18nFlavor(): Boolean = true

fun isCnFlavor(): Boolean = !isI18nFlavor()
