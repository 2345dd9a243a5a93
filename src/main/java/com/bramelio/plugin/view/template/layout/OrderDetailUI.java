/*
 * Builds the body of an order-detail screen on top of TemplateLayout's header/body frame. The
 * two-argument addBody stacks three children in the vertical body: a shadowed white card, a
 * weighted empty frame, and the footer from addFoot. The card shows an amount view above rows for
 * merchant name, order name and order number. The one-argument addBody adds nothing, so the
 * content appears only through generateUiTemplate(headerType, hasHeader). The frame and card
 * containers are kept in fields so that subclasses, such as PayMethodUI, can add views after
 * super.addBody has run.
 */
package com.bramelio.plugin.view.template.layout;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bramelio.plugin.view.OrderAmountView;
import com.bramelio.plugin.view.shadow.ShadowDepth;
import com.bramelio.plugin.view.shadow.ShadowEdge;
import com.bramelio.plugin.view.shadow.ShadowShape;
import com.bramelio.plugin.view.shadow.ShadowView;
import com.bramelio.plugin.view.template.items.InfoRow;
import com.bramelio.plugin.view.template.list.InfoListAdapter;

import java.util.ArrayList;

public class OrderDetailUI extends TemplateLayout
{
    private LinearLayout bodyTopLayout = null;
    private LinearLayout orderCardLayout = null;
    private FrameLayout bodyTopBottomLayout = null;
    private LinearLayout bodyBottomLayout = null;
    private LinearLayout bodyFootLayout = null;
    
    private String merchantName;
    private String mhtOrderNo;
    private String mhtOrderName;
    private String mhtOrderAmt;

  public OrderDetailUI(Activity activity, String merchantName, String mhtOrderNo, String mhtOrderName, String mhtOrderAmt )
  {
    super(activity);
    this.merchantName = merchantName;
    this.mhtOrderNo = mhtOrderNo;
    this.mhtOrderName = mhtOrderName;
    this.mhtOrderAmt = mhtOrderAmt;
  }

  /**
   * Left empty, so generateUiTemplate(HeaderType) alone produces a blank body; the hasHeader
   * overload below builds everything and ignores that flag.
   */
  @Override
  protected void addBody(LinearLayout rootBodyLayout)
  {
  }

  @Override
  protected void addBody(LinearLayout rootBodyLayout, boolean hasHeader)
  {
    // Same color as the weighted frame from addBodyBottomLayout, so the gap around the card and
    // list reads as one surface.
    rootBodyLayout.setBackgroundColor(Color.parseColor("#FFF9FAFF"));
    // Replaces the RelativeLayout params from generateUiTemplate, so the fixed bodyHeight no
    // longer limits this view's height.
    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    rootBodyLayout.setLayoutParams(layoutparams);

    // Order matters: the body is vertical and stacks children in add order, so the card comes
    // first, then the weighted frame, then the footer.
    addBodyTopLayout(rootBodyLayout);
    addBodyBottomLayout(rootBodyLayout);
    layoutparams = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Example: bodyHeight 1800 gives an 18px gap above the footer.
    layoutparams.topMargin = ((int)(bodyHeight * 0.01D));
    layoutparams.bottomMargin = 1;
    rootBodyLayout.addView(addFoot(), layoutparams);
  }

  private void addBodyTopLayout(LinearLayout rootBodyLayout) {
    this.orderCardLayout = new LinearLayout(activity);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // Example: screenWidth 1080 and bodyHeight 1800 give 43px side margins and a 64px top margin,
    // since 1800 × 0.036 = 64.8 is truncated.
    layoutParams.setMargins((int)(screenWidth * 0.04D), (int)(bodyHeight * 0.036D), 
      (int)(screenWidth * 0.04D), 0);

    // setOrderCardShadow adds into orderCardLayout, so that layout must exist before this call.
    FrameLayout orderCardShadow = setOrderCardShadow();
    setOrderCardItem(orderCardShadow);
    rootBodyLayout.addView(this.orderCardLayout, layoutParams);
  }

