// The Play Store's side of in-app review, which Robolectric lacks: the review library's own
// FakeReviewManager answers in its place.
package com.obvovan.sanguoidle2;

import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * This shadow applies only where a Config lists it and instruments the review package, as Example
 * and reviewReportsSuccess do; elsewhere the library's own factory runs.
 */
@Implements(ReviewManagerFactory.class)
public class ShadowReviewManagerFactory {
    @Implementation
    public static ReviewManager create(Context context) {
        // A new FakeReviewManager is made on every call; reviewReportsSuccess expects errorCode 0
        // from it.
        return new FakeReviewManager(context);
    }
}
