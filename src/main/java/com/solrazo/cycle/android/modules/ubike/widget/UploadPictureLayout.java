package com.solrazo.cycle.android.modules.ubike.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrazo.cycle.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of picked pictures followed by an "add" tile. The tile asks the gallery for an image
 * through the hosting activity, which hands the result back with handleResult. The picture list
 * always ends with the tile's null entry, so a size of 1 means nothing was added.
 */
public class UploadPictureLayout extends LinearLayout {
    public static final int REQUEST_CODE_PICK_PICTURE = 2101;
    private static final int MAX_PICTURES = 3;

    private final List<Uri> pictureList = new ArrayList<>();
    private final ImageView addView;

    public UploadPictureLayout(Context context) {
        this(context, null);
    }

    public UploadPictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        pictureList.add(null);
        addView = newTile();
        addView.setImageResource(R.drawable.ic_report_bike_camera);
        addView.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
        });
        addView(addView);
    }

    public List<Uri> getPictureList() {
        return pictureList;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_PICTURE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        pictureList.add(pictureList.size() - 1, uri);
        ImageView picture = newTile();
        picture.setImageURI(uri);
        addView(picture, getChildCount() - 1);
        if (pictureList.size() > MAX_PICTURES) {
            addView.setVisibility(GONE);
        }
    }

    private ImageView newTile() {
        int size = getResources().getDimensionPixelSize(R.dimen.upload_picture_size);
        ImageView tile = new ImageView(getContext());
        tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams params = new LayoutParams(size, size);
        params.setMarginEnd(size / 8);
        tile.setLayoutParams(params);
        return tile;
    }
}
