/*
 * A composite tile that inflates a layout holding a background image, an icon, a name label and a
 * count badge, with setters for the icon, name and count. Background calls are redirected to the
 * background child image. During construction it applies a custom font and weight-1, zero-width
 * LinearLayout parameters, then sizes the name text. The computed text size is stored in a static
 * field. Only the first tile created in the process runs the sizing loop, and later tiles reuse
 * its result.
 */
package com.velrenix.android.txtm8.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrenix.android.txtm8.R;
import com.velrenix.android.txtm8.util.ImageUtils;
import com.velrenix.android.txtm8.util.LogUtil;

public class HomeIconView extends FrameLayout {
	private ImageView imgBg;
	private ImageView imgIcon;
	private TextView txtName;
	private TextView txtCount;
	private Typeface font;
	private Paint paint;
	private Rect bounds;
	private static final float MIN_FONT_SIZE = 11;//In dip
	/**
	 * Shared by all instances; NaN means no size has been computed yet.
	 */
	private static float textSize = Float.NaN;//In dip
	private static final int MAX_ITERATIONS = 30;

	public HomeIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public HomeIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HomeIconView(Context context) {
		super(context);
		initView();
	}

	/**
	 * The View constructor may call this before initView, so imgBg can still be null here; initView
	 * then carries the drawable over. The drawable goes to the imgBg child, not to this view's own
	 * background.
	 */
	@Override
	public void setBackground(Drawable background) {
		if(imgBg==null){
			imgBg = new ImageView(getContext());
		}
		imgBg.setImageDrawable(background);
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Same deferral as setBackground; initView copies over the drawable that setImageResource
		// has already loaded.
		if(imgBg==null){
			imgBg = new ImageView(getContext());
		}
		imgBg.setImageResource(resid);
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.lyt_home_icon, this);
		// Keeps any image view made by an early setBackground call, so its drawable can be copied
		// into the inflated child before the reference is replaced.
		ImageView constructorBg = imgBg;
		imgBg = (ImageView) rootView.findViewById(R.id.imgBg);
		if (constructorBg != null) {
			imgBg.setImageDrawable(constructorBg.getDrawable());
		}
		imgIcon = (ImageView) rootView.findViewById(R.id.imgIcon);
		txtName = (TextView) rootView.findViewById(R.id.txtName);
		txtCount = (TextView) rootView.findViewById(R.id.txtCount);
		font = Typeface.createFromAsset(getContext().getAssets(),
				"airstrip.ttf");
		txtName.setTypeface(font);
		txtName.setTextSize(MIN_FONT_SIZE);
		// Zero width with weight 1 lets a LinearLayout parent split its width equally among the
		// tiles.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
		lParams.weight = 1;
		setLayoutParams(lParams);
		paint = new Paint();
		paint.setTypeface(font);
		bounds  = new Rect();
		setFontSize();
	}

	public void setImageDrawable(Drawable drawable) {
		imgIcon.setImageDrawable(drawable);
	}

	public void setCount(int count) {
		txtCount.setText(count+"");
		// Zero or negative counts hide the badge, but INVISIBLE still reserves its space in the
		// layout.
		if(count > 0){
			txtCount.setVisibility(View.VISIBLE);
		}else{
			txtCount.setVisibility(View.INVISIBLE);
		}
	}

	public void setName(String name) {
		txtName.setText(name);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Grows the name text one dip per pass toward a target height, which is the icon's bottom
	 * margin in pixels. Each pass reads the current size in pixels, converts it to dip, adds 1 and
	 * measures the name with the paint. If the measured height passes the target, the previous
	 * size is restored and the loop ends.
	 */
	private void setFontSize(){
		if(Float.isNaN(textSize)){
			textSize = MIN_FONT_SIZE;
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imgIcon.getLayoutParams();
			// Requires the inflated icon to carry LinearLayout parameters, or this cast throws
			// ClassCastException.
			int height = lParams.bottomMargin;
			String name = txtName.getText().toString();
			int iterations = 0;
			// bounds starts empty with height 0, so the loop runs at least once whenever the
			// margin is positive.
			while(bounds.height() < height){
				float prevSize = txtName.getTextSize();
				float dip = ImageUtils.getDipFromPix(getContext(), prevSize);
				txtName.setTextSize(dip+1);
				paint.setTextSize(dip+1);
				textSize = dip+1;
				paint.getTextBounds(name,0,name.length()-1,bounds);
				LogUtil.getLogger().info("Prev Size:",dip);
				LogUtil.getLogger().info("Text Height:",bounds.height());
				if(bounds.height() > height){
					txtName.setTextSize(prevSize);
					textSize = prevSize;
					break;
				}
				// The counter is compared before it is incremented, so this break happens on the
				// 32nd pass, when the compared value is 31.
				if(iterations++ > MAX_ITERATIONS){
					break;
				}
			}
		}else{
			// Later tiles apply the stored size directly and skip measuring.
			txtName.setTextSize(textSize);
		}
	}
}
