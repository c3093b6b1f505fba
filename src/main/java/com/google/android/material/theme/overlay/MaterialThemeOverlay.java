/*
 * Wraps a view's context so the theme overlay named by the materialThemeOverlay attribute applies
 * to it, with a theme set through the view's own attributes layered on top. wrap first reads the
 * overlay id, looking through the view's attributes, its default style attribute and its default
 * style resource. It skips wrapping when the context is already a ContextThemeWrapper holding that
 * same theme. Otherwise it builds a new wrapper and applies the view-level theme with force. The
 * class holds no state; its two attribute arrays are constants read by index.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class MaterialThemeOverlay {
  /**
   * Index 0 is android:theme and index 1 the library's theme attribute;
   * obtainAndroidThemeOverlayId reads them by these positions, so their order matters.
   */
  private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};
  private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};

  // Theme set on the view itself wins over the library's theme attribute.
  private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
    final TypedArray array = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
    final int appTheme = array.getResourceId(0, 0);
    final int materialTheme = array.getResourceId(1, 0);
    array.recycle();
    return appTheme != 0 ? appTheme : materialTheme;
  }

  private static int obtainMaterialThemeOverlayId(
      Context context, AttributeSet attrs, int styleAttr, int styleRes) {
    // Passing the default style attribute and resource lets the overlay come from the view's
    // style, not only from attributes written on the view; 0 means none was found.
    final TypedArray array = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, styleAttr, styleRes);
    final int appTheme = array.getResourceId(0, 0);
    array.recycle();
    return appTheme;
  }

  // Wraps the context in the style's theme unless it already carries it, then applies any overlay.
  public static Context wrap(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    final int styleAttrResId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
    // Skipping a context that already wraps this exact theme avoids stacking the same overlay
    // again when wrap runs on an already wrapped context.
    final boolean possiblyNeedsOverlayed =
        !(context instanceof ContextThemeWrapper)
            || ((ContextThemeWrapper) context).getThemeResId() != styleAttrResId;

    if (styleAttrResId != 0 && possiblyNeedsOverlayed) {
      final Context appThemeContextWrapper = new ContextThemeWrapper(context, styleAttrResId);
      final int themeOverlayId = obtainAndroidThemeOverlayId(context, attrs);
      if (themeOverlayId != 0) {
        // The true flag forces the view-level theme's values to replace those the overlay set.
        appThemeContextWrapper.getTheme().applyStyle(themeOverlayId, true);
      }
      context = appThemeContextWrapper;
    }
    return context;
  }
}
