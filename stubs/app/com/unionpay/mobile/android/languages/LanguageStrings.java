// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): its texts.
package com.unionpay.mobile.android.languages;

public class LanguageStrings {
    public static LanguageStrings current = new LanguageStrings();

    public String loadingText = "Loading...";
}
