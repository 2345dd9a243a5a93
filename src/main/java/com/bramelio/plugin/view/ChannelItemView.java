/*
 * Builds a clickable payment-channel row for a PayItem: a rounded background whose look follows
 * the press state, holding the item's icon with its name to the right. The constructor does all
 * the work. It reads the icon and name once, then nests three LinearLayouts (this row, a vertical
 * wrapper and a horizontal icon-and-text strip) before attaching them. getChannel returns the same
 * item, so a click handler can tell which channel was chosen.
 */
package com.bramelio.plugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramelio.plugin.conf.PluginConfig;
import com.bramelio.plugin.view.util.DimenHelper;
import com.bramelio.plugin.view.template.items.PayItem;

public final class ChannelItemView extends LinearLayout {

    /**
     * State sets for StateListDrawable; an empty set matches every state, so it acts as the
     * fallback entry.
     */
    public static int                     emptyState[]   = new int[] {};
    /**
     * Matches only while the view is both pressed and enabled.
     */
    public static int                     pressedState[] = new int[] {
            android.R.attr.state_pressed,
            android.R.attr.state_enabled };
    public static int                     disabledState[]= new int[] {
            -android.R.attr.state_enabled };
    public static int                     selectedState[]= new int[] {
            android.R.attr.state_selected,
            android.R.attr.state_enabled };

    /**
     * Radius in raw pixels, used for all four corners; unlike the text margin, it is not converted
     * through DimenHelper.
     */
    private int                           cornerRadius   = 10;
    private Context                       context        = null;
    private Drawable                      icon           = null;
    private String                        text           = null;
    private PayItem channel = null;
    private int                           backgroundColor= Color.parseColor("#FFEEEEEE");

    /**
     * channel must be non-null, because its icon and name are read straight away.
     */
    public ChannelItemView(Context context, PayItem channel) {
        super(context);
        this.context = context;
        icon = channel.getIcon();
        text = channel.getName();
        this.channel = channel;
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setClickable(true);

        float[] radiusValues = new float[] { cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius };
        RoundRectShape itemShape = new RoundRectShape(radiusValues, null, null);

        StateListDrawable background = new StateListDrawable();

        // Pressed look: a filled rounded rectangle, since a new Paint's default style is fill.
        ShapeDrawable specificStateShape = new ShapeDrawable(itemShape);
        specificStateShape.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        specificStateShape.getPaint().setColor(backgroundColor);
        background.addState(pressedState, specificStateShape);

        // Normal look: a 1-pixel black outline of the same shape, with no fill.
        specificStateShape = new ShapeDrawable(itemShape);
        specificStateShape.getPaint().setColor(Color.BLACK);
        specificStateShape.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        specificStateShape.getPaint().setStrokeWidth(1f);
        specificStateShape.getPaint().setStyle(Paint.Style.STROKE);

        // StateListDrawable uses the first entry whose set matches, so this catch-all must be
        // added after the pressed entry; if it were added first, the pressed look would never
        // show.
        background.addState(emptyState, specificStateShape);

        this.setBackgroundDrawable(background);

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout iconAndText = new LinearLayout(context);
        iconAndText.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams iconAndTextParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView image = new ImageView(context);
        image.setImageDrawable(icon);
        // Adds 8 raw pixels above and below the icon; with FIT_CENTER and a height matching the
        // row, the icon scales to fit the space that remains.
        image.setPadding(0, 8, 0, 8);
        // The icon and text are not clickable, so touches fall through to this row, which owns the
        // press state and the click.
        image.setClickable(false);
        image.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);

        LayoutParams imageParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(PluginConfig.color.black);
        // Fixes the text width at six ems, so every row's text column has the same width.
        textView.setEms(6);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setClickable(false);

        LayoutParams textParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textParams.leftMargin = DimenHelper.getInstance().getDp(10);

        iconAndText.addView(image, imageParams);
        iconAndText.addView(textView, textParams);

        wrapper.addView(iconAndText, iconAndTextParams);

        this.addView(wrapper, params);
    }

    /**
     * Returns the item passed to the constructor.
     */
    public final PayItem getChannel() {
        return channel;
    }
}
