/*
 * Feeds a list of saved accounts into a list view, one row per AccountInfo showing its username
 * and a delete icon. Rows are recycled through a ViewHolder kept in each row's tag. Tapping delete
 * removes the entry from the shared list, saves the shortened list through AccountManager,
 * refreshes the view, and then posts a message to the supplied handler so its owner can react to
 * the deletion.
 */
package com.fentenix.openid.channel.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.util.ResourceHelper;

import java.util.List;

public final class AccountAdapter extends BaseAdapter {
    /**
     * Caches the two child views of a row so that recycled rows skip the findViewById lookups.
     */
    final class ViewHolder {
        private TextView usernameView;
        private ImageView deleteView;
    }

    private Context context;
    /**
     * Holds the caller's own list reference, so a deletion here changes the caller's list in
     * place.
     */
    private List accounts;
    private Handler handler;

    public AccountAdapter(Context context, List accounts, Handler handler) {
        this.context = context;
        this.accounts = accounts;
        this.handler = handler;
    }

    @Override
    public final int getCount() {
        return accounts.size();
    }

    @Override
    public final Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Only new rows are inflated; a recycled convertView already carries its holder in the
        // tag, so it goes straight to rebinding.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "ipay_openid_account_listitem_layout"), null);
            viewHolder.usernameView = (TextView)convertView.findViewById(ResourceHelper.getId(context, "username_textview"));
            viewHolder.deleteView = (ImageView)convertView.findViewById(ResourceHelper.getId(context, "delete_account_imageview"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final AccountInfo account = (AccountInfo)accounts.get(position);
        viewHolder.usernameView.setText(account.getUsername());

        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The message carries arg1 = -1 and the deleted username in obj. It is sent only
                // after the list has been saved and the view refreshed.
                Message msg = handler.obtainMessage();
                // 删除信息
                msg.arg1 = -1;
                msg.obj = account.getUsername();

                accounts.remove(position);
                AccountManager.getInstance();
                AccountManager.saveUserList(accounts);
                notifyDataSetChanged();
                handler.sendMessage(msg);
            }
        });

        return convertView;
    }
}