  private void setOrderCardItem(FrameLayout orderCardShadow)
  {
    LinearLayout cardContent = new LinearLayout(this.activity);
    cardContent.setBackgroundColor(Color.WHITE);
    cardContent.setOrientation(LinearLayout.VERTICAL);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // The amount string is passed through as given; no formatting happens here.
    OrderAmountView orderShow = new OrderAmountView(this.activity, "订单详情", this.mhtOrderAmt);

    LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    amountParams.topMargin = this.screenUtil.getDp(8);
    
    // Arguments are passed in number-then-name order, but the rows come out in the order merchant
    // name, order name, order number.
    ArrayList<InfoRow> data = generateOrderShowData(this.merchantName, this.mhtOrderNo, this.mhtOrderName);

    InfoListAdapter adapter = new InfoListAdapter(this.activity, data);

    LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    listParams.setMargins(this.screenUtil.getDp(24), 0, this.screenUtil
      .getDp(24), 0);

    cardContent.addView(orderShow, amountParams);
    // The adapter's rows arrive as one LinearLayout added straight into the card, and the bottom
    // padding keeps the last row off the card edge.
    LinearLayout view = adapter.buildLayout();
    view.setPadding(0, 0, 0, this.screenUtil.getDp(8));
    cardContent.addView(view, listParams);
    orderCardShadow.addView(cardContent, lp);
  }

  /**
   * Protected so a subclass can change the card's shadow; whatever frame it returns is where
   * setOrderCardItem puts the white card content.
   */
  protected FrameLayout setOrderCardShadow() {
    ShadowView shadow = new ShadowView(this.activity);
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    shadow.setShape(ShadowShape.rect);
    shadow.setDepth(ShadowDepth.z_depth2);
    shadow.setEdge(ShadowEdge.z_depth2);
    shadow.initShadow();
    shadow.applyShadow();

    this.orderCardLayout.addView(shadow, llp);
    return shadow;
  }

  private void addBodyBottomLayout(LinearLayout rootBodyLayout) {
    this.bodyTopBottomLayout = new FrameLayout(activity);
    this.bodyTopBottomLayout.setBackgroundColor(Color.parseColor("#FFF9FAFF"));
    // Height 0 with weight 1 gives this frame all the vertical space the card and footer leave
    // over; PayMethodUI fills it with the payment list.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
      0, 1.0F);
    lp.setMargins((int)(screenWidth * 0.04D), (int)(bodyHeight * 0.036D), 
      (int)(screenWidth * 0.04D), 0);

    rootBodyLayout.addView(this.bodyTopBottomLayout, lp);
  }

  public LinearLayout getRootLayout()
  {
    return this.rootLayout;
  }

  public LinearLayout getBodyTopLayout() {
    return this.bodyTopLayout;
  }

  /**
   * Returns the order card container despite the name; it is null until the two-argument addBody
   * has run.
   */
  public LinearLayout getBodyTopTopLayout() {
    return this.orderCardLayout;
  }

  /**
   * Null until the two-argument addBody runs, which is why PayMethodUI calls super.addBody before
   * fetching it.
   */
  public FrameLayout getBodyTopBottomLayout() {
    return this.bodyTopBottomLayout;
  }

  public LinearLayout getBodyBottomLayout() {
    return this.bodyBottomLayout;
  }

  public LinearLayout getBodyFoot() {
    return this.bodyFootLayout;
  }

  /**
   * Row labels are fixed captions, and a null argument is passed into its InfoRow unchanged.
   */
  private ArrayList<InfoRow> generateOrderShowData(String merchantName, String mhtOrderNo, String mhtOrderName) {
    ArrayList<InfoRow> rows = new ArrayList<>();
    rows.add(new InfoRow("商户名称", merchantName));
    rows.add(new InfoRow("订单名称", mhtOrderName));
    rows.add(new InfoRow("订单编号", mhtOrderNo));
    return rows;
  }
}
