/*
 * A dialog that shows a table of properties. Each property has an icon, a label, a value and an
 * optional extra value, written into cells already laid out in a grid. Callers chain addProperty,
 * which resolves the icon and label through the stored context, and then show the dialog;
 * onViewCreated walks the list and fills four grid children per property.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrilia.mediaplayer.R;

import java.util.ArrayList;
import java.util.List;

public class PropertiesDialogFragment extends BaseDialogFragment {
    /**
     * Filled by addProperty before the dialog is shown; onViewCreated reads it in order.
     */
    public List<PropertyItem> properties;

    public PropertiesDialogFragment() {
        this.properties = new ArrayList<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridLayout gridLayout = view.findViewById(R.id.properties_dialog_grid_layout);

        PropertyItem item;
        // Property i uses children 4i to 4i+3 for icon, label, value and extra. For example, the
        // third property (i = 2) fills children 8 to 11, so the grid needs at least four children
        // per property.
        int position = 0;
        for (int i = 0; i < this.properties.size(); ++i) {
            item = this.properties.get(i);
            // A null icon or extra leaves that cell as the layout defines it, while the label and
            // value cells are always filled and made visible.
            if (item.icon != null) {
                ((ImageView) gridLayout.getChildAt(position)).setImageDrawable(item.icon);
                gridLayout.getChildAt(position).setVisibility(View.VISIBLE);
            }
            ++position;
            ((TextView) gridLayout.getChildAt(position)).setText(item.label);
            gridLayout.getChildAt(position).setVisibility(View.VISIBLE);
            ++position;
            ((TextView) gridLayout.getChildAt(position)).setText(item.value);
            gridLayout.getChildAt(position).setVisibility(View.VISIBLE);
            ++position;
            if (item.extraValue != null) {
                ((TextView) gridLayout.getChildAt(position)).setText(item.extraValue);
                gridLayout.getChildAt(position).setVisibility(View.VISIBLE);
            }
            ++position;
        }
    }

    @Override
    public BaseDialogFragment getSelf() {
        return this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_properties_content;
    }

    /**
     * Needs context set first. It returns this typed as PropertiesDialogFragment, so chaining
     * keeps the subclass type, unlike the base setters.
     */
    public PropertiesDialogFragment addProperty(
        int iconResId,
        int labelResId,
        CharSequence value,
        CharSequence extraValue
    ) {
        PropertyItem item = new PropertyItem(
            ContextCompat.getDrawable(this.context, iconResId),
            this.context.getString(
                labelResId
            ),
            value,
            extraValue
        );

        this.properties.add(item);

        return this;
    }

    public static class PropertyItem {
        public final Drawable icon;
        public final CharSequence label;
        public final CharSequence value;
        public final CharSequence extraValue;

        public PropertyItem(
            Drawable icon,
            CharSequence label,
            CharSequence value,
            CharSequence extraValue
        ) {
            this.icon = icon;
            this.label = label;
            this.value = value;
            this.extraValue = extraValue;
        }
    }
}
