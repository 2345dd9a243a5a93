/*
 * Extends the order-detail screen by filling its weighted bottom frame with a list of payment
 * methods. agentList is parsed into PayItems. An entry survives only if its code matches a known
 * TRANS_TYPE and the matching MessageCache checks pass; otherwise it becomes null and PayItemList
 * drops it. The list sits inside a shadow frame, over a thin strip, with over-scroll glow made
 * transparent by reflection when the platform allows it. One PayItemSource supplies both the
 * header's back listener and the list's item listener, so setPayItemSource has to come before the
 * UI is generated.
 */
package com.bramelio.plugin.view.template.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bramelio.plugin.conf.code.TRANS_TYPE;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.view.RoundedCornerImageView;
import com.bramelio.plugin.view.shadow.ShadowDepth;
import com.bramelio.plugin.view.shadow.ShadowEdge;
import com.bramelio.plugin.view.shadow.ShadowShape;
import com.bramelio.plugin.view.shadow.ShadowView;
import com.bramelio.plugin.view.template.adapter.DataAdapter;
import com.bramelio.plugin.view.template.items.PayItem;
import com.bramelio.plugin.view.template.items.PayItemList;
import com.bramelio.plugin.view.template.list.ViewListAdapter;
import com.bramelio.plugin.view.util.IconId;

import java.lang.reflect.Field;

public class PayMethodUI extends OrderDetailUI {

	/**
	 * Comma-separated entries, each "code|name"; "a|First,b|Second" gives two entries. An entry
	 * without a '|' makes parts[1] throw ArrayIndexOutOfBoundsException.
	 */
	private String agentList;
	private PayItemSource payItemSource = null;

	public PayMethodUI(Activity activity, String merchantName, String mhtOrderNo, String mhtOrderName, String mhtOrderAmt,String agentList) {
		super(activity, merchantName, mhtOrderNo, mhtOrderName, mhtOrderAmt);
		this.agentList = agentList;
	}

	@Override
	protected void addBody(LinearLayout rootBodyLayout, boolean hasHeader) {
		// super runs first because it creates the frame that getBodyTopBottomLayout returns, which
		// is null before then.
		super.addBody(rootBodyLayout, hasHeader);
		addPaySelectList(getBodyTopBottomLayout());
	}
	
	private void addPaySelectList(FrameLayout payListFrame) {

		final int padding = screenUtil.getDp(8);
		FrameLayout shadowView = setPayListShadow();
		// Added to the frame before the shadow, and FrameLayout draws later children on top, so
		// the 5dp strip 3dp from the top sits under the list's shadow.
		RoundedCornerImageView strip = new RoundedCornerImageView(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenUtil.getDp(5));
		lp.topMargin=screenUtil.getDp(3);
		PayAgentListView listView = new PayAgentListView(this, activity);
		initPayAgentListView(listView);
		shadowView.addView(listView);
		payListFrame.addView(strip,lp);
		payListFrame.setPadding(padding, 0, padding, 0);
		payListFrame.addView(shadowView);
	}

