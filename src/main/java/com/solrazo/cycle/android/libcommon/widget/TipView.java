/*
 * A placeholder panel made of an image, a message and a text button inflated from a layout. Each
 * setter targets one child. Setting an image, a message or button text also makes that child
 * visible, while the visibility setters let callers hide them.
 */
package com.solrazo.cycle.android.libcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.R;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;

public class TipView extends FrameLayout {

	private ImageView tipIv;
	private TextView tipTv;
	private TextView btnTv;

	public TipView(Context context) {
		this(context, null);
	}

	public TipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}



	private void init(Context context) {
		// Inflating with this as the root attaches the layout, so v is this view.
		View v = LayoutInflater.from(context).inflate(R.layout.tip_view, this);
		tipIv = v.findViewById(R.id.tip_imageview);
		tipTv = v.findViewById(R.id.tip_text);
		tipTv.setTypeface(FontUtil.getSanomatSansRegular());
		btnTv = v.findViewById(R.id.tip_btn);
		// Setting even a null listener makes the view clickable, so taps on the panel are consumed
		// rather than reaching views beneath it.
		setOnClickListener(null);
	}

	public void setImage(int tipResId) {
		tipIv.setVisibility(View.VISIBLE);
		// A resource id of 0 shows the image but keeps its current drawable.
		if (tipResId != 0){
			tipIv.setImageResource(tipResId);
		}
	}

	public void setImageVisibility(int visibility) {
		tipIv.setVisibility(visibility);
	}

	public void setImageClickListener(View.OnClickListener clickListener) {
		tipIv.setOnClickListener(clickListener);
	}

	public void setTipTvVisibility(int visibility) {
		tipTv.setVisibility(visibility);
	}

	public void setTipString(int tipResId) {
		tipTv.setVisibility(VISIBLE);
		tipTv.setText(getResources().getString(tipResId));
	}

	public void setTipString(String s) {
		tipTv.setVisibility(VISIBLE);
		tipTv.setText(s);
	}

	public void setBtnVisibility(int visibility) {
		btnTv.setVisibility(visibility);
	}

	public void setBtnString(int btnResId) {
		btnTv.setVisibility(VISIBLE);
		// As with the image, an id of 0 shows the button but keeps its current text.
		if (btnResId != 0){
			btnTv.setText(getResources().getString(btnResId));
		}
	}

	public void setBtnClickListener(View.OnClickListener clickListener) {
		btnTv.setOnClickListener(clickListener);
	}

}
