/*
 * Draws a scaled-down, centered preview of one screen element, or of a group of elements, inside
 * the view. setElement stores the element and posts a redraw. onDraw fits the element's bounds
 * inside the view, then draws either each shown child of a group or the element itself, each from
 * its own GLView. Each view is moved to its place inside those bounds and shifted back by any
 * shadow or border margin.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.GroupElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XScreenImageElement;

/**
 * Defines a element preview
 */
public class XElementPreview extends GLView {

    private XElement element;

    public XElementPreview(Context context) {
        super(context);
    }

    public XElementPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XElementPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setElement(XElement element) {
        this.element = element;
        postInvalidate();
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);
        canvas.clipRect(0f, 0f, getWidth(), getHeight());
        if (element != null) {

            // bounds is read as left, top, right and bottom. The smaller axis ratio fits the whole
            // element inside the view, and the leftover space is split evenly as margins. For
            // example, a 100x100 view and a 200x100 element give scale 0.5, a 100x50 drawing and
            // translateY 25.
            int[] bounds = element.getBounds();
            int width = bounds[2] - bounds[0];
            int height = bounds[3] - bounds[1];
            float scale = Math.min(getWidth() * 1f / width, getHeight() * 1f / height);
            float translateX = (getWidth() - width * scale) / 2;
            float translateY = (getHeight() - height * scale) / 2;
            // Type 10000 is handled as a group, as in the tool panel's navigation. The count
            // returned by initTransition bounds the child loop, and hidden children are not drawn.
            if (10000 == element.getType()) {
                GroupElement group = (GroupElement) element;
                int count = group.initTransition();
                XElement e2;
                for (int i = 0; i < count; i++) {
                    e2 = group.getChild(i);

                    if (!e2.isShown()) {
                        continue;
                    }
                    GLView view = e2.getView2();
                    if (view != null) {
                        // Compute relative location
                        float offsetX = (e2.x - bounds[0]) * scale;
                        float offsetY = (e2.y - bounds[1]) * scale;
                        float shadowoffsetX = 0, shadowoffsetY = 0;
                        if (e2 instanceof XScreenImageElement) {
                            XScreenImageElement imgElement = (XScreenImageElement) e2;
                            int shadowOX = 0, shadowOY = 0;//handle the shadow margin
                            // The view is shifted back, on each axis, by the larger of the shadow
                            // margin (radius minus offset) and half the border width, in scaled
                            // units. For example, shadow radius 8 with offsetX 3 and border width
                            // 4 give max(5, 2) = 5, so the child moves 5*scale to the left.
                            if (imgElement.shadow != null && imgElement.shadow.radius > 0) {
                                shadowOX = imgElement.shadow.radius - imgElement.shadow.offsetX;
                                shadowOY = imgElement.shadow.radius - imgElement.shadow.offsetY;
                                int depth = imgElement.shadow.radius + imgElement.shadow.offsetX;
                                int depL = imgElement.shadow.radius + imgElement.shadow.offsetY;
                            }
                            int border_x = 0, border_y = 0; //handle the border margin
                            if (imgElement.border != null && imgElement.border.width > 0) {
                                border_y = imgElement.border.width / 2;
                                border_x = imgElement.border.width / 2;
                                int depR = imgElement.border.width / 2;
                                int depT = imgElement.border.width / 2;

                            }

                            shadowoffsetX = Math.max(shadowOX, border_y) * scale;
                            shadowoffsetY = Math.max(shadowOY, border_x) * scale;
                        }
                        canvas.save();
                        // Translation comes before scaling, so the offsets are in view pixels. The
                        // rotation pivot, the element's center relative to its own x and y, is
                        // given in unscaled element units, and rotation is applied only when it is
                        // positive.
                        canvas.translate(translateX + offsetX - shadowoffsetX, translateY + offsetY - shadowoffsetY);
                        canvas.scale(scale, scale); // Scale
                        if (e2.rotation > 0) {
                            canvas.rotate(e2.rotation, e2.centerX - e2.x, e2.centerY - e2.y);
                        }
                        view.draw(canvas);
                        canvas.restore();
                    }
                }
            } else {
                GLView view = element.getView2();
                if (view != null) {
                    // Compute relative location
                    float offsetX = (element.x - bounds[0]) * scale;
                    float offsetY = (element.y - bounds[1]) * scale;
                    float shadowoffsetX = 0, shadowoffsetY = 0;
                    if (element instanceof XScreenImageElement) {
                        XScreenImageElement imgElement = (XScreenImageElement) element;
                        int shadowOX = 0, shadowOY = 0;//handle the shadow margin
                        if (imgElement.shadow != null && imgElement.shadow.radius > 0) {
                            shadowOX = imgElement.shadow.radius - imgElement.shadow.offsetX;
                            shadowOY = imgElement.shadow.radius - imgElement.shadow.offsetY;
                            int depth = imgElement.shadow.radius + imgElement.shadow.offsetX;
                            int depL = imgElement.shadow.radius + imgElement.shadow.offsetY;
                        }
                        int border_x = 0, border_y = 0; //handle the border margin
                        if (imgElement.border != null && imgElement.border.width > 0) {
                            border_y = imgElement.border.width / 2;
                            border_x = imgElement.border.width / 2;
                            int depR = imgElement.border.width / 2;
                            int depT = imgElement.border.width / 2;

                        }

                        shadowoffsetX = Math.max(shadowOX, border_y) * scale;
                        shadowoffsetY = Math.max(shadowOY, border_x) * scale;
                    }
                    canvas.save();
                    canvas.translate(translateX + offsetX - shadowoffsetX, translateY + offsetY - shadowoffsetY);
                    canvas.scale(scale, scale); // Scale
                    if (element.rotation > 0) {
                        canvas.rotate(element.rotation, element.centerX - element.x, element.centerY - element.y);
                    }
                    // The element's own view draws at the transformed origin, and restore removes
                    // the translate, scale and rotate before the method returns.
                    view.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }
}