	public void initPayAgentListView(ListView listView) {
		listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		listView.setDivider(null);
		listView.setBackgroundColor(Color.WHITE);
		// setDividerHeight has to follow setDivider(null), which resets the height to zero; the
		// result is a blank 12dp gap between rows.
		listView.setDividerHeight(screenUtil.getDp(12));
		listView.setDrawingCacheEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setFadingEdgeLength(0);
		listView.setVerticalFadingEdgeEnabled(true);
		listView.setFocusable(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setPadding(0, screenUtil.getDp(8), 0, screenUtil.getDp(8));
		PayItemList payItems = generatePayAgentShowData(agentList);
		// payItemSource is only set by setPayItemSource. It must be called before generateUiTemplate, which
		// reaches this line through addBody.
		ViewListAdapter listAdapter = new ViewListAdapter(activity, payItems, payItemSource.getPayAgentListener());
		// The ListView reads rows through DataAdapter, which wraps the ViewListAdapter holding the
		// parsed items and the item listener.
		listView.setAdapter(new DataAdapter(listAdapter));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		View v = listAdapter.buildLayout();
		v.setLayoutParams(lp);
		listView.setLayoutParams(lp);
		
		// Make the over-scroll glow transparent through the private EdgeEffect fields.
		try {
			// Resolves to AbsListView itself, because getDeclaredField only searches the exact
			// class that declares a private field, not a subclass such as ListView.
			Class<?> clazz = Class.forName(AbsListView.class.getName());
			
			// On builds without these fields this throws NoSuchFieldException, which the catch
			// below absorbs.
			Field mEdgeGlowTopField = clazz.getDeclaredField("mEdgeGlowTop");
			Field mEdgeGlowBottomField = clazz.getDeclaredField("mEdgeGlowBottom");
			
			mEdgeGlowTopField.setAccessible(true);
			mEdgeGlowBottomField.setAccessible(true);
			
			Object mEdgeGlowTop = mEdgeGlowTopField.get(listView);
			Object mEdgeGlowBottom = mEdgeGlowBottomField.get(listView);
			
			// Uses the runtime class of the stored edge-effect object, since mGlow and mEdge must
			// be looked up on the class that declares them.
			Class<?> edgeEffectClass = Class.forName(mEdgeGlowTop.getClass().getName());
			
			Field mGlowField = edgeEffectClass.getDeclaredField("mGlow");
			mGlowField.setAccessible(true);
			// Alpha 00 makes both replacement drawables fully transparent.
			String colorStr = "#00000000";  
			mGlowField.set(mEdgeGlowTop, new ColorDrawable(Color.parseColor(colorStr)));
			mGlowField.set(mEdgeGlowBottom, new ColorDrawable(Color.parseColor(colorStr)));
			
			Field mEdgeField = edgeEffectClass.getDeclaredField("mEdge");  
			mEdgeField.setAccessible(true);
			mEdgeField.set(mEdgeGlowTop, new ColorDrawable(Color.parseColor(colorStr)));
			mEdgeField.set(mEdgeGlowBottom, new ColorDrawable(Color.parseColor(colorStr)));
			
		} catch (Exception e) {
			// the default glow stays
		}
	}

	private FrameLayout setPayListShadow() 
	{

		// Returned with MATCH_PARENT frame params, so once added to the weighted frame it fills it
		// and the list inside fills the shadow.
		ShadowView shadow = new ShadowView(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		shadow.setShape(ShadowShape.rect);
		shadow.setDepth(ShadowDepth.z_depth2);
		shadow.setEdge(ShadowEdge.z_depth2);
		shadow.initShadow();
		shadow.applyShadow();

		shadow.setLayoutParams(lp);
		return shadow;
	}

	private PayItemList generatePayAgentShowData(String agentList) {

		String[] entries = agentList.split(",");
		PayItemList datalist = new PayItemList();
		PayItem payitem = null;
		MessageCache messageCache = MessageCache.getInstance();
		String[] parts;
		for (int i = 0; i < entries.length; i++) {
			// split takes a regex and a bare | is alternation, so the pipe must be escaped to
			// split on the literal character.
			parts = entries[i].split("\\|");
			String code = parts[0];
			String name = parts[1];
			// Reset for each entry so that a code matching none of the checks below, or whose
			// MessageCache checks fail, adds null and is dropped.
			payitem=null;
			
			// Example: a UPMP code whose plugin is not installed leaves payitem null, so that
			// method is not shown.
			if (code.equals(TRANS_TYPE.UPMP.getCode()) && messageCache.isUpmpPayPluginInstalled()) {
				Drawable drawable = resourceLoader.getDrawable(IconId.UPMP_LOGO, 40, 40);
				payitem = new PayItem(datalist, drawable, name, code);
			}

			
			if (code.equals(TRANS_TYPE.ALIPAY.getCode()) && messageCache.isAlipayPluginInstalled()) {
				Drawable drawable = resourceLoader.getDrawable(IconId.ALI_LOGO, 40, 40);
				payitem = new PayItem(datalist, drawable, name, code);
			}
			// Both WeChat variants need their plugin, the app installed and a supported version,
			// and share the same logo.
			if (code.equals(TRANS_TYPE.WECHAT_WAP_PAY.getCode()) && messageCache.isWechatWapPluginInstalled() && messageCache.isWechatInstalled()&& messageCache.isWechatPaySupportVersion()) {
					Drawable drawable = resourceLoader.getDrawable(IconId.WECHAT_LOGO, 40, 40);
					payitem = new PayItem(datalist, drawable, name, code);
			}
			if (code.equals(TRANS_TYPE.WECHAT_PLUGIN_PAY.getCode()) && messageCache.isWechatPluginInstalled() && messageCache.isWechatInstalled() && messageCache.isWechatPluginPaySupportVersion()) {
				Drawable drawable = resourceLoader.getDrawable(IconId.WECHAT_LOGO, 40, 40);
				payitem = new PayItem(datalist, drawable, name, code);
			}
			
			
			if (code.equals(TRANS_TYPE.BAIDU_PAY.getCode()) && messageCache.isBaiduPayPluginInstalled()) {
				Drawable drawable = resourceLoader.getDrawable(IconId.BAIDU_LOGO, 40, 40);
				payitem = new PayItem(datalist, drawable, name, code);
			}
			if (code.equals(TRANS_TYPE.QQ_PAY.getCode()) && messageCache.isQqPayPluginInstalled()  && messageCache.isQqPayInstalled() && messageCache.isQqPaySupportVersion() ) {
				Drawable drawable = resourceLoader.getDrawable(IconId.QQ_LOGO, 40, 40);
				payitem = new PayItem(datalist, drawable, name, code);
			}
			
			// Null entries are ignored by PayItemList.add.
			datalist.add(payitem);
		}
		return datalist;
	}

	/**
	 * The same object is registered as the header click provider, so this single call supplies
	 * both listeners that generateUiTemplate and addBody need.
	 */
	public void setPayItemSource(PayItemSource payItemSource) {
		super.setHeaderClickProvider(payItemSource);
		this.payItemSource = payItemSource;
	}
}
