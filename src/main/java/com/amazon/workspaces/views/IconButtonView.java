package com.amazon.workspaces.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.workspaces.R;

/**
 * IconButtonView is a custom view class that displays a custom icon on top of a
 * circle centered in the view.
 */
public class IconButtonView extends View {
    private boolean mButtonPressed = false;
    private Paint mPaint = null;
    private Bitmap mIconBitmap = null;

    public IconButtonView(Context context) {
        super(context);
        // This constructor reads no attributes, so nothing is drawn until setBitmapResource
        // supplies an icon.
        initialize();
    }

    public IconButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadCustomAttributeValues(context, attrs);
        initialize();
    }

    public IconButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadCustomAttributeValues(context, attrs);
        initialize();
    }

    /**
     * @param resourceID the graphic to display as an icon on top of the highlighted background.
     */
    public void setBitmapResource(int resourceID) {
        // A new bitmap is decoded on every call, replacing any icon taken from the XML attributes.
        mIconBitmap = BitmapFactory.decodeResource(getResources(), resourceID);
        invalidate();
    }

    // Draw the circular background first, and the icon graphic on top of it.
    @Override
    protected void onDraw(Canvas canvas) {
        // Without an icon bitmap, nothing is drawn, not even the circle.
        if (mPaint != null && mIconBitmap != null) {
            int argbColor;
            // The orange fill follows the selected state passed to setSelected, not the view's
            // touch-pressed state.
            if (mButtonPressed) { argbColor = getResources().getColor(R.color.orange); }
            else { argbColor = getResources().getColor(R.color.transparent_black); }

            mPaint.setColor(argbColor);
            // The radius is half the height, so the circle fits vertically. Integer division means
            // a 45-pixel-tall view gets radius 22.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, mPaint);

            // Centres the icon, so a 48-wide view with a 24-wide icon gives offset 12. An icon
            // larger than the view gets a negative offset and spills past the edges.
            int xOffset = (getWidth() - mIconBitmap.getWidth()) / 2;
            int yOffset = (getHeight() - mIconBitmap.getHeight()) / 2;
            canvas.drawBitmap(mIconBitmap, xOffset, yOffset, null);
        }
    }

    private void initialize() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    // Load the icon graphic information from the XML attributes given to the view and retrieve
    // the icon graphic that is to be drawn.
    private void loadCustomAttributeValues(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconButtonView);
        // Only a bitmap drawable is used; any other drawable type leaves the icon unset.
        Drawable drawable = typedArray.getDrawable(0);
        if (drawable instanceof BitmapDrawable) {
            mIconBitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        // The TypedArray is recycled once the bitmap has been taken from it.
        typedArray.recycle();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Update the view when the selected state changes. This will redraw the background
        // of the view and change its color when this is pressed.
        mButtonPressed = selected;
        invalidate();
    }
}
