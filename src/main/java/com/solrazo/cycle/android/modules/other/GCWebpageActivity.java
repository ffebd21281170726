/*
 * Shows one web page in a WebView inside an activity. Callers start it through the static launch
 * helpers, which put the target URL into the intent under the "url" extra, and onCreate reads that
 * extra back, sets up the WebView and loads it. Three of the helpers build the URL from the fixed
 * prefix, a country code and a page path, falling back to "SG" when the map's country code is
 * empty or matches no brand abbreviation. A progress bar follows loading, and an error tip appears
 * when the main page fails.
 */
package com.solrazo.cycle.android.modules.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.bean.GCCountryBrandBean;
import com.solrazo.cycle.android.libcommon.utils.ToastUtil;
import com.solrazo.cycle.android.libcommon.widget.TipView;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.solrazo.cycle.android.modules.main.GCMarketPlaceManager;

public class GCWebpageActivity extends GCBaseActivity {
  /**
   * Same key is written by every launch helper and read in onCreate, so both sides must keep using
   * this constant.
   */
  public static final String WEBURL_EXTRA_KEY = "url";
  /**
   * The prefix ends with a slash and each page path starts with one, so locale "MY" with
   * USER_GUIDE gives the prefix followed by "MY/user_guide.html".
   */
  public static final String HTML_PREFIX = "https://www-app.cycle.example/html/";
  public static final String USER_GUIDE = "/user_guide.html";
  public static final String USER_AGREEMENT = "/user_agreement.html";
  public static final String CLAUSE = "/terms_and_conditions.html";
  private ImageView iv_back;
  private WebView wv_content;
  private ProgressBar pb_progress;
  private TipView tip_error;

  /**
   * The url is passed on unchecked; an empty or blank value only surfaces as a toast once onCreate
   * runs.
   */
  public static void launch(Context context, String url) {
    Intent intent = new Intent(context, GCWebpageActivity.class);
    intent.putExtra(WEBURL_EXTRA_KEY, url);
    context.startActivity(intent);
  }

  public static void launchUserGuide(Context context) {
    Intent intent = new Intent(context, GCWebpageActivity.class);

    // Locale selection example: country code "MY" with a brand whose abbreviation is "MY" yields
    // "MY", while code "XX" with no matching brand keeps "SG". The match uses case-sensitive
    // equals, and the loop keeps going after a hit, but every hit assigns the same value.
    String locale = "SG";
    if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())
        && GCMarketPlaceManager.getInstance().getCountryBrandList() != null) {
      for (GCCountryBrandBean bean :
          GCMarketPlaceManager.getInstance().getCountryBrandList()) {
        if (bean.getAbbr().equals(GCBaseMapService.getMapService().getCountryCode())) {
          locale = GCBaseMapService.getMapService().getCountryCode();
        }
      }
    }
    intent.putExtra(WEBURL_EXTRA_KEY, HTML_PREFIX + locale + USER_GUIDE);
    context.startActivity(intent);
  }

  /**
   * Chooses the locale exactly as launchUserGuide does; only the page path appended differs.
   */
  public static void launchUserAgreement(Context context) {
    Intent intent = new Intent(context, GCWebpageActivity.class);

    String locale = "SG";
    if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())
        && GCMarketPlaceManager.getInstance().getCountryBrandList() != null) {
      for (GCCountryBrandBean bean :
          GCMarketPlaceManager.getInstance().getCountryBrandList()) {
        if (bean.getAbbr().equals(GCBaseMapService.getMapService().getCountryCode())) {
          locale = GCBaseMapService.getMapService().getCountryCode();
        }
      }
    }
    intent.putExtra(WEBURL_EXTRA_KEY, HTML_PREFIX + locale + USER_AGREEMENT);
    context.startActivity(intent);
  }

  /**
   * Same locale rule again, here ending in the terms and conditions path.
   */
  public static void launchClause(Context context) {
    Intent intent = new Intent(context, GCWebpageActivity.class);

    String locale = "SG";
    if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())
        && GCMarketPlaceManager.getInstance().getCountryBrandList() != null) {
      for (GCCountryBrandBean bean :
          GCMarketPlaceManager.getInstance().getCountryBrandList()) {
        if (bean.getAbbr().equals(GCBaseMapService.getMapService().getCountryCode())) {
          locale = GCBaseMapService.getMapService().getCountryCode();
        }
      }
    }
    intent.putExtra(WEBURL_EXTRA_KEY, HTML_PREFIX + locale + CLAUSE);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webpage);

    iv_back = findViewById(R.id.iv_back);
    iv_back.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });

    wv_content = findViewById(R.id.wv_content);
    pb_progress = findViewById(R.id.pb_progress);
    tip_error = findViewById(R.id.tip_error);

    wv_content.setVerticalScrollBarEnabled(false);
    wv_content.setHorizontalScrollBarEnabled(false);
    // With LOAD_NO_CACHE the page is fetched from the network on every load rather than served
    // from the WebView cache.
    wv_content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    wv_content.getSettings().setJavaScriptEnabled(true);
    // Wide viewport together with overview mode makes the page zoom out to fit the screen width.
    wv_content.getSettings().setUseWideViewPort(true);
    wv_content.getSettings().setLoadWithOverviewMode(true);
    wv_content.getSettings().setDomStorageEnabled(true);
    // setAcceptThirdPartyCookies exists only from API 21, so on older devices the call is skipped.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance()
          .setAcceptThirdPartyCookies(wv_content, true);
    }
    // Remote debugging of the web contents is switched on only for debuggable builds, and only on
    // API 19 or later, where the method exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }

    wv_content.setWebChromeClient(
        new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Any value below 100 shows the bar at that percentage, and 100 hides it, so a page
            // that loads fully leaves no bar behind.
            if (newProgress != 100) {
              pb_progress.setVisibility(View.VISIBLE);
              pb_progress.setProgress(newProgress);
            } else {
              pb_progress.setVisibility(View.GONE);
            }
          }
        });

    wv_content.setWebViewClient(
        new WebViewClient() {
          @Override
          public void onReceivedError(
              WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed page shows the error tip, not one of its images or scripts; nothing in
            // this class hides it again.
            if (request.isForMainFrame()) {
              tip_error.setVisibility(View.VISIBLE);
              tip_error.setImage(R.drawable.icon_no_network);
              tip_error.setTipString(R.string.error);
            }
          }
        });

    // Trimming comes before the empty check, so a url made only of spaces counts as empty and
    // shows the toast instead of loading.
    String url = getIntent().getStringExtra(WEBURL_EXTRA_KEY).trim();

    if (!TextUtils.isEmpty(url)) {
      wv_content.loadUrl(url);
    } else {
      ToastUtil.showToastGravity("Error");
    }
  }
}
