/* Stand-in for the renderer's native library DVBCodec, which MainActivity loads: it is empty,
 * since the stand-in renderer (stubs/com/evmero/dvbcodec) draws in Java. */
