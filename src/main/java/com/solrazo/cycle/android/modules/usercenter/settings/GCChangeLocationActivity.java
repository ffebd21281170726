/*
 * Lets the user pick Singapore or Malaysia and stores the choice as a country code in the shared
 * map service. On create it marks the option that matches the code the map service already holds.
 * If there is no code but a location permission is granted, it shows a loading view and asks the
 * map service for the last location, marking an option once a code arrives. Each tap goes through
 * setLocation, which sets the selected state of both options, writes the code back and sends a
 * tracking event. onStart and onStop move the Leanplum state into and out of this screen.
 */
package com.solrazo.cycle.android.modules.usercenter.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrazo.cycle.android.GCEventTrackingUtil;
import com.solrazo.cycle.android.R;
import com.solrazo.cycle.android.base.GCBaseActivity;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;
import com.solrazo.cycle.android.libcommon.widget.GCTitleBar;
import com.solrazo.cycle.android.libmap.GCBaseMapService;
import com.leanplum.Leanplum;

public class GCChangeLocationActivity extends GCBaseActivity implements View.OnClickListener {

    private TextView tvSingapore, tvMalaysia;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, GCChangeLocationActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_location);

        // The title bar id comes from the com.solrazo.cycle.adr R class, not this module's R.
        GCTitleBar titleBar = (GCTitleBar) findViewById(com.solrazo.cycle.adr.R.id.title_bar);
        tvSingapore = (TextView) findViewById(R.id.tv_singapore);
        tvMalaysia = (TextView) findViewById(R.id.tv_malaysia);

        tvSingapore.setTypeface(FontUtil.getSanomatSansRegular());
        tvMalaysia.setTypeface(FontUtil.getSanomatSansRegular());

        // Only the left title button is handled: it goes back, then records the back event for
        // this screen.
        titleBar.setOnTitleItemActionListener((view, tag) -> {
            switch (tag){
                case GCTitleBar.TAG_BTN_LEFT:
                    onBackPressed();
                    GCEventTrackingUtil.INSTANCE.trackBack(GCEventTrackingUtil.STATE_CHANGE_LOCATION);
                    break;
            }
        });
        tvSingapore.setOnClickListener(this);
        tvMalaysia.setOnClickListener(this);
        // Runs last, because setLocation needs both text views to have been looked up.
        initCheckedLocation();
    }

    private void initCheckedLocation(){

        if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())){
            setLocation(GCBaseMapService.getMapService().getCountryCode());
        }else {
            // Either fine or coarse permission is enough; with neither, no option is marked and no
            // loading view appears.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                GCBaseMapService.getMapService().getLastLocationAndCountry(new GCBaseMapService.OnMapServiceListener() {
                    @Override
                    public void onUpdateLocationFinished(GCBaseMapService.Coordinate2D coordinate2D) {
                        super.onUpdateLocationFinished(coordinate2D);
                        hideLoadingView();
                        // The code is read again from the map service, which the location lookup
                        // may have filled in.
                        if (!TextUtils.isEmpty(GCBaseMapService.getMapService().getCountryCode())){
                            setLocation(GCBaseMapService.getMapService().getCountryCode());
                        }
                    }

                    @Override
                    public void onErrorOccured(GCBaseMapService.Error error) {
                        super.onErrorOccured(error);
                        // On error the loading view is hidden and no option is marked.
                        hideLoadingView();
                    }
                });


            showProgressLoadingView("Locating...");
            }
        }

    }

    /**
     * Only "SG" and "MY" are handled; any other code leaves both options and the stored code
     * unchanged.
     */
    private void setLocation(String countryCode){
        switch (countryCode){
            case "SG":
                tvSingapore.setSelected(true);
                tvMalaysia.setSelected(false);
                // Writing the code back also covers the case where it came from a tap rather than
                // from the map service.
                GCBaseMapService.getMapService().setCountryCode(countryCode);
                GCEventTrackingUtil.INSTANCE.trackLocation("singapore");

                break;

            case "MY":
                tvSingapore.setSelected(false);
                tvMalaysia.setSelected(true);
                GCBaseMapService.getMapService().setCountryCode(countryCode);
                GCEventTrackingUtil.INSTANCE.trackLocation("malaysia");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_singapore:
                setLocation("SG");
                break;
            case R.id.tv_malaysia:
                setLocation("MY");
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Leanplum.advanceTo(GCEventTrackingUtil.STATE_CHANGE_LOCATION);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null clears the Leanplum state when the screen is no longer visible.
        Leanplum.advanceTo(null);
    }
}
