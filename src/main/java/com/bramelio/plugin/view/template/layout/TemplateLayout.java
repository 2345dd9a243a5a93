/*
 * Abstract base that builds a full-screen vertical root holding a header of fixed height and a
 * body below it, with body content supplied by subclasses through the addBody hooks. Header and
 * body heights and the screen width are static, computed once from DimenHelper when the class
 * loads, and shared by every instance. setHeaderClickProvider must be called before
 * generateUiTemplate, because both header builders read its back listener. The two-argument
 * generateUiTemplate runs the one-argument version first and then the second addBody hook, so a
 * subclass sees addBody(layout) and then addBody(layout, hasHeader) on the same body. It also
 * supplies a shared footer and a helper that sizes a ListView to its rows.
 */
package com.bramelio.plugin.view.template.layout;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramelio.plugin.conf.PluginConfig;
import com.bramelio.plugin.view.util.DimenHelper;
import com.bramelio.plugin.view.util.IconId;
import com.bramelio.plugin.view.util.ResourceIds;
import com.bramelio.plugin.view.util.ResourceLoader;

public abstract class TemplateLayout
{
  protected LinearLayout bodyLayout = null;
  protected LinearLayout footLayout = null;
  protected LinearLayout rootLayout = null;
  protected LinearLayout headerLayout = null;
  protected DimenHelper screenUtil = null;
  protected ResourceLoader resourceLoader = null;
  /**
   * Null until setHeaderClickProvider runs; createDefaultHeader and createBackHeader dereference
   * it without a check.
   */
  private HeaderClickProvider headerClickProvider = null;
  /**
   * Computed once at class initialisation, so DimenHelper must already know the screen size.
   * Example: height 2000 gives a 180px header and a 1820px body.
   */
  private static int headerHeight = (int)(DimenHelper.getInstance().getScreenHeight() * 0.09D);
  protected static int bodyHeight = DimenHelper.getInstance().getScreenHeight() - headerHeight;
  protected static int screenWidth = DimenHelper.getInstance().getScreenWidth();

  public Activity activity = null;

  public TemplateLayout(Activity activity)
  {
    this.activity = activity;
    // Both helpers are fetched through getInstance(), and resourceLoader is the same object that
    // releaseViewResource later releases.
    screenUtil = DimenHelper.getInstance();
    resourceLoader = ResourceLoader.getInstance();
  }

  public LinearLayout generateUiTemplate(HeaderType headerType)
  {
    // The no-title theme takes effect only if it is applied before the activity sets its content
    // view.
    activity.setTheme(android.R.style.Theme_NoTitleBar);

    rootLayout = new LinearLayout(activity);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    
    headerLayout = new LinearLayout(activity);
    headerLayout.setId(ResourceIds.header_title_id);
    RelativeLayout.LayoutParams header_rl = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
    
    bodyLayout = new LinearLayout(activity);
    bodyLayout.setId(ResourceIds.root_body_linear_id);
    bodyLayout.setBackgroundColor(PluginConfig.color.white);
    bodyLayout.setOrientation(LinearLayout.VERTICAL);

    RelativeLayout.LayoutParams body_rl = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, bodyHeight);
    // rootLayout is a vertical LinearLayout that reads only width and height from these params, so
    // header-above-body comes from add order.
    body_rl.addRule(RelativeLayout.BELOW, this.headerLayout.getId());
    bodyLayout.setLayoutParams(body_rl);
    rootLayout.addView(headerLayout, header_rl);

    // Added without params, so body_rl set above is kept, giving the body its bodyHeight.
    rootLayout.addView(bodyLayout);

    // Both header builders call headerClickProvider.getBackClickListener(), so setHeaderClickProvider
    // must come first. Any other HeaderType adds no header content.
    addHeader(headerType, headerLayout);
    addBody(bodyLayout);

