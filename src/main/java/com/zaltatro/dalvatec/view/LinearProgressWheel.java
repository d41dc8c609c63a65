/*
 * Draws a circular progress ring: a full rim circle, an arc on top of it, a filled inner circle
 * and centered text that can span several lines. There are two modes. While spinning, a Handler
 * message loop advances progress by spinSpeed degrees every delayMillis and draws a fixed
 * barLength arc that chases around the ring. After setProgress or setProgressEx, the arc grows
 * clockwise from the top by progress degrees. XML attributes are read once in the constructor, and
 * onSizeChanged computes the square bounds and applies the colors and widths to the paints.
 */
package com.zaltatro.dalvatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.dalvatec.R;

public class LinearProgressWheel extends View {

	private int width = 0;
	private int height = 0;

	private int outerRadius = 100;             // 外径
	private int circleRadius = 80;             // 内圈实心圆半径

	private int barLength = 60;

	private int barWidth = 20;                 // 进度条宽度
	private int rimWidth = 20;                 // 内圈框宽度
	private int textSize = 20;

	private int paddingTop = 5;
	private int paddingBottom = 5;
	private int paddingLeft = 5;
	private int paddingRight = 5;

	private int barColor = 0xAA000000;         // 进度轨道颜色
	private int circleColor = Color.TRANSPARENT; // 内圈实心圆颜色
	private int rimColor = 0xAADDDDDD;         // 内圈框颜色
	private int textColor = 0xFF000000;        // 圈中文字颜色

	private Paint barPaint = new Paint();
	private Paint circlePaint = new Paint();
	private Paint rimPaint = new Paint();
	private Paint textPaint = new Paint();
	private RectF outerBounds = new RectF(); // 外边界矩形
	private RectF innerBounds = new RectF(); // 内边界矩形

	private int spinSpeed = 2;                 // 进度变化速度
	private int delayMillis = 0;

	/**
	 * Each message redraws once. The loop reschedules itself only while spinning is true, so
	 * clearing spinning ends it after the next message. The no-argument Handler binds to the
	 * looper of the thread that builds the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
			if (spinning) {
				progress += spinSpeed;
				// Progress is in degrees. With spinSpeed 2 it goes 358, 360, 362 and then resets
				// to 0.
				if (progress > 360) {
					progress = 0;
				}
				sendEmptyMessageDelayed(0, delayMillis);
			}
		}
	};
	int progress = 0;
	boolean spinning = false;

	private String text = "";
	private String[] textLines = new String[] {};

	public LinearProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LinearProgressWheel);
		this.readAttributes(attributes);
	}

	private void initPaints() {
		barPaint.setColor(barColor);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);

		rimPaint.setColor(rimColor);
		rimPaint.setAntiAlias(true);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);

		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);

		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setShadowLayer(1, 1, 1, Color.parseColor("#44000000"));
	}

	private void readAttributes(TypedArray attributes) {
		// The numeric indexes are positions in the LinearProgressWheel styleable array.
		barWidth = (int) attributes.getDimension(9, barWidth);
		rimWidth = (int) attributes.getDimension(6, rimWidth);
		spinSpeed = (int) attributes.getDimension(7, spinSpeed);
		delayMillis = attributes.getInteger(8, delayMillis);
		if (delayMillis < 0) {
			delayMillis = 0;
		}
		barColor = attributes.getColor(4, barColor);
		barLength = (int) attributes.getDimension(10, barLength);

		textSize = (int) attributes.getDimension(2, textSize);
		textColor = attributes.getColor(1, this.textColor);
		if (attributes.hasValue(3)) {
			this.setText(attributes.getString(3));
		}

		rimColor = attributes.getColor(5, rimColor);
		circleColor = attributes.getColor(0, circleColor);
		progress = attributes.getInteger(11, progress);
		if (progress < 0) {
			progress = 0;
		}

		// The wheel spins unless this boolean attribute is true; the first message starts it.
		spinning = !attributes.getBoolean(12, false);
		if (spinning) {
			handler.sendEmptyMessage(0);
		}

		// The TypedArray must not be used after this call, and the constructor relies on this
		// method to release it.
		attributes.recycle();
	}

	private void calculateBounds() {
		// Fits a centered square into the view. For 300x200 with no padding, widthDiff is 100, so
		// left and right each get 50 and outerBounds is 50,0 to 250,200.
		int sideLength = Math.min(width, height);
		int widthDiff = width - sideLength;
		int heightDiff = height - sideLength;

		paddingTop = super.getPaddingTop() + heightDiff / 2;
		paddingBottom = heightDiff / 2 + super.getPaddingBottom();
		paddingLeft = super.getPaddingLeft() + widthDiff / 2;
		paddingRight = super.getPaddingRight() + widthDiff / 2;

		outerBounds = new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
		// 圆盘、进度条的边界
		innerBounds = new RectF(paddingLeft + barWidth, paddingTop + barWidth, width - paddingRight - barWidth, height - paddingBottom - barWidth);
		
		outerRadius = (width - paddingRight - barWidth) / 2;
		circleRadius = outerRadius - barWidth + 1;
	}

	public int getBarColor() {
		return barColor;
	}

	public int getBarLength() {
		return barLength;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public int getCircleRadius() {
		return circleRadius;
	}

	public int getDelayMillis() {
		return delayMillis;
	}

	/**
	 * These four overrides return the centering paddings computed above rather than the view's own
	 * padding. calculateBounds reads the real values through super.
	 */
	@Override
	public int getPaddingBottom() {
		return paddingBottom;
	}

