package com.galvira.mycbtapp.network

/**
 * The one setting that points the app at another server: the JVM system property
 * "mycbtapp.server" (for instance "http://127.0.0.1:8080") replaces the scheme and host of every
 * server URL in the code, which stay as the defaults. Without the property a URL is used as is.
 */
fun serverUrl(defaultUrl: String): String {
    val server = System.getProperty("mycbtapp.server")?.trimEnd('/') ?: return defaultUrl
    val hostEnd = defaultUrl.indexOf('/', defaultUrl.indexOf("://") + 3)
    return server + if (hostEnd < 0) "" else defaultUrl.substring(hostEnd)
}
