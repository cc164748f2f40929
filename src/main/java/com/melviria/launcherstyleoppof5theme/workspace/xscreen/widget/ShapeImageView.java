/*
 * Base view that draws a shape supplied by subclasses through drawShape, filled with a colour,
 * optionally with an image masked to that shape, a stroke around it, a drop shadow behind it and a
 * colour overlay over everything. Shadow and stroke settings reserve padding, which
 * computeContentRect and onDraw turn into the rectangle the shape fills. onDraw works in offscreen
 * layers: first the shadow with the shape cut out, then fill, image and stroke. The image's bitmap
 * is cached and can be recycled to save memory; getBitmap later rebuilds it from the ImageHolder
 * tag.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.go.gl.util.NdkUtil;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XMusicRetriever;

public abstract class ShapeImageView extends View implements BitmapRecyclable {
    /**
     * Shadow geometry and colour, kept in pixels; setShadow stores them only for a positive radius
     * and clearShadow zeroes them, so they are nonzero only while shadowPaint exists.
     */
    protected int shadowRadius = 0;
    protected int shadowX = 0;
    protected int shadowY = 0;
    protected int shadowColor = 0x0;
    /**
     * onDraw draws a shadow only while this is non-null.
     */
    protected Paint shadowPaint = null;
    /**
     * Created lazily; onDraw switches its Xfermode while drawing and sets it back to null
     * afterwards.
     */
    protected Paint fillPaint = null;
    private ImageHolder image = null;
    /**
     * Set by applyImage; recycleBitmap does nothing while this is false.
     */
    private boolean recyclable=true;
    private ShapeImageUpdateListener shapeImageUpdateListener = null;
    /**
     * Zero means no native bitmap is held.
     */
    private int nativeBitmapId = 0;
    /**
     * Bitmap last used for drawing; dropped when the image changes and recycled by recycleBitmap.
     */
    private Bitmap cachedBitmap = null;

    protected int strokeWidth = 0;
    private int strokeColor = 0xffffffff;
    protected Paint strokePaint = null;

    private Matrix imageMatrix=null;
    /**
     * Reused by every onDraw; the rect the shape fills, starting at 0,0 in a canvas translated by
     * the left and top padding.
     */
    protected RectF contentRect=null;
    public ShapeImageView(Context context)
    {
        super(context);
    }
    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Returns early when nothing changed. A radius of zero or less changes nothing, so clearShadow
     * is how a shadow is removed. Layout is requested only when radius or offset change, since
     * they alter padding; a colour change alone just redraws.
     */
    public void setShadow(int shadowRadius, int shadowX, int shadowY, int shadowColor)
    {
        if(this.shadowRadius==shadowRadius && this.shadowX==shadowX && this.shadowY==shadowY && this.shadowColor==shadowColor)
            return ;
        boolean needLayout = false;
       if(shadowRadius>0)
       {
           if(this.shadowRadius!=shadowRadius || this.shadowX!=shadowX || this.shadowY!=shadowY)
           {
               needLayout = true;
           }
           this.shadowRadius = shadowRadius;
           this.shadowX = shadowX;
           this.shadowY = shadowY;
           this.shadowColor = shadowColor;
           if(shadowPaint==null)
           {
               shadowPaint = new Paint();
               shadowPaint.setAntiAlias(true);
           }
           shadowPaint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);

           if(needLayout)requestLayout();
           postInvalidate();
       }

    }

    /**
     * Does nothing when no shadow is set; otherwise zeroes the geometry so the shadow padding
     * disappears, hence the layout request.
     */
    public void clearShadow()
    {
        if(shadowPaint!=null)
        {
            this.shadowRadius = 0;
            this.shadowX = 0;
            this.shadowY = 0;
            this.shadowColor = 0;
            shadowPaint = null;
            requestLayout();
            postInvalidate();
        }
    }

    public int getShadowRadio()
    {
        return this.shadowRadius;
    }

    public int getShadowX()
    {
        return this.shadowX;
    }

    public int getShadowY()
    {
        return this.shadowY;
    }

    /**
     * Applies the same padding rule as onDraw, for callers that need the content size outside
     * drawing, as SquareBattery does. Shadow padding grows on the side the offset points to:
     * radius 6, offset (2,3) gives left 4, top 3, right 8, bottom 9. A stroke adds half its width
     * on each side, and each side takes the larger of the two.
     */
    public RectF computeContentRect(int width,int height)
    {
        int leftPadding = 0;
        int topPadding = 0;
        int rightPadding = 0;
        int bottomPadding = 0;

        if(shadowRadius>0)
        {
            leftPadding = shadowRadius-shadowX;
            topPadding = shadowRadius-shadowY;
            rightPadding = shadowRadius+shadowX;
            bottomPadding = shadowRadius+shadowY;
        }

        int strokeLeftPadding = 0;
        int strokeTopPadding = 0;
        int strokeRightPadding = 0;
        int strokeBottomPadding = 0;
        if(strokeWidth>0)
        {
            strokeLeftPadding = strokeWidth/2;
            strokeTopPadding = strokeWidth/2;
            strokeRightPadding = strokeWidth/2;
            strokeBottomPadding = strokeWidth/2;
        }

        int finalLeftPadding = Math.max(leftPadding, strokeLeftPadding);
        int finalTopPadding = Math.max(topPadding, strokeTopPadding);
        int finalRightPadding = Math.max(rightPadding, strokeRightPadding);
        int finalBottomPadding = Math.max(bottomPadding,strokeBottomPadding);

        RectF rect = new RectF();
        // An odd left or top padding takes one more pixel off the width or height: width 100 with
        // only a stroke of 6 pads 3 and 3, giving 100 - 3 - 3 - 1 = 93.
        rect.set(0, 0,width - finalLeftPadding - finalRightPadding-finalLeftPadding%2, height - finalTopPadding - finalBottomPadding-finalTopPadding%2);
        return rect;
    }



    /**
     * Lazily creates the anti-aliased fill paint; the fill is also what the image is masked
     * against in onDraw.
     */
    public void setFillColor(int color)
    {

        if(fillPaint==null)
        {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
        }
        fillPaint.setColor(color);

        postInvalidate();
    }
    /**
     * Creates the paint if needed, so before any setFillColor this returns a new Paint's default
     * colour.
     */
    public int getFillColor()
    {
        if(fillPaint==null)
        {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
        }
       return fillPaint.getColor();
    }

    public void setShapeImageUpdateListener(ShapeImageUpdateListener listener)
    {
        this.shapeImageUpdateListener = listener;
    }

    /**
     * Images set this way may later be recycled by recycleBitmap.
     */
    public void setImage(ImageHolder image)
    {
        applyImage(image,true);
    }

    /**
     * Passing the same holder again does nothing (reference comparison). Otherwise it releases any
     * native bitmap, drops the cached bitmap without recycling it, records whether recycleBitmap
     * may recycle this image, tells the listener (null when clearing), and redraws.
     */
    public void applyImage(ImageHolder image,boolean recyclable)
    {
        if(this.image!=image)
        {
            releaseNativeBitmap();
			cachedBitmap = null;
            this.image = image;
            this.recyclable = recyclable;
            if(shapeImageUpdateListener!=null)
            {
                shapeImageUpdateListener.onImageChanged(this.image);
            }
            postInvalidate();
        }
    }

    public ImageHolder getImage()
    {
        return image;
    }

    /**
     * Same pattern as setShadow: a width of zero or less is ignored, clearStroke removes the
     * stroke, and only a width change requests layout, since the stroke is centred on the outline
     * and half of it needs padding.
     */
    public void setStroke(int strokeColor,int strokeWidth)
    {
        if(this.strokeColor==strokeColor && this.strokeWidth==strokeWidth)
            return ;
        boolean needLayout = false;
        if(strokeWidth>0)
        {
            if(this.strokeWidth!=strokeWidth)
            {
                needLayout = true;
            }
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
            if(strokePaint==null)
            {
                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setDither(true);
                strokePaint.setStyle(Paint.Style.STROKE);
            }
            strokePaint.setColor(this.strokeColor);
            strokePaint.setStrokeWidth(this.strokeWidth);
            if(needLayout)requestLayout();
            postInvalidate();
        }
    }

    /**
     * Resets the width to zero and the colour to the white default, then redraws.
     */
    public void clearStroke()
    {
        if(strokePaint!=null)
        {
            strokePaint = null;
            strokeWidth = 0;
            strokeColor = 0xffffffff;
            postInvalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The translate and scale map the full view onto one pixel inside each edge; a 100-pixel
        // wide view is scaled by 98/100.
        canvas.save();
        canvas.translate(1, 1);
        canvas.scale((getWidth()-2)*1f/getWidth(), (getHeight()-2)*1f/getHeight());

        // Padding as in computeContentRect, kept here so the rect matches it.
        int leftPadding = 0;
        int topPadding = 0;
        int rightPadding = 0;
        int bottomPadding = 0;

        if(shadowRadius>0)
        {
            leftPadding = shadowRadius-shadowX;
            topPadding = shadowRadius-shadowY;
            rightPadding = shadowRadius+shadowX;
            bottomPadding = shadowRadius+shadowY;
        }

        int strokeLeftPadding = 0;
        int strokeTopPadding = 0;
        int strokeRightPadding = 0;
        int strokeBottomPadding = 0;
        if(strokeWidth>0)
        {
            strokeLeftPadding = strokeWidth/2;
            strokeTopPadding = strokeWidth/2;
            strokeRightPadding = strokeWidth/2;
            strokeBottomPadding = strokeWidth/2;
        }

        int finalLeftPadding = Math.max(leftPadding, strokeLeftPadding);
        int finalTopPadding = Math.max(topPadding, strokeTopPadding);
        int finalRightPadding = Math.max(rightPadding, strokeRightPadding);
        int finalBottomPadding = Math.max(bottomPadding,strokeBottomPadding);
        if(contentRect==null)
        {
            contentRect = new RectF();
        }
        contentRect.set(0, 0,getWidth() - finalLeftPadding - finalRightPadding-finalLeftPadding%2, getHeight() - finalTopPadding - finalBottomPadding-finalTopPadding%2);

        int saveCount = 0;
        if(shadowPaint!=null)
        {
            // draw the shadow, then cut the shape itself out so only the shadow remains
            saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.translate(finalLeftPadding, finalTopPadding);
            // The shadow shape is inset by one pixel so that the full-size cutout covers all of
            // it; the next line restores the rect for the later draws.
            contentRect.set(contentRect.left+1, contentRect.top+1, contentRect.right-1,contentRect.bottom-1);
            drawShape(canvas, contentRect, shadowPaint);
            contentRect.set(contentRect.left-1, contentRect.top-1, contentRect.right+1, contentRect.bottom+1);

            // Without a fill paint nothing is cut out, so the shape drawn with the shadow paint
            // stays visible.
            if(fillPaint!=null)
            {
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                drawShape(canvas, contentRect, fillPaint);
                fillPaint.setXfermode(null);
            }

            // Also drops the translate, which is why the second layer translates again.
            canvas.restoreToCount(saveCount);

        }

        // A separate layer for fill, image and stroke, so the image's SRC_IN only combines with
        // the fill drawn here and not with the shadow or what lies behind the view.
        saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.translate(finalLeftPadding, finalTopPadding);



        if(fillPaint!=null)
        {
            drawShape(canvas, contentRect, fillPaint);
        }
        if(image!=null )
        {
            if(imageMatrix==null){
                imageMatrix=new Matrix();
            }
            imageMatrix.reset();
            imageMatrix.setScale(1f*contentRect.width()/image.drawable.getIntrinsicWidth(),1f*contentRect.height()/image.drawable.getIntrinsicHeight());
            // SRC_IN keeps image pixels only where the fill shape has been drawn, masking the
            // image to the shape; with no fill paint the bitmap is drawn unmasked over the whole
            // scaled area.
            if(fillPaint!=null)fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.save();
            // Stretches the drawable's intrinsic size to the content rect without keeping aspect:
            // a 200 by 100 drawable in an 80 by 80 rect is scaled by 0.4 and 0.8.
            canvas.scale(1f*contentRect.width()/image.drawable.getIntrinsicWidth(),1f*contentRect.height()/image.drawable.getIntrinsicHeight());
            // May rebuild a recycled bitmap, so the first draw after recycleBitmap reloads the
            // image.
            Bitmap bitmap = getBitmap();
            if(bitmap!=null)
            {
    
                canvas.drawBitmap(bitmap, 0, 0,fillPaint);
            }
            
            canvas.restore();
            // Reset so fill draws, including those of the next frame, are not masked.
            if(fillPaint!=null)fillPaint.setXfermode(null);
        }

        // Drawn last so the outline lies over the image.
        if(strokePaint!=null)
        {
            drawShape(canvas, contentRect, strokePaint);
        }

        canvas.restoreToCount(saveCount);

        // Undoes the one-pixel inset before the overlay.
        canvas.restore();

        // The overlay covers the whole view, outside the inset; SRC_ATOP draws the colour only
        // where the destination already has alpha.
        if (tintPaint != null){
            canvas.drawRect(0, 0, getWidth(), getHeight(), tintPaint);
        }
    }

    /**
     * Non-null while an overlay is set.
     */
    private Paint tintPaint;
    public void setOverlayColor(int color){
        if (tintPaint == null){
            tintPaint = new Paint();
            tintPaint.setColor(color);
            tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            invalidate();
        }
    }

    /**
     * A later setOverlayColor creates a fresh paint with the new colour.
     */
    public void clearOverlay(){
        tintPaint = null;
        invalidate();
    }

    /**
     * Subclasses draw their outline inside contentRect with the paint passed in, which onDraw
     * gives as the shadow, fill or stroke paint, so the parameter is not always the fill.
     */
    public abstract void drawShape(Canvas canvas, RectF contentRect, Paint fillPaint);

 
    /**
     * Returns the cached bitmap while it is still alive; otherwise takes the drawable's bitmap
     * and, if that was recycled, rebuilds one from the tag: an Integer is decoded as a resource
     * id, a String as a file path, a Song supplies its album art, and no tag gives a blank
     * ARGB_8888 bitmap of the same size. The result is cached. Drawables other than BitmapDrawable
     * yield null, so onDraw draws no image for them.
     */
    private Bitmap getBitmap()
    {
        Bitmap bitmap = null;
    	if(image!=null && image.drawable instanceof BitmapDrawable)
    	{
            if(cachedBitmap!=null && !cachedBitmap.isRecycled())
            {
                bitmap = cachedBitmap;
            }else
            {
                bitmap = ((BitmapDrawable)image.drawable).getBitmap();
                if(bitmap.isRecycled())
                {
                    // reload the bitmap from the source kept in the tag
                    if(image.tag == null){
                        bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    }else if(image.tag instanceof Integer) {
                        bitmap = BitmapFactory.decodeResource(getResources(), (Integer)image.tag);
                    }else if(image.tag instanceof String){
                        bitmap = BitmapFactory.decodeFile((String)image.tag);
                    }else if(image.tag instanceof XMusicRetriever.Song){
                        bitmap = ((XMusicRetriever.Song)image.tag).getAlbumArt();
                    }
                    Log.d("ShapeImageView","bitmap restore:"+image.tag);
                }
                cachedBitmap = bitmap;
            }
        }

    	return bitmap;
    }
    
    /**
     * Acts only on recyclable images backed by a BitmapDrawable. With no cached bitmap it caches
     * the drawable's own before recycling, so getBitmap finds it recycled and rebuilds. Returns
     * true whenever those conditions hold.
     */
    @Override
    public boolean recycleBitmap() 
    {
    	boolean result  = false;
    	if(recyclable && image!=null && image.drawable instanceof BitmapDrawable)
    	{
            if(cachedBitmap==null)
            {
                cachedBitmap = ((BitmapDrawable)image.drawable).getBitmap();
            }
            if(cachedBitmap!=null)
            {
                Log.d("ShapeImageView","bitmap isRecycled:"+image.tag);
                cachedBitmap.recycle();
            }
    		result = true;
    	}
		return result;
	}

    /**
     * Resetting to zero makes a repeated call do nothing.
     */
    @Override
    public void releaseNativeBitmap() {
        if(nativeBitmapId!=0){
            NdkUtil.releaseBitmap(nativeBitmapId);
            nativeBitmapId=0;
        }
    }
    
    
    /**
     * Called by applyImage each time the holder changes.
     */
    public static interface ShapeImageUpdateListener
    {
    	public void onImageChanged(ImageHolder img);
    }
}
