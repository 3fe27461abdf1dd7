/*
 * Stand-in for the native log module's library "pilog": an empty shared library, built by the
 * stubs build for the machine it runs on, so that TVCommonLog's System.loadLibrary("pilog")
 * succeeds. The module's work is done by the Java stand-in vspi.Log.
 */
