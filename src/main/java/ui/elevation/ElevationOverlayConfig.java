package ui.elevation;

import android.content.Context;

import b.h.l.f;

import ui.ThemeAttr;

/**
 * Values are read once here and kept in final fields, so later theme or display changes need a new
 * instance.
 */
public class ElevationOverlayConfig {
    public final boolean overlayEnabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlayConfig(Context context) {
        this.overlayEnabled = f.b0(context, ThemeAttr.elevationOverlayEnabled, false);
        this.overlayColor = f.s(context, ThemeAttr.elevationOverlayColor, 0);
        this.surfaceColor = f.s(context, ThemeAttr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

}
