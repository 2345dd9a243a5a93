/*
 * A card payment view that drives transactions through a card reader engine found on the hosting
 * PayActivity. startTransaction hands the engine a Handler backed by PbocMessageHandler, so
 * results come back to this view; when the reader is marked unavailable, it shows the error
 * instead. It also registers an HCE handler and unbinds the connection of each listed HCE service
 * when asked.
 */
package com.unionpay.mobile.android.pro.views;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;

import com.unionpay.mobile.android.model.CardProvider;
import com.unionpay.mobile.android.model.GlobalState;
import com.unionpay.mobile.android.model.PayConfig;
import com.unionpay.mobile.android.nocard.views.CardPayView;
import com.unionpay.uppay.PayActivity;

import java.util.Iterator;

public final class PbocView extends CardPayView {

    public PbocView(Context context, PayConfig data) {
        super(context, data);
    }

    /**
     * Read and transaction failures both show the message through showError with false.
     */
    static void showReadError(PbocView view, String message) {
        view.showError(message, false);
    }

    static void showTransactionError(PbocView view, String message) {
        view.showError(message, false);
    }
    
    @Override
    protected final void registerHceHandler(Handler handler) {
        // The manager is looked up by the class name string of HceService, and a null result skips
        // registration.
        com.unionpay.mobile.android.hce.HceService mgr = (com.unionpay.mobile.android.hce.HceService)((PayActivity) this.context).getManager(com.unionpay.mobile.android.hce.HceService.class.toString());
        if (mgr != null) {
            mgr.setHandler(handler);
        }
    }
    
    @Override
    protected final void startTransaction(String type, String result) {
        if (GlobalState.readerUnavailable) {
            showError(this.payModel.errorMessage, false);
        } else {
            com.unionpay.mobile.android.pro.pboc.engine.PbocEngine mgr = (com.unionpay.mobile.android.pro.pboc.engine.PbocEngine)((PayActivity) this.context).getManager(com.unionpay.mobile.android.pro.pboc.engine.PbocEngine.class.toString());
            if (mgr != null) {
                // A new Handler is made for each transaction, bound to the calling thread's
                // Looper.
                Handler handler = new Handler(new PbocMessageHandler(this));
                mgr.start(handler, type, result);
            }
        }
    }
    
    @Override
    protected final boolean usesCardReader() {
        return true;
    }
    
    @Override
    protected final void unbindServices() {
        if (GlobalState.hceServices != null) {
            Iterator<CardProvider> iterator = GlobalState.hceServices.iterator();
            while (iterator.hasNext()) {
                CardProvider hceService = iterator.next();                
                ServiceConnection con = ((com.unionpay.mobile.android.hce.HceServiceInfo) hceService).getConnection();
                // Catching per service lets the remaining connections still be unbound.
                try {
                    this.context.unbindService(con);
                } catch (IllegalArgumentException e) {
                    // 服务未绑定时忽略
                }
            }
        }
    }
}
