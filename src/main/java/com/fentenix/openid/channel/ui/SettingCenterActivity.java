/*
 * Shows the settings dialog for the current user. When there is no user, or no username, it shows
 * only a notice with a login button. Otherwise it builds a menu whose rows depend on the
 * registration type and on whether a mobile number is bound, plus a tappable service phone number
 * that opens the dialer. onItemClick maps row positions back to actions with the same
 * registration-type test: it launches an edit screen, shows an unbind confirmation, or logs out.
 * Leaving by the back arrow or the back key calls notifyLoginResult.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置中心
 */
public class SettingCenterActivity extends OpenIdBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static String TAG = SettingCenterActivity.class.getSimpleName();

    private LinearLayout noticeLayout; //未登录布局
    private LinearLayout settingContentLayout; //设置内容布局
    private Button loginButton; //登录按钮
    private ListView menuList; //菜单列表
    private String[] menuTitles; //菜单标题数组
    private String[] menuTags; //菜单标签数组

    private SimpleAdapter menuAdapter;
    /**
     * Holds one map per row, with keys itemTitle and itemTag, in menu order; the SimpleAdapter
     * reads it directly.
     */
    private List menuItems = new ArrayList();

    //用户信息
    private AccountInfo account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置dialog标题栏
        setRightButtonVisibility(View.GONE);
        setDialogTitle(ResourceHelper.getString(this, "ipay_openid_setting_center"));
        getBackButton().setVisibility(View.VISIBLE);
        getBackButton().setOnClickListener(this);

        //设置dialog内容
        LayoutInflater inflater = LayoutInflater.from(this);
        int contentLayoutId = ResourceHelper.getLayoutId(this, "ipay_openid_activity_layout_setting");
        //装载设置界面内容布局
        LinearLayout contentLayout = (LinearLayout) inflater.inflate(contentLayoutId, super.contentLayout);

        //初始化未登录布局
        noticeLayout = (LinearLayout) contentLayout.findViewById(ResourceHelper.getId(this, "not_login_notice_layout"));
        //初始化设置内容布局
        settingContentLayout = (LinearLayout) contentLayout.findViewById(ResourceHelper.getId(this, "setting_content_layout"));

        //获取当前用户
        account = AccountManager.getInstance().getCurrentUser();

        // A null user and a null username both count as logged out. In that case menuList, the
        // adapter and the phone link are never set up, and only loginButton gets a click listener.
        if (account == null || account.getUsername() == null) {//用户未登录,显示登录界面
            noticeLayout.setVisibility(View.VISIBLE);
            settingContentLayout.setVisibility(View.GONE);
            loginButton = (Button) noticeLayout.findViewById(ResourceHelper.getId(this, "login_btn"));
            loginButton.setOnClickListener(this);

        } else {//用户已登录,显示设置内容界面
            noticeLayout.setVisibility(View.GONE);
            settingContentLayout.setVisibility(View.VISIBLE);

            //初始化列表
            menuList = (ListView) contentLayout.findViewById(ResourceHelper.getId(this, "menus_list"));
            String phoneNumber = "";

            String mobile;
            // Masking keeps the first three characters and everything from index 7, replacing
            // indexes 3 to 6 with four asterisks, so 12345678901 becomes 123****8901. The number
            // must be at least 7 characters long, or substring throws.
            if ((mobile = account.getMobile()) == null) {
                phoneNumber = "";
            } else {
                //手机号中间四位隐藏
                phoneNumber = mobile.substring(0, 3) + "****" + mobile.substring(7);
            }

            // Reg type 2 adds a leading username row, which shifts every later row down by one.
            // onItemClick branches on the same test and must keep the same order.
            if (account.getRegType() == 2) {//有修改用户名列表
                // Titles and tags are parallel arrays of equal length. The tags hold the username
                // for the first row, the masked number for the phone row, and null for rows with
                // no tag.
                menuTitles = new String[]{ResourceHelper.getString(this,
                        "ipay_openid_modify_username"), ResourceHelper
                        .getString(this, "ipay_openid_modify_password"),
                        account.getMobile() == null ? ResourceHelper.getString(
                                this, "ipay_openid_bind_phone") : ResourceHelper.getString(
                                this, "ipay_openid_unbind_phone"),
                        ResourceHelper.getString(this, "ipay_openid_exit")};
                menuTags = new String[]{account.getUsername(), null, phoneNumber, null};
            } else {
                menuTitles = new String[]{ResourceHelper
                        .getString(this, "ipay_openid_modify_password"),
                        account.getMobile() == null ? ResourceHelper.getString(
                                this, "ipay_openid_bind_phone") : ResourceHelper.getString(
                                this, "ipay_openid_unbind_phone"),
                        ResourceHelper.getString(this, "ipay_openid_exit")};
                menuTags = new String[]{null, phoneNumber, null};
            }
            // Pairs each title with the tag at the same index, so menuTags must be at least as
            // long as menuTitles.
            int i = 0;
            for (String title : menuTitles) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("itemTitle", title);
                item.put("itemTag", menuTags[i++]);
                menuItems.add(item);
            }
            int itemLayoutId = ResourceHelper.getLayoutId(this, "ipay_openid_activity_layout_setting_item");

            //设置适配器
            menuAdapter = new SimpleAdapter(this, menuItems, itemLayoutId,
                    new String[]{"itemTitle", "itemTag"}, new int[]{
                    ResourceHelper.getId(this, "setting_menu_title"),
                    ResourceHelper.getId(this, "setting_menu_tag")});
            menuList.setAdapter(menuAdapter);
            menuList.setOnItemClickListener(this);

            TextView serverPhone = (TextView) contentLayout.findViewById(ResourceHelper.getId(this, "phoneNumber_tv"));
            // Declared final so that the span's click handler can build the tel: URI from it.
            final String phoneNumberText = ResourceHelper.getString(this, "ipay_openid_server_phone_number");
            SpannableString phoneNumberSS = new SpannableString(phoneNumberText);
            // One span covers the whole text, so tapping anywhere on it dials. ACTION_DIAL only
            // fills in the dialer, and any failure to start it, such as having no dialer, is
            // caught and printed.
            phoneNumberSS.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link colour comes from the ipay_openid_textbtn_normal_color resource,
                    // and the text is underlined.
                    ds.setColor(context.getResources().getColor(ResourceHelper.getColorId(SettingCenterActivity.this, "ipay_openid_textbtn_normal_color")));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumberText));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, phoneNumberText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight keeps the tap from painting a selection colour over the
            // link.
            serverPhone.setHighlightColor(Color.TRANSPARENT);
            serverPhone.append(phoneNumberSS);
            serverPhone.setMovementMethod(LinkMovementMethod
                    .getInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // These are identity comparisons. loginButton is null for a logged-in user, so the second
        // branch cannot match then.
        if (v == getBackButton()) {//返回按钮
            notifyLoginResult();
            finish();
        } else if (v == loginButton) {
            //跳转到登录界面
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the inherited back handling first and then notifyLoginResult, the same call the
        // back arrow makes.
        super.onBackPressed();
        notifyLoginResult();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // clazz stays null for the unbind dialog and for logout, so only the edit screens are
        // launched by the block at the end.
        Class<?> clazz = null;
        Intent intent = new Intent();
        // Positions follow the menu built in onCreate, so this regType test must match the one
        // there.
        if (2 == account.getRegType()) {
            // Reg type 2 order: 0 username, 1 password, 2 phone, 3 exit.
            switch (position) {
                case 0: //用户名点击事件处理
                    EventReporter.report("100022", null);
                    clazz = ModifyUserNameActivity.class;
                    break;
                case 1:
                    EventReporter.report("100027", null);
                    clazz = ModifyPasswordActivity.class;
                    intent.putExtra("isSettingEnter", true);
                    break;
                case 2:
                    // Bind or unbind is decided from the mobile at tap time, the same test that
                    // chose the row's title.
                    if (account.getMobile() == null) {//未绑定,进入绑定界面
                        clazz = BindPhoneActivity.class;
                        intent.putExtra("isSettingEnter", true);
                        EventReporter.report("100032", null);
                    } else {//已绑定,提示确认解绑界面
                        showUnbindConfirm();
                    }
                    break;

                case 3: //注销
                    EventReporter.report("100041", null);
                    logout();
                    break;
            }
        } else {
            // Other reg types: 0 password, 1 phone, 2 exit.
            switch (position) {

                case 0:
                    clazz = ModifyPasswordActivity.class;
                    intent.putExtra("isSettingEnter", true);
                    EventReporter.report("100027", null);
                    break;
                case 1:
                    if (account.getMobile() == null) {//未绑定,进入绑定界面
                        clazz = BindPhoneActivity.class;
                        intent.putExtra("isSettingEnter", true);
                        EventReporter.report("100032", null);
                    } else {//已绑定,提示确认解绑界面
                        showUnbindConfirm();
                    }
                    break;
                case 2: //注销
                    EventReporter.report("100041", null);
                    logout();
                    break;
            }
        }

        // A launched screen replaces this one, because settings finishes once an edit screen
        // starts.
        if (clazz != null) {
            intent.setClass(this, clazz);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 解绑确认
     */
    private void showUnbindConfirm() {
        // Only the confirm action is wired here: it opens UnbindPhoneActivity, finishes settings
        // and then reports the event.
        CommonDialog.DialogCallback callback = new CommonDialog.DialogCallback() {
            @Override
            public void run() {//进入解绑界面
                Intent intent = new Intent(context, UnbindPhoneActivity.class);
                context.startActivity(intent);
                finish();
                EventReporter.report("100037", null);
            }
        };

        CommonDialog dialog = new CommonDialog(SettingCenterActivity.this,
                null, ResourceHelper.getString(this, "ipay_openid_unbind_notice"),
                ResourceHelper.getString(this, "ipay_openid_cancel"),
                ResourceHelper.getString(this, "ipay_openid_certain"), callback);
        dialog.show();
    }
}
