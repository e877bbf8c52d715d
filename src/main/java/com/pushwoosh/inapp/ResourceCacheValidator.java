/*
 * Decides whether an in-app resource returned by the API can be reused from local storage instead
 * of being downloaded again. The stored record is looked up by the resource's code and must carry
 * the same updated value. Only then is the resource's directory on disk checked for an index.html
 * or, failing that, a native-config.json file.
 */
package com.pushwoosh.inapp;

import com.pushwoosh.inapp.network.model.Resource;
import com.pushwoosh.storage.ResourceDatabase;
import com.pushwoosh.storage.ResourceFileStorage;
import com.pushwoosh.storage.ResourceStorage;

import java.io.File;

/**
 * Validates if inApp is already downloaded
 * comparing updated fields of the stored resource and the given one
 * and checking if its index.html or native-config.json exists on disk
 */
public final class ResourceCacheValidator {
    /**
     * Cast to ResourceDatabase in isResourceCached, so it must be that type at runtime.
     */
    public final ResourceStorage storage;
    public final ResourceFileStorage fileStorage;

    public ResourceCacheValidator(final ResourceStorage storage,
                                  final ResourceFileStorage fileStorage) {
        this.storage = storage;
        this.fileStorage = fileStorage;
    }

    /**
     * Returns false when no record exists for the code or the updated values differ, for example
     * stored 100 against API 200.
     */
    public final boolean isResourceCached(final Resource resourceFromApi) {
        final Resource cachedResource = ((ResourceDatabase) this.storage).getResource(resourceFromApi.getCode());
        if (cachedResource != null && cachedResource.getUpdated() == resourceFromApi.getUpdated()) {
            final File indexDir = this.fileStorage.getResourceDir(resourceFromApi.getCode());
            // A null resource directory counts as not cached for this file.
            final File index = indexDir == null ? null : new File(indexDir, "index.html");
            if (index != null && index.exists()) {
                return true;
            }

            // Checked second, so a resource with either file present is treated as cached.
            final File jsonDir = this.fileStorage.getResourceDir(resourceFromApi.getCode());
            final File json = jsonDir == null ? null : new File(jsonDir, "native-config.json");
            return json != null && json.exists();
        }

        return false;
    }
}
