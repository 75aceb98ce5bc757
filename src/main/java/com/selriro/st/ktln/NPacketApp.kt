package com.selriro.st.ktln

/**
 * Enumerates three apps, each holding its Android package name in path.
 */
enum class NPacketApp(val path: String) {
	ZEPP("com.normezo.watch.hmwatchmanager"),
	MIFIT("com.xiaomi.hm.health"),
	HAYLOUFIT("com.yc.hayloufit")
}
