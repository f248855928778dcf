/*
 * Draws a button-like background: a frame whose border ring is shaded lighter on one half and
 * darker on the other to look raised or sunken. The interior is filled with a colour, with an
 * optional drawable on top. onBoundsChange builds the frame and bevel paths for the current size
 * and draw clips to them, so nothing is drawn until the bounds have a non-zero size. The attached
 * view's pressed state switches the fill to a darkened colour and the shading to sunken. Double
 * styles add a second ring inside the first with reversed shading.
 */
package org.garlavo.baseproject;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

public class BevelDrawable extends Drawable
{
  public enum BorderStyle
  {
    /**
     * Values run from 0 to 6, and fromValue maps unknown values to NONE. The OUTSET styles have no
     * check of their own; they are whatever is neither solid nor inset.
     */
    NONE(0), SOLID(1), INSET(2), OUTSET(3), SOLID_DOUBLE(4), INSET_DOUBLE(5), OUTSET_DOUBLE(6);

    int value;

    static BorderStyle fromValue(int value)
    {
      for (BorderStyle style : BorderStyle.values())
      {
        if (style.value == value)
        {
          return style;
        }
      }
      return NONE;
    }

    private BorderStyle(int value)
    {
      this.value = value;
    }

    boolean isDouble()
    {
      return value == SOLID_DOUBLE.value || value == INSET_DOUBLE.value || value == OUTSET_DOUBLE.value;
    }

    boolean isInset()
    {
      return value == INSET.value || value == INSET_DOUBLE.value;
    }

    boolean isNone()
    {
      return value == NONE.value;
    }

    boolean isSolid()
    {
      return value == SOLID.value || value == SOLID_DOUBLE.value;
    }
  }

  protected Paint paint;
  protected int cornerRadius;
  protected int borderWidth;
  protected int width;
  protected int height;
  protected Path outerPath, innerPath, innermostPath, bevelLeftPath, bevelRightPath;
  /**
   * Four flags choosing which corners are rounded, in the order top-left, top-right, bottom-right,
   * bottom-left; an unset corner is drawn square.
   */
  protected boolean[] sides;
  protected BorderStyle style;
  protected int lightColor;
  protected int darkColor;
  protected int baseColor;
  protected int pressedColor;
  protected Drawable overlay;
  protected View view;

  /**
   * Blend amounts from the theme: highlightRatio sets how far the bevel shades move toward grey,
   * and shadowRatio how far the pressed fill moves toward black.
   */
  float highlightRatio;
  float shadowRatio;

  public BevelDrawable(Context context, View view, int borderWidth, int cornerRadius, int backgroundDrawableResId,
      BorderStyle style, boolean border0, boolean border1, boolean border2, boolean border3)
  {
    this.view = view;
    this.borderWidth = borderWidth;
    this.cornerRadius = Math.max(cornerRadius, 0);
    this.sides = new boolean[]{ border0, border1, border2, border3 };

    this.style = style;
    // NONE drops the border and the rounding, leaving a plain filled rectangle.
    if (style == BorderStyle.NONE)
    {
      this.borderWidth = this.cornerRadius = 0;
    }

    Resources r = context.getResources();
    BaseApplication.ThemeAttributes themeAttributes = BaseApplication.getStyleAttributes(context);
    baseColor = ResourcesCompat.getColor(r, themeAttributes.backgroundResId, null);
    // A drawable resource becomes an overlay over the theme background colour; any other resource
    // type is read as a colour and replaces that background.
    if (backgroundDrawableResId != 0)
    {
      String bgType = r.getResourceTypeName(backgroundDrawableResId);
      if (bgType.equals("drawable"))
      {
        overlay = r.getDrawable(backgroundDrawableResId);
      }
      else
      {
        baseColor = ResourcesCompat.getColor(r, backgroundDrawableResId, null);
      }
    }

    highlightRatio = themeAttributes.bevelRatio;
    shadowRatio = themeAttributes.pressedAlpha;
    // With the default ratio 0.12, white becomes about 224 per channel.
    pressedColor = ColorUtils.blendARGB(baseColor, Color.BLACK, shadowRatio);

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setStyle(Paint.Style.FILL);

    view.setLayerType(View.LAYER_TYPE_NONE, null);
  }

  /**
   * Covers the top and left edges, with 45° diagonals meeting at mid-height: on 200x100 bounds they
   * end at (150,50) and (50,50).
   */
  private Path createLeftBevelPath(int left, int top, int right, int bottom)
  {
    int width = right - left;
    int height = bottom - top;
    int half = height / 2;

    Path path = new Path();
    path.moveTo(left, bottom);
    path.rLineTo(0, -height);
    path.rLineTo(width, 0);
    path.rLineTo(-half, half);
    path.rLineTo(-(width - height), 0);
    path.rLineTo(-half, half);
    path.close();
    return path;
  }

  /**
   * Mirror of the left path, covering the bottom and right edges. On 200x100 bounds its diagonals
   * also meet the midline at (150,50) and (50,50), so the two paths tile the rectangle.
   */
  private Path createRightBevelPath(int left, int top, int right, int bottom)
  {
    int width = right - left;
    int height = bottom - top;
    int half = height / 2;

    Path path = new Path();
    path.moveTo(left, bottom);
    path.rLineTo(width, 0);
    path.rLineTo(0, -height);
    path.rLineTo(-half, half);
    path.rLineTo(-(width - height), 0);
    path.rLineTo(-half, half);
    path.close();
    return path;
  }

