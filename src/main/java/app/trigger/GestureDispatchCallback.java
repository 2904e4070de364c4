/*
 * Gesture result callback that overrides nothing, so gesture results are ignored.
 */
package app.trigger;

import android.accessibilityservice.AccessibilityService;

public final class GestureDispatchCallback extends AccessibilityService.GestureResultCallback {
}
