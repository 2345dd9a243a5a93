/*
 * Builds the expanded floating panel as a vertical plate of tappable items, rebuilt from scratch
 * on each call to init. The plate holds a fixed item2 control, at the start when isLeft is true
 * and at the end otherwise, whose click calls QTMIViewManager.removeBig. Between these sit one
 * item per entry parsed from the SDK config's conf2 JSON, each followed by a spacer. Clicking an
 * entry reads its link from the view tag and either closes the panel or closes it and opens
 * FFWebActivity on that link. setFloatPadding then places the plate vertically and on the matching
 * side.
 */
package com.ff.gamesdk.mi;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.model.FloatItemModel;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;

import java.util.ArrayList;

public class FloatWindowBigView extends RelativeLayout
{
    LinearLayout ff_float_plate;
    /**
     * Chooses where the item2 control goes in the plate and whether setFloatPadding aligns the
     * plate to the parent's right edge.
     */
    boolean isLeft = true;

    public FloatWindowBigView(Context context, boolean isLeft)
    {
        super(context);
        // Must be assigned before init runs, because init reads it to order the plate's children.
        this.isLeft = isLeft;

        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ff_float_big"), this);

        ff_float_plate = (LinearLayout) findViewById(ResourceUtil.getId(context, "ff_float_plate"));


        // If the inflated layout has no ff_float_plate, the field stays null and init adds
        // nothing.
        init(context);
    }

    public void init(Context context)
    {
        if (ff_float_plate != null)
        {
            // Clearing first lets init be called again without duplicating children.
            ff_float_plate.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(context);

            if (isLeft)
            {
                View view = inflater.inflate(ResourceUtil.getLayoutId(context, "ff_float_big_item2"), null);
                ff_float_plate.addView(view);
                view.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        QTMIViewManager.removeBig();
                    }
                });
            }

            // One spacer follows the leading element and another follows each config item. With
            // isLeft true and three entries, the plate holds item2, a spacer, then three item and
            // spacer pairs: eight children.
            View view = inflater.inflate(ResourceUtil.getLayoutId(context, "ff_float_big_item_padding"), null);
            ff_float_plate.addView(view);


            // Without an SDK config, only the optional item2 control and this one spacer are
            // shown.
            if (FFSDK.getSdkConfig(context) != null)
            {
                String jsonString = FFSDK.getSdkConfig(context).getConf2();
                // Json数据中的“/”可能被转义，解析前需要替换掉转义字符。
                if ((jsonString != null) && (jsonString.length()) > 0)
                {
                    jsonString = jsonString.replace("\\/", "/");
                }
                // A null or empty list adds no config items.
                ArrayList<FloatItemModel> list = (ArrayList<FloatItemModel>) JsonUtils.bindDataList(jsonString, FloatItemModel.class);
                if ((list != null) && (list.size()) > 0)
                {
                    int number = list.size();
                    for (int i = 0; i < number; i++)
                    {
                        FloatItemModel itemModel = list.get(i);
                        View convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "ff_float_big_item"), null);

                        ImageView img = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "ff_float_item_img"));
                        TextView tv = (TextView) convertView.findViewById(ResourceUtil.getId(context, "ff_float_item_txt"));

                        // The drawable name is ff_btn_mi_item followed by the entry's icon value.
                        // When no such drawable exists the id is 0, and the image keeps its layout
                        // default.
                        if (ResourceUtil.getDrawableId(context, "ff_btn_mi_item" + itemModel.getIcon()) > 0)
                        {
                            img.setImageResource(ResourceUtil.getDrawableId(context, "ff_btn_mi_item" + itemModel.getIcon()));
                        }
                        // Appending "" shows the text "null" for a null name instead of passing
                        // null to setText.
                        tv.setText(itemModel.getName() + "");
                        // The listener reads the link back from the clicked view's tag rather than
                        // from itemModel.
                        convertView.setTag(itemModel.getLink());

                        convertView.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                String link = (String) view.getTag();
                                if (!StringUtils.isNull(link))
                                {

                                    final Context mContext = view.getContext();
                                    if (link.toLowerCase().equals("http://close"))
                                    {
                                        if (mContext != null)
                                        {
                                            //关闭大窗口
                                            QTMIViewManager.doRemoveBig();
                                            QTMIViewManager.setMIRemove();

                                        }
                                        return;
                                    }
                                    if (mContext != null)
                                    {
                                        // The panel is removed before the activity starts, so a
                                        // failure here is only printed and the panel stays closed.
                                        try
                                        {
                                            //关闭大窗口
                                            QTMIViewManager.doRemoveBig();

                                            Intent intent = new Intent(mContext, FFWebActivity.class);
                                            intent.putExtra("url", link);
                                            // Required because the view's context need not be an
                                            // Activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        });

                        ff_float_plate.addView(convertView);
                        View paddingView = inflater.inflate(ResourceUtil.getLayoutId(context, "ff_float_big_item_padding"), null);
                        ff_float_plate.addView(paddingView);
                    }
                }

            }

            // With isLeft false, item2 goes last, after the final spacer.
            if (!isLeft)
            {
                View closeView = inflater.inflate(ResourceUtil.getLayoutId(context, "ff_float_big_item2"), null);
                ff_float_plate.addView(closeView);
                closeView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        QTMIViewManager.removeBig();
                    }
                });
            }

        }
    }

    /**
     * Replaces the plate's layout params: content width, the given height in pixels, and a top
     * margin. For example, (200, 120) puts a 120-pixel-tall plate 200 pixels below the top. It
     * sits on the left unless isLeft is false.
     */
    public void setFloatPadding(int topMargin, int height)
    {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, height);

        params.setMargins(0, topMargin, 0, 0);

        if (!isLeft)
        {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        ff_float_plate.setLayoutParams(params);
    }

}
