/*
 * Reads the elevation overlay theme values from a Context once at construction: whether the
 * overlay is enabled, the overlay and surface colors, and the display density.
 */
package ui.elevation;

import android.content.Context;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlayConfig {
    public final boolean overlayEnabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlayConfig(Context context) {
        // Each lookup falls back to its default, false or 0, when the theme does not resolve the
        // attribute.
        this.overlayEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // Density is the dp-to-pixel factor, so 2.0 means 1 dp spans 2 px.
        this.density = context.getResources().getDisplayMetrics().density;
    }

}