  /**
   * Starts on the right edge and runs through the top-right, top-left, bottom-left and
   * bottom-right corners in turn. The radius is capped at half the width and half the height:
   * 200x100 with radius 80 uses 50, leaving a 100-pixel top edge and no straight side edges.
   */
  private Path createFramePath(int left, int top, int right, int bottom)
  {
    int width = right - left;
    int height = bottom - top;
    int radius = cornerRadius;

    if (radius > width / 2)
    {
      radius = width / 2;
    }
    if (radius > height / 2)
    {
      radius = height / 2;
    }

    float dx = width - (radius * 2);
    float dy = height - (radius * 2);

    Path path = new Path();
    path.moveTo(right, top + radius);
    if (sides[1])
    {
      path.rQuadTo(0, -radius, -radius, -radius);
    }
    else
    {
      path.rLineTo(0, -radius);
      path.rLineTo(-radius, 0);
    }
    // top
    path.rLineTo(-dx, 0);

    if (sides[0])
    {
      path.rQuadTo(-radius, 0, -radius, radius);
    }
    else
    {
      path.rLineTo(-radius, 0);
      path.rLineTo(0, radius);
    }
    // left
    path.rLineTo(0, dy);

    if (sides[3])
    {
      path.rQuadTo(0, radius, radius, radius);
    }
    else
    {
      path.rLineTo(0, radius);
      path.rLineTo(radius, 0);
    }
    // bottom
    path.rLineTo(dx, 0);

    if (sides[2])
    {
      path.rQuadTo(radius, 0, radius, -radius);
    }
    else
    {
      path.rLineTo(radius, 0);
      path.rLineTo(0, -radius);
    }
    // right
    path.rLineTo(0, -dy);

    path.close();
    return path;
  }

  /**
   * Makes the colour fully opaque by dropping its alpha.
   */
  public int stripAlpha(int color)
  {
    return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
  }

  @Override
  public synchronized void draw(Canvas canvas)
  {
    if (width == 0 || height == 0)
    {
      return;
    }

    // Read on every draw, so a change in pressed state shows only when the view next redraws.
    int color = view.isPressed() ? pressedColor : baseColor;

    // Both shades blend the current fill by highlightRatio, the light one toward light grey and
    // the dark one toward grey. Alpha is dropped so the bevel stays opaque over a translucent
    // fill.
    lightColor = stripAlpha(ColorUtils.blendARGB(color, Color.LTGRAY, highlightRatio));
    darkColor = stripAlpha(ColorUtils.blendARGB(color, Color.GRAY, highlightRatio));

    boolean solid = style.isSolid();
    // Solid styles paint both halves dark. Otherwise, sunken puts the dark shade on the top-left
    // half and the light shade on the bottom-right half, and raised does the reverse.
    boolean inset = !solid && (style.isInset() || view.isPressed());

    canvas.drawColor(Color.TRANSPARENT);

    if (borderWidth != 0)
    {
      canvas.save();
      // Subtracting the inner path and then intersecting with the outer path leaves only the
      // border ring to paint.
      canvas.clipPath(innerPath, Region.Op.DIFFERENCE);
      canvas.clipPath(outerPath, Region.Op.INTERSECT);
      paint.setColor(solid || inset ? darkColor : lightColor);
      canvas.drawPath(bevelLeftPath, paint);
      paint.setColor(solid || !inset ? darkColor : lightColor);
      canvas.drawPath(bevelRightPath, paint);
      canvas.restore();

      // The second ring, between the inner and innermost paths, swaps the shades so it reads as
      // the opposite bevel.
      if (style.isDouble())
      {
        canvas.save();
        canvas.clipPath(innermostPath, Region.Op.DIFFERENCE);
        canvas.clipPath(innerPath, Region.Op.INTERSECT);
        paint.setColor(solid || !inset ? darkColor : lightColor);
        canvas.drawPath(bevelLeftPath, paint);
        paint.setColor(solid || inset ? darkColor : lightColor);
        canvas.drawPath(bevelRightPath, paint);
        canvas.restore();
      }
    }

    canvas.save();
    // For double styles the fill is clipped to the innermost frame, so it does not cover the
    // second ring.
    canvas.clipPath(style.isDouble() ? innermostPath : innerPath, Region.Op.INTERSECT);
    paint.setColor(color);
    canvas.drawRect(0, 0, width, height, paint);
    if (overlay != null)
    {
      overlay.setBounds(0, 0, width, height);
      overlay.draw(canvas);
    }
    canvas.restore();
  }

  /**
   * Both intrinsic sizes are the current bounds, so they are zero until bounds are set.
   */
  @Override
  public int getIntrinsicHeight()
  {
    return height;
  }

  @Override
  public int getIntrinsicWidth()
  {
    return width;
  }

  /**
   * Translucent because the corners outside the rounded frame are left unpainted.
   */
  @Override
  public int getOpacity()
  {
    return PixelFormat.TRANSLUCENT;
  }

  /**
   * Each frame path uses the same corner radius, clamped to its own size. With 200x100 bounds and
   * a 6-pixel border, the inner frame is 188x88 at (6,6) and the innermost is 176x76 at (12,12).
   */
  @Override
  protected synchronized void onBoundsChange(Rect bounds)
  {
    width = bounds.width();
    height = bounds.height();
    if (width == 0 || height == 0)
    {
      return;
    }
    bevelLeftPath = createLeftBevelPath(0, 0, width, height);
    bevelRightPath = createRightBevelPath(0, 0, width, height);

    outerPath = createFramePath(0, 0, width, height);
    innerPath = createFramePath(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
    innermostPath = createFramePath(borderWidth + borderWidth, borderWidth + borderWidth, width - borderWidth
        - borderWidth, height - borderWidth - borderWidth);
  }

  @Override
  public void setAlpha(int alpha)
  {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf)
  {
    paint.setColorFilter(cf);
  }
}
