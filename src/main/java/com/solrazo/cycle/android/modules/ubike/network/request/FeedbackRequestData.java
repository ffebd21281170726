package com.solrazo.cycle.android.modules.ubike.network.request;

/**
 * Body of a help-centre report, sent as JSON. type is the help-centre section ("1" bike not
 * working, "2" problematic bike, "3" trip not ending); fields a section does not use go out empty.
 */
public class FeedbackRequestData {
    private String bikeNo;
    private String brokenParts;
    private String comment;
    private String pictures;
    private String brandId;
    private String type;

    public FeedbackRequestData(String bikeNo, String brokenParts, String comment, String pictures, String brandId, String type) {
        this.bikeNo = bikeNo;
        this.brokenParts = brokenParts;
        this.comment = comment;
        this.pictures = pictures;
        this.brandId = brandId;
        this.type = type;
    }
}