	@Override
	public int getPaddingLeft() {
		return paddingLeft;
	}

	@Override
	public int getPaddingRight() {
		return paddingRight;
	}

	@Override
	public int getPaddingTop() {
		return paddingTop;
	}

	public int getRimColor() {
		return rimColor;
	}

	/**
	 * setRimShader installs a shader on the rim paint, and this returns it.
	 */
	public Shader getRimShader() {
		return rimPaint.getShader();
	}

	public int getRimWidth() {
		return rimWidth;
	}

	public int getSpinSpeed() {
		return spinSpeed;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sweeping 360 degrees draws the whole rim circle, so the starting angle has no visible
		// effect.
		canvas.drawArc(innerBounds, 360, 360, false, rimPaint);
		if (spinning) {
			// Android measures angle 0 at three o'clock, so subtracting 90 starts the moving arc
			// from twelve o'clock at progress 0.
			canvas.drawArc(innerBounds, progress - 90, barLength, false, barPaint);
		} else {
			canvas.drawArc(innerBounds, -90, progress, false, barPaint);
		}
		// The center works out to the center of innerBounds, because innerBounds.left is
		// paddingLeft plus barWidth.
		canvas.drawCircle(innerBounds.width() / 2f + barWidth + paddingLeft, innerBounds.height() / 2f + barWidth + paddingTop, circleRadius, circlePaint);

		int index = 0;
		for (String line : textLines) {
			// Each line is centered horizontally. The first line's baseline sits at half the
			// height plus the font's bottom metric, and each later line moves down by one font
			// spacing.
			float textOffset = textPaint.measureText(line) / 2.0f;
			canvas.drawText(line, this.getWidth() / 2 - textOffset, this.getHeight() / 2 + (textPaint.getFontMetrics().bottom) + index * textPaint.getFontSpacing(), textPaint);
			index++;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		calculateBounds();
		// Colors and stroke widths changed through the setters reach the paints only here, at the
		// next size change.
		initPaints();
		this.invalidate();
	}

	public void setBarColor(int color) {
		barColor = color;
	}

	public void setBarLength(int barLength) {
		this.barLength = barLength;
	}

	public void setBarWidth(int i) {
		barWidth = i;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
	}

	public void setDelayMillis(int delayMillis) {
		this.delayMillis = delayMillis;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	/**
	 * Stops spinning and sends one message, which redraws without rescheduling. The value is taken
	 * as raw degrees, with no clamping.
	 */
	public void setProgress(int i) {
		spinning = false;
		progress = i;
		handler.sendEmptyMessage(0);
	}

	public void setProgressEx(int i) {
		spinning = false;
		// Clamps a percentage to 0..100. For example, 50 becomes 180 degrees and the text becomes
		// "50%".
		if (i < 0) {
			i = 0;
		} else if (i > 100) {
			i = 100;
		}
		// 百分比转换成度数
		progress = (int) (i * 3.6f);
		// setText does not redraw by itself, so this invalidate also covers the new text, since
		// drawing happens later.
		invalidate();
		setText(i + "%");
	}

	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
	}

	public void setRimShader(Shader shader) {
		this.rimPaint.setShader(shader);
	}

	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
	}

	public void setSpinSpeed(int spinSpeed) {
		this.spinSpeed = spinSpeed;
	}

	public void setText(String text) {
		this.text = text;
		// Each newline starts a separate drawn line, so "a\nb" is drawn as two lines.
		this.textLines = this.text.split("\n");
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
