/*
 * Stand-in for Blackadder's native library (libblackadder.so), which BADefaultHandler loads.
 * The stand-in wrapper in Java does the node's work in memory, so this library holds no code.
 */
