package com.selvoro.v_video_compressor

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// ==================== PROGRESS TRACKING ====================

private suspend fun VVideoCompressionEngine.trackProgress(
    videoInfo: VVideoInfo,
    outputFile: File,
    callback: VVideoCompressionEngine.CompressionCallback
) {
    // Captured before the one-second delay, so elapsed time includes it.
    val startTime = System.currentTimeMillis()
    val duration = videoInfo.durationMillis
    // For a 100 MB source with 20 MB written, size progress is 20/50 = 0.4, weighted to 0.28; a 10
    // s video at 5 s gives 0.25, so 0.28 wins.
    val originalSize = videoInfo.fileSizeBytes

    // Zero makes the first pass always check memory.
    var lastMemoryCheck = 0L

    // Give the compression a moment to start before reporting progress
    delay(1000)

    while (isCompressionActive.get() && !isCancelled.get()) {
        try {
            val currentTime = System.currentTimeMillis()
            val elapsedTime = currentTime - startTime

            // Check memory status periodically
            if (currentTime - lastMemoryCheck > 5000) {
                activityManager.getMemoryInfo(memoryInfo)
                if (memoryInfo.lowMemory) {
                    // Slow down progress updates when memory is low
                    delay(300)
                    // Skipping without updating lastMemoryCheck rechecks memory every 300 ms and
                    // reports no progress while memory stays low.
                    continue
                }
                lastMemoryCheck = currentTime
            }

            // Compression is assumed to take about twice the video duration
            val timeProgress = if (duration > 0) {
                (elapsedTime.toFloat() / (2 * duration)).coerceAtMost(0.95f)
            } else 0f

            // Output is assumed to end up at about half the original size
            val sizeProgress = if (outputFile.exists() && originalSize > 0) {
                // Use cached file size check
                val currentSize = getCachedFileSize(outputFile)
                (currentSize.toFloat() / (originalSize * 0.5f)).coerceAtMost(0.95f)
            } else 0f

            // Weighted progress
            val progress = maxOf(timeProgress, sizeProgress * 0.7f).coerceIn(0f, 0.98f)

            // Progress is always delivered on the main dispatcher.
            withContext(Dispatchers.Main) {
                callback.onProgress(progress)
            }

            delay(100)
        } catch (e: OutOfMemoryError) {
            System.gc()
            delay(1000) // Longer delay on memory error
        } catch (e: Exception) {
            // Continue on progress tracking errors
            delay(100)
        }
    }
}
