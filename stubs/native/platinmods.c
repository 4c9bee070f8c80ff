/* Stand-in for the mod loader's native library: empty, so that System.loadLibrary("platinmods") finds a library. */
