/*
 * A title bar built from an inflated layout with left and right image buttons, a centre title, a
 * right text label and a divider. The attribute constructor inflates and wires the children first,
 * then applies styled attributes for text, color, font, drawables and divider. The bar and each
 * child carry a string tag. One shared click handler forwards the clicked view and its tag to the
 * single registered listener, so callers tell items apart by comparing against the TAG_ constants.
 */
package com.solrazo.cycle.android.libcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.R;
import com.solrazo.cycle.android.libcommon.utils.FontUtil;

public class GCTitleBar extends RelativeLayout implements View.OnClickListener{

    /**
     * These tag values are set on the views in init and handed to the listener on click, which is
     * how the listener tells which item was tapped.
     */
    public static final String TAG_TITLE_BAR = "tag_title_bar";
    public static final String TAG_BTN_LEFT = "tag_btn_left";
    public static final String TAG_TV_TITLE = "tag_tv_title";
    public static final String TAG_BTN_RIGHT = "tag_btn_right";
    public static final String TAG_TV_RIGHT = "tag_tv_right";

    private RelativeLayout titleBar;
    private ImageButton btn_left;
    private TextView tv_title;
    private ImageButton btn_right;
    private TextView tv_right;
    private View divider;
    private OnTitleItemActionListener mOnTitleItemActionListener;


    /**
     * Passes null attributes, so the styled values fall back to the defaults given in the
     * two-argument constructor.
     */
    public GCTitleBar(Context context) {
        this(context,null);
    }

    public GCTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before the attributes are read, because it assigns the child view fields
        // that the following setters use.
        init(context);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.GCTitleBar);
        String titleText = array.getString(R.styleable.GCTitleBar_titleText);
        initText(tv_title, titleText);
        // The default 0xff333333 is an opaque dark gray, and the right label uses the same
        // default.
        int titleColor = array.getColor(R.styleable.GCTitleBar_titleColor, 0xff333333);
        tv_title.setTextColor(titleColor);
        // The font code defaults to 1, which initFont maps to the medium typeface.
        int titleFont = array.getInt(R.styleable.GCTitleBar_titleFont, 1);
        initFont(tv_title, titleFont);
        String rightText = array.getString(R.styleable.GCTitleBar_rightText);
        initText(tv_right, rightText);
        int rightColor = array.getColor(R.styleable.GCTitleBar_rightTextColor, 0xff333333);
        tv_right.setTextColor(rightColor);
        int rightFont = array.getInt(R.styleable.GCTitleBar_rightTextFont, 1);
        initFont(tv_right, rightFont);
        Drawable leftDrawable = array.getDrawable(R.styleable.GCTitleBar_leftButtonDrawable);
        // A missing drawable leaves the button with whatever visibility the inflated layout gives
        // it.
        setLeftButtonDrawable(leftDrawable);
        Drawable rightDrawable = array.getDrawable(R.styleable.GCTitleBar_rightButtonDrawable);
        setRightButtonDrawable(rightDrawable);
        boolean showDivider = array.getBoolean(R.styleable.GCTitleBar_showDivider, false);
        showDivider(showDivider);
        array.recycle();
    }

    private void init(Context context) {
        // The layout is inflated without a parent, so it carries no layout params until it is
        // given match-parent width and wrap-content height below, before addView.
        titleBar = (RelativeLayout) View.inflate(context, R.layout.widget_titlebar, null);
        titleBar.setTag(TAG_TITLE_BAR);
        btn_left = titleBar.findViewById(R.id.btn_left);
        btn_left.setTag(TAG_BTN_LEFT);
        tv_title = titleBar.findViewById(R.id.tv_title);
        tv_title.setTag(TAG_TV_TITLE);
        btn_right = titleBar.findViewById(R.id.btn_right);
        btn_right.setTag(TAG_BTN_RIGHT);
        tv_right = titleBar.findViewById(R.id.tv_right);
        tv_right.setTag(TAG_TV_RIGHT);
        divider = titleBar.findViewById(R.id.divider);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleBar.setLayoutParams(params);
        addView(titleBar);
        initListener();
    }

    /**
     * Maps the font code to a typeface: 0 is light, 1 is medium and 2 is regular. Any other value
     * leaves the current typeface.
     */
    private void initFont(TextView tv, int font) {
        switch (font){
            case 0:
                tv.setTypeface(FontUtil.getSanomatSansLight());
                break;
            case 1:
                tv.setTypeface(FontUtil.getSanomatSansMedium());
                break;
            case 2:
                tv.setTypeface(FontUtil.getSanomatSansRegular());
                break;
        }
    }

    /**
     * The bar background and the title are registered too, so taps on them also reach the
     * listener, with their own tags.
     */
    private void initListener(){
        titleBar.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null != mOnTitleItemActionListener) {
            // The cast holds for every view registered in initListener, since init tags each one
            // with a String.
            String tag = (String) v.getTag();
            mOnTitleItemActionListener.onTitleItemAction(v, tag);
        }
    }

    /**
     * Null or empty text hides the view with INVISIBLE, which keeps its layout space so
     * neighbouring views do not shift. setTitle applies the same rule to the title.
     */
    private void initText(TextView tv, String text) {
        if (!TextUtils.isEmpty(text)){
            tv.setVisibility(VISIBLE);
            tv.setText(text);
        }else {
            tv.setVisibility(INVISIBLE);
        }
    }

    public void setTitle(String text){
        if (!TextUtils.isEmpty(text)){
            tv_title.setVisibility(VISIBLE);
            tv_title.setText(text);
        }else {
            tv_title.setVisibility(INVISIBLE);
        }
    }

    public void setLeftButtonDrawable(Drawable drawable){
        if (drawable != null){
            btn_left.setVisibility(VISIBLE);
            btn_left.setImageDrawable(drawable);
        }
    }

    public void setRightButtonDrawable(Drawable drawable){
        if (drawable != null){
            btn_right.setVisibility(VISIBLE);
            btn_right.setImageDrawable(drawable);
        }
    }

    /**
     * Returns whatever drawable the right button holds, including one set by the layout when no
     * attribute drawable was applied.
     */
    public Drawable getRightButtonDrawable(){
        return btn_right.getDrawable();
    }

    /**
     * Hiding also uses INVISIBLE, so the divider keeps its space.
     */
    private void showDivider(Boolean show){
        if (show){
            divider.setVisibility(VISIBLE);
        }else {
            divider.setVisibility(INVISIBLE);
        }
    }

    public void showLeftButton(Boolean show){
        if (show){
            btn_left.setVisibility(VISIBLE);
        }else {
            btn_left.setVisibility(INVISIBLE);
        }
    }

    public interface OnTitleItemActionListener {
        public void onTitleItemAction(View v, String tag);
    }

    /**
     * A null listener is ignored, so an earlier listener stays registered.
     */
    public void setOnTitleItemActionListener(OnTitleItemActionListener listener) {
        if (listener != null) {
            mOnTitleItemActionListener = listener;
        }
    }
}
