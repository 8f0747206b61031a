// A stand-in for AndroidVideoCache (com.danikula:videocache), which no registry serves. Holds only
// what the app calls.
package com.danikula.videocache.file;

/**
 * Names the cache file of a URL. The same URL must always give the same name.
 */
public interface FileNameGenerator {

    String generate(String url);
}
