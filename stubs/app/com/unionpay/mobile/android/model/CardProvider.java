// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): a card provider (HCE service) bound by the app.
package com.unionpay.mobile.android.model;

public interface CardProvider {
}
