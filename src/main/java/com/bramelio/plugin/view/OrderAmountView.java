/*
 * Builds a header row with a title on the left, a formatted order amount on the right and a thin
 * divider below the title. The constructor stores the title and amount string, then buildLayout
 * creates the views. The amount string is parsed as a whole number of cents, converted to yuan,
 * and given two decimals and thousands separators. It is then styled as a small grey currency sign
 * followed by a larger red number.
 */
package com.bramelio.plugin.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramelio.plugin.conf.PluginConfig;
import com.bramelio.plugin.view.util.ResourceIds;
import com.bramelio.plugin.view.util.DimenHelper;

import java.util.Locale;

public final class OrderAmountView extends RelativeLayout {
    private DimenHelper dimen;
    private Context context;
    private String title;
    private String mhtOrderAmt;

    public OrderAmountView(Context context, String title, String mhtOrderAmt) {
        super(context);
        this.title = title;
        this.mhtOrderAmt = mhtOrderAmt;
        this.context = context;
        this.dimen = DimenHelper.getInstance();
        this.setGravity(Gravity.CENTER_VERTICAL);
        buildLayout();
    }

    /**
     * Must run after the fields are set, because it reads title, mhtOrderAmt, context and dimen; a
     * value that Long.valueOf cannot parse makes it throw NumberFormatException.
     */
    private void buildLayout() {
        TextView titleView = new TextView(context);
        // The id lets the divider be placed with a BELOW rule relative to this title.
        titleView.setId(ResourceIds.body_content_title_id);
        titleView.setText(title);
        titleView.setTextColor(PluginConfig.color.black);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams titleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.leftMargin = dimen.getDp(24);
        titleParam.addRule(RelativeLayout.CENTER_VERTICAL);

        // Amount is given in cents; format it as yuan with two decimals and thousands separators
        String amount = String.valueOf(Long.valueOf(mhtOrderAmt) / 100.0d);
        // Locale.ENGLISH keeps the decimal separator a dot, which the comma loop relies on when it
        // treats the last three characters as the fraction.
        char[] chars = String.format(Locale.ENGLISH, "%.2f",
                Double.valueOf(amount)).toCharArray();
        StringBuilder sb = new StringBuilder();
        // Puts a comma after character i when the count of integer digits to its right is a
        // positive multiple of three. For "1234567.89" (length 10), the last integer digit is at
        // index 6, so commas follow indices 0 and 3, giving "1,234,567.89"; "123.45" gets none.
        for (int i = 0; i < chars.length; i++) {
            sb.append(chars[i]);
            if ((i < (chars.length - 4))
                    & (((chars.length - 4) - i) % 3 == 0)) {
                sb.append(",");
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString redSS = new SpannableString(sb.toString());
        redSS.setSpan(new ForegroundColorSpan(Color.parseColor("#D1111D")), 0,
                redSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        redSS.setSpan(new AbsoluteSizeSpan(25, true), 0, redSS.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The currency sign is drawn in thin_black at 18dip, smaller than the 25dip red amount
        // appended after it.
        SpannableString blackSS = new SpannableString("¥ ");
        blackSS.setSpan(new ForegroundColorSpan(PluginConfig.color.thin_black),
                0, blackSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        blackSS.setSpan(new AbsoluteSizeSpan(18, true), 0, blackSS.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(blackSS).append(redSS);

        TextView amountTv = new TextView(context);

        amountTv.setText(builder);
        // This is the TextView's base size; the spans above cover the whole text and override it.
        amountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        amountTv.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams amountTvParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        amountTvParams.rightMargin = dimen.getDp(24);
        // The amount is pinned to the parent's right edge, 24dp in, matching the title's 24dp left
        // margin.
        amountTvParams.alignWithParent = true;
        amountTvParams.addRule(ALIGN_PARENT_RIGHT);

        ImageView line = new ImageView(context);
        line.setBackgroundColor(Color.parseColor("#88888888"));

        // The height of 1 is raw pixels, not dp.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.leftMargin = dimen.getDp(24);
        lineParams.rightMargin = dimen.getDp(24);
        lineParams.topMargin = dimen.getDp(6);
        // The divider spans the width minus 24dp on each side and sits 6dp below the title, which
        // it finds through the id set on it.
        lineParams.addRule(BELOW, ResourceIds.body_content_title_id);

        addView(titleView, titleParam);
        addView(amountTv, amountTvParams);
        addView(line, lineParams);
    }
}
