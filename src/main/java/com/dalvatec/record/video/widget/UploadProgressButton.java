/*
 * Button that paints a proportional progress fill behind its text and shows an upload label with a
 * percentage. XML attributes set the initial progress, max, fill drawable and label. setProgress
 * and setMax refresh the text through updateText. onDraw paints the stored background, then the
 * fill, then the button's own text on top.
 */
package com.dalvatec.record.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.dalvatec.record.R;

public class UploadProgressButton extends AppCompatButton {

	private Drawable backgroundDrawable;
	private Drawable progressDrawable;
	private Rect progressRect;
	private int progress;
	private int max = 100;
	private String uploadText;

	public UploadProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public UploadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	private void updateText() {
		if(progress>0) {
			// The percentage is truncated to an int: progress 37 of max 200 shows 18%. At zero
			// progress the text is left unchanged.
			String textStr = uploadText + ((int) (((progress * 1.0f / max) * 100))) + "%";
			setText(textStr);
		}
		postInvalidate();
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DalvatecUploadProgressButton);
		progress = typedArray.getInteger(R.styleable.DalvatecUploadProgressButton_progress, progress);
		max = typedArray.getInteger(R.styleable.DalvatecUploadProgressButton_max, max);
		progressDrawable = typedArray.getDrawable(R.styleable.DalvatecUploadProgressButton_progressDrawable);
		uploadText = typedArray.getString(R.styleable.DalvatecUploadProgressButton_upload_text);
		typedArray.recycle();
		setText(uploadText);
		// progressRect must exist before setProgressDrawable, which passes it to setBounds.
		progressRect = new Rect();
		setProgressDrawable(progressDrawable);
		setProgress(progress);

	}

	@Override
	public void onDraw(Canvas canvas) {
		if (backgroundDrawable != null) {
			// The background is stretched to the full view on every draw.
			backgroundDrawable.getBounds().set(0, 0, getWidth(), getHeight());
			backgroundDrawable.draw(canvas);
		}
		if (progressDrawable != null) {
			// The fill width scales with progress / max: 50 of 100 on a 300 px button fills 150
			// px.
			int right = (int) (progress * 1.0f / max * getWidth());
			int bottom = getHeight();
			progressRect.set(0, 0, right, bottom);
			progressDrawable.setBounds(progressRect);
			progressDrawable.draw(canvas);
		}
		super.onDraw(canvas);
	}

	@Override
	public void setBackground(Drawable background) {
		this.backgroundDrawable = background;
	}

	public void setMax(int max) {
		this.max = max;
		updateText();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		updateText();
	}

	public void setProgressDrawable(Drawable progressDrawable) {
		this.progressDrawable = progressDrawable;
		if (this.progressDrawable != null) {
			this.progressDrawable.setBounds(progressRect);

		}
	}

	public void setUploadText(String text) {
		// The new label reaches the text only on the next updateText call with progress above 0.
		this.uploadText = text;
		postInvalidate();
	}
}
