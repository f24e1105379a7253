/*
 * A TextView that paints its text, and an optional rounded border, with a horizontal two-color
 * gradient. The colors and border sizes come from XML attributes in init or from the setters.
 * onDraw rebuilds the gradient from the current width on every draw. It puts the gradient on the
 * text paint and on a new border paint, then draws the border before the text.
 */
package com.belnovel.framework.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.belnovel.framework.R;

public class TextViewGradientRamp extends TextView {

    /**
     * Both gradient colors start as the current text color. If neither is set, the gradient is one
     * flat color and the text looks unchanged.
     */
    private int gradientStartColor;
    private int gradientEndColor;
    private int defaultColor;
    private LinearGradient mLinearGradient;
    /**
     * Border stroke width in pixels. When it is 0 or less, no border is drawn.
     */
    private float borderWidth;
    private float borderRadius;

    public TextViewGradientRamp(Context context) {
        super(context);
        this.borderWidth = 0;
        this.borderRadius = 0;
        init(context, null);
    }

    public TextViewGradientRamp(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.borderWidth = 0;
        this.borderRadius = 0;
        init(context, attrs);
    }

    public TextViewGradientRamp(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.borderWidth = 0;
        this.borderRadius = 0;
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // getCurrentTextColor already reflects any textColor that the super constructor read from
        // XML. The gradient falls back to that color.
        defaultColor = this.getCurrentTextColor();
        gradientStartColor = defaultColor;
        gradientEndColor = defaultColor;
        setmGradientColor(gradientStartColor, gradientEndColor);
        //获取自定义属性
        if (attrs != null) {
            // Colors that are missing from XML keep defaultColor. Dimensions that are missing
            // become 0, which turns the border off.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewGradientRamp);
            gradientStartColor = typedArray.getColor(R.styleable.TextViewGradientRamp_gradient_start_color, defaultColor);
            gradientEndColor = typedArray.getColor(R.styleable.TextViewGradientRamp_gradient_end_color, defaultColor);
            setmGradientColor(gradientStartColor, gradientEndColor);
            // getDimension returns pixels already, but setBorderWidth and setBorderRadius treat
            // their argument as dp.
            borderWidth = typedArray.getDimension(R.styleable.TextViewGradientRamp_border_width, 0);
            borderRadius = typedArray.getDimension(R.styleable.TextViewGradientRamp_border_radius, 0);
            typedArray.recycle();//回收
        }
    }

    public void setmGradientColor(int gradientStartColor, int gradientEndColor) {
        this.gradientStartColor = gradientStartColor;
        this.gradientEndColor = gradientEndColor;
    }

    public void setBorderWidth(float borderWidth) {
        // Converts dp to pixels with the display density. For example, 2 dp at density 3.0 gives 6
        // px.
        this.borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources().getDisplayMetrics());
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderRadius, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //LinearGradient:渐变效果
        // x0,y0,x1,y1 渐变的两个端点的位置   colors 起点到终点的颜色  TileMode:包括CLAMP ，REPEAT ，MIRROR三种模式
        mLinearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0,
                new int[]{gradientStartColor, gradientEndColor}, null, Shader.TileMode.REPEAT);
        // Setting the shader on the text paint is what makes super.onDraw fill the glyphs with the
        // gradient and not the flat text color.
        getPaint().setShader(mLinearGradient);
        if (borderWidth > 0) {
            // The rect is inset by borderWidth on each side. The stroke is centered on that path,
            // so with borderWidth 4 it covers pixels 2 to 6 from each edge.
            canvas.drawRoundRect(new RectF(borderWidth, borderWidth, getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth), borderRadius, borderRadius, getBorderPaint());
        }
        // The border is drawn before the text, so the text paints over it where they overlap.
        super.onDraw(canvas);
    }

    private Paint getBorderPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setStrokeWidth(borderWidth);//设置线宽
        paint.setAntiAlias(true);//边缘平滑
        paint.setDither(true);//防抖动
        // The border shares the gradient that onDraw just built, so it must be called after
        // mLinearGradient is assigned there.
        paint.setShader(mLinearGradient);
        return paint;
    }
}