    return rootLayout;
  }

  public LinearLayout generateUiTemplate(HeaderType headerType, boolean hasHeader)
  {
    // Rebuilds the whole tree, replacing rootLayout, headerLayout and bodyLayout, before calling
    // the second hook on the new body.
    rootLayout = generateUiTemplate(headerType);
    addBody(bodyLayout, hasHeader);
    return rootLayout;
  }

  protected LinearLayout addFoot()
  {
    LinearLayout foot = new LinearLayout(this.activity);
    foot.setOrientation(LinearLayout.VERTICAL);
    // Alpha 00 leaves the footer transparent, so the body's background shows through.
    foot.setBackgroundColor(Color.parseColor("#00FFFFFF"));

    TextView contact = new TextView(this.activity);
    contact.setText("有任何疑问请拨打\n4000000000");
    contact.setTextColor(Color.BLACK);
    contact.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    contact.setGravity(Gravity.CENTER_HORIZONTAL);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    foot.addView(contact, lp);
    foot.setGravity(Gravity.CENTER_HORIZONTAL);

    return foot;
  }

  protected LinearLayout getRootHeader() {
    return headerLayout;
  }

  public LinearLayout getRootBody() {
    return bodyLayout;
  }

  private void addHeader(HeaderType type, LinearLayout rootHeader) {
    if (type == HeaderType.HEADER_DEFAULT)
      rootHeader.addView(createDefaultHeader());
    else if (type == HeaderType.HEADER_BACK)
      rootHeader.addView(createBackHeader());
  }
  

  protected abstract void addBody(LinearLayout rootBodyLayout);
  protected abstract void addBody(LinearLayout rootBodyLayout, boolean hasHeader);
  
  private RelativeLayout createDefaultHeader()
  {
    RelativeLayout header = new RelativeLayout(this.activity);
    header.setBackgroundColor(PluginConfig.color.thin_black);
    header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    ImageView headerImg = new ImageView(this.activity);
    headerImg.setBackgroundColor(Color.WHITE);

    headerImg.setImageDrawable(this.resourceLoader.getDrawable(IconId.BACK, 25, 20));

    // Inside the 60dp-wide box, the 36dp right padding leaves 24dp for the centred back icon.
    headerImg.setPadding(0, 0, this.screenUtil.getDp(24) + this.screenUtil.getDp(12), 0);
    headerImg.setScaleType(ImageView.ScaleType.CENTER);
    headerImg.setOnClickListener(this.headerClickProvider.getBackClickListener());
    RelativeLayout.LayoutParams headerImg_rl = new RelativeLayout.LayoutParams(this.screenUtil.getDp(60), ViewGroup.LayoutParams.MATCH_PARENT);
    headerImg_rl.leftMargin = this.screenUtil.getDp(24);
    headerImg_rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    headerImg_rl.addRule(RelativeLayout.CENTER_VERTICAL);

    ImageView imageView = new ImageView(this.activity);

    imageView.setImageDrawable(this.resourceLoader.getDrawable(IconId.BRAMELIO_LOGO, 45, 45));
    imageView.setScaleType(ImageView.ScaleType.CENTER);
    RelativeLayout.LayoutParams imageView_rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    imageView_rl.rightMargin = this.screenUtil.getDp(24);
    imageView_rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    imageView_rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    header.addView(headerImg, headerImg_rl);
    header.addView(imageView, imageView_rl);

    return header;
  }

  private RelativeLayout createBackHeader() {
    RelativeLayout header = new RelativeLayout(this.activity);
    header.setBackgroundColor(PluginConfig.color.thin_black);
    header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    ImageView headerImg = new ImageView(this.activity);
    headerImg.setBackgroundColor(PluginConfig.color.thin_black);

    headerImg.setImageDrawable(this.resourceLoader.getDrawable(IconId.BACK, 0, 0));
    // Example: headerHeight 180 gives a 180×72 box with 68px side padding, leaving 44px for the
    // FIT_CENTER icon.
    headerImg.setPadding((int)(headerHeight * 0.38D), 0, 
      (int)(headerHeight * 0.38D), 0);
    headerImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
    RelativeLayout.LayoutParams headerImg_rl = new RelativeLayout.LayoutParams(headerHeight, 
      (int)(headerHeight * 0.4D));
    headerImg_rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    headerImg_rl.addRule(RelativeLayout.CENTER_VERTICAL);

    ImageView imageView = new ImageView(this.activity);

    imageView.setImageDrawable(this.resourceLoader.getDrawable(IconId.BRAMELIO_LOGO, 0, 0));
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    // Example: headerHeight 180 gives a 450×90 logo, stretched by FIT_XY and centred in the
    // header.
    RelativeLayout.LayoutParams imageView_rl = new RelativeLayout.LayoutParams(
      (int)(headerHeight * 2.5D), (int)(headerHeight * 0.5D));

    imageView_rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
    imageView_rl.addRule(RelativeLayout.CENTER_VERTICAL);

    header.addView(headerImg, headerImg_rl);
    header.addView(imageView, imageView_rl);

    headerImg.setOnClickListener(this.headerClickProvider.getBackClickListener());

    return header;
  }

  /**
   * Rows are measured unconstrained and summed with dividers, and
   * the result is capped at height. A null adapter leaves the height untouched. listView must
   * already have layout params.
   */
  protected void setListViewHeightBasedOnChildren(ListView listView, int height)
  {
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null) {
      return;
    }

    int totalHeight = 0;
    for (int i = 0; i < listAdapter.getCount(); i++)
    {
      // A null convertView makes the adapter build a fresh row view for each position.
      View listItem = listAdapter.getView(i, null, listView);
      listItem = listItem.getRootView();
      listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      totalHeight += listItem.getMeasuredHeight();
    }

    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Example: three rows of 100px with a 12px divider give 300 + 24 = 324, then capped at height.
    params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
    if (params.height > height) {
      params.height = height;
    }
    listView.setLayoutParams(params);
  }

  /**
   * Must come before generateUiTemplate; PayMethodUI sets it through setPayItemSource.
   */
  public void setHeaderClickProvider(HeaderClickProvider headerClickProvider) {
    this.headerClickProvider = headerClickProvider;
  }

  public void releaseViewResource()
  {
    // Releases the loader obtained from ResourceLoader.getInstance() in the constructor, the
    // source of every drawable built here.
    this.resourceLoader.release();
  }
}
