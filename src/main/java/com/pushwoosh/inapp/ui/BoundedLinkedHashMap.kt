package com.pushwoosh.inapp.ui

/**
 * Insertion-ordered, so the eldest entry is the first message stored.
 */
internal class BoundedLinkedHashMap : LinkedHashMap<String, PresentedMessage>() {
    // Evicts the oldest entry once more than 8 messages are held.
    public override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, PresentedMessage>): Boolean =
        size > 8
}
