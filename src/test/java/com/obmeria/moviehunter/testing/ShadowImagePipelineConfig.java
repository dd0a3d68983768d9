/*
 * Makes Fresco's image pipeline keep image bytes in Java buffers, since a JVM host cannot allocate
 * the native memory chunks it would otherwise use.
 */
package com.obmeria.moviehunter.testing;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's side of Fresco's image memory: a JVM has no native chunks, so Java buffers hold the bytes. */
@Implements(ImagePipelineConfig.class)
public class ShadowImagePipelineConfig {
    @Implementation
    protected int getMemoryChunkType() {
        return MemoryChunkType.BUFFER_MEMORY;
    }
}
