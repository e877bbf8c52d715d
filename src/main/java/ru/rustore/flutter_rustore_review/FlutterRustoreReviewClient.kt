/*
 * Bridges Flutter review calls to the store review manager, and the calls must come in order.
 * initialize creates the manager, and request asks it for review info and keeps that info in a
 * field. review launches the review flow with the kept info. review fails with an
 * IllegalStateException until a request has succeeded.
 */
package ru.rustore.flutter_rustore_review

import android.content.Context
import ru.rustore.flutter_rustore_review.pigeons.Rustore
import ru.rustore.sdk.core.config.SdkType
import ru.rustore.sdk.review.RuStoreReviewManager
import ru.rustore.sdk.review.RuStoreReviewManagerFactory
import ru.rustore.sdk.review.model.ReviewInfo

class FlutterRustoreReviewClient(
    private val context: Context
) : Rustore.RustoreReview {

    private var manager: RuStoreReviewManager? = null
    var info: ReviewInfo? = null

    override fun initialize(result: Rustore.VoidResult) {
        manager = RuStoreReviewManagerFactory.create(
            context,
            mapOf("type" to SdkType.FLUTTER)
        )
        result.success()
    }

    override fun request(result: Rustore.VoidResult) {
        manager?.requestReviewFlow()
            ?.addOnSuccessListener {
                // This info is kept for review, and a later successful request replaces it.
                info = it
                result.success()
            }
            ?.addOnFailureListener(result::error)
    }

    override fun review(result: Rustore.VoidResult) {
        val reviewInfo = info ?: run {
            result.error(IllegalStateException("ReviewInfo is null"))
            return
        }
        manager?.launchReviewFlow(reviewInfo)
            ?.addOnSuccessListener {
                result.success()
            }
            ?.addOnFailureListener(result::error)
    }
}
