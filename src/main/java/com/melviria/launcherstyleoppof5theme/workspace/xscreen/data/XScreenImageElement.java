/*
 * Holds an image element of the xscreen editor: where its picture comes from, plus its shadow and
 * border styles, and keeps those in step with the on-screen view, the stored attributes and the
 * undo history. Values are read from the item's attribute list when it is built and written back
 * as attribute diffs by collectChanges. createView builds the view; setters and edit methods
 * change fields and then refresh that view through getView2. Edits follow a start/set/end pattern:
 * startEdit saves the old value and begins recording, and endEdit logs the old/new pair with
 * OperationHistory. File-based images are deleted when they are no longer referenced.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.common.manager.StyleCache;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.effect.XElementColorAnimation;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLShapeImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ImageHolder;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ShapeImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Xscreen图片元素
 */
public class XScreenImageElement extends XElement implements XElementColorAnimation.ColorAnimationListener {

    /**
     * Source kind: 0 means no image, 3 means sourcePath is a file to decode, and any other nonzero
     * value means sourcePath is a drawable resource name (applyImage uses 1).
     */
    public int sourceType2;

    /**
     * File path or drawable resource name, depending on sourceType2; null when there is no image.
     */
    public String sourcePath;

    public String name;

    /**
     * File paths waiting for cleanup: syncResources deletes those that are not the current source,
     * and clearListener and onDetach delete all of them.
     */
    public ArrayList<String> tempFiles = new ArrayList<>();

    /**
     * Shadow style; a radius of 0 or less means the view shows no shadow.
     */
    public ArgbColor shadow;

    /**
     * Border style; a width of 0 or less means the view draws no stroke.
     */
    public ColorStyle border;

    /**
     * New element: a 70dp square with the class defaults for source kind and path; types 1 to 4
     * take their shadow and border from the shared StyleCache, others start from blank styles.
     */
    public XScreenImageElement() {
        super();
        width = DensityUtils.dpToPx(70.0F);
        height = DensityUtils.dpToPx(70.0F);

        sourceType2 = toAlignment(11);
        sourcePath = textFor(12);

        switch (getType()) {
            case 1:
            case 2:
            case 3:
            case 4: {
                shadow = StyleCache.getInstance().getSecondaryColor();
                border = StyleCache.getInstance().getAccentColor();
            }
            break;
            default: {
                shadow = new ArgbColor();
                border = new ColorStyle();
            }
            break;
        }
    }

    /**
     * Rebuilds an element from saved attributes. It starts from the same defaults, then each known
     * id overrides one field: 11 sets the source kind, 12 the path, 4/7/5/6 the shadow radius,
     * color, x and y offset, and 15/14 the border width and color. Unknown ids are ignored.
     */
    public XScreenImageElement(XScreenItem iteminfo) {
        super(iteminfo);

        sourceType2 = toAlignment(11);
        sourcePath = textFor(12);

        shadow = new ArgbColor();
        border = new ColorStyle();

        List<XAttribute> attrs = ((ElementInfo) iteminfo.getItemInfo()).getElements();
        for (int i = 0; i < attrs.size(); i++) {
            XAttribute attr = attrs.get(i);
            if (attr.getAttrId() == 11) {
                sourceType2 = parseInt(attr.getValue());
            } else if (attr.getAttrId() == 12) {
                // nullIfNullWord turns the stored text into sourcePath, so a stored marker can
                // restore a null path.
                sourcePath = nullIfNullWord(attr.getValue());
            } else if (attr.getAttrId() == 4) {
                if (shadow == null) {
                    shadow = new ArgbColor();
                }
                shadow.radius = parseInt(attr.getValue());
            } else if (attr.getAttrId() == 7) {
                if (shadow == null) {
                    shadow = new ArgbColor();
                }
                // Colors are read with parseDimen, matching the addDimenChange used for them in
                // collectChanges.
                shadow.color = parseDimen(attr.getValue());
            } else if (attr.getAttrId() == 5) {
                if (shadow == null) {
                    shadow = new ArgbColor();
                }
                shadow.offsetX = parseInt(attr.getValue());
            } else if (attr.getAttrId() == 6) {
                if (shadow == null) {
                    shadow = new ArgbColor();
                }
                shadow.offsetY = parseInt(attr.getValue());
            } else if (attr.getAttrId() == 15) {
                if (border == null) {
                    border = new ColorStyle();
                }
                border.width = parseInt(attr.getValue());
            } else if (attr.getAttrId() == 14) {
                if (border == null) {
                    border = new ColorStyle();
                }
                border.color = parseDimen(attr.getValue());
            }
        }
    }

    @Override
    protected void copyTo(XElement item) {
        super.copyTo(item);
        XScreenImageElement l = (XScreenImageElement) item;
        l.sourceType2 = sourceType2;
        l.sourcePath = sourcePath;
        if (3 == l.sourceType2) {
            if (l.sourcePath != null) {
                File source = new File(l.sourcePath);
                if (source.exists()) {
                    String clone = l.sourcePath + "_copy";
                    if (FileUtils.copyFile(source, new File(clone))) {
                        l.sourcePath = clone;
                    }
                }
            }
        }

        // The target gets its own new shadow object, while the border values are written into the
        // border object the target already has.
        if (shadow != null) {
            l.shadow = new ArgbColor();
            l.shadow.radius = shadow.radius;
            l.shadow.offsetX = shadow.offsetX;
            l.shadow.offsetY = shadow.offsetY;
            l.shadow.color = shadow.color;
        }

        if (border != null) {
            l.border.width = border.width;
            l.border.color = border.color;
        }
    }

    @Override
    protected int toAlignment(int id) {
        switch (id) {
            case 11:
                return 1;
            default:
                return super.toAlignment(id);
        }
    }

    @Override
    protected String textFor(int align) {
        switch (align) {
            case 12:
                return "xscreen_imageelement_default";
            default:
                return super.textFor(align);
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void collectChanges(List<XAttribute> parent, List<XAttribute> add,
                               List<XAttribute> remove) {
        super.collectChanges(parent, add, remove);

        addIntChange(sourceType2, toAlignment(11),
                11, parent, add, remove);
        addStringChange(sourcePath, textFor(12),
                12, parent, add, remove);

        addIntChange(shadow.radius, 0, 4, parent, add,
                remove);
        addDimenChange(shadow.color, -16777216,
                7, parent, add, remove);
        addIntChange(shadow.offsetX, 0, 5, parent, add,
                remove);
        addIntChange(shadow.offsetY, 0, 6, parent, add,
                remove);

        addIntChange(border.width, 0, 15,
                parent, add, remove);
        addDimenChange(border.color, -16777216,
                14, parent, add, remove);
    }

    @Override
    public GLView createView(final Context context) {
        final GLShapeImageView layout = new GLShapeImageView(context);

        ShapeImageView imageView = new SquareImageView(context);
        applyToView(context, imageView);

        layout.setView(imageView, null);
        return layout;
    }

    /**
     * Fills a new view. A file source first shows the default resource image, with current set to
     * false, and the real file is then loaded by loadImageAsync. Other sources are loaded at once.
     * Shadow and stroke are applied only when their radius or width is above 0.
     */
    protected void applyToView(final Context context, ShapeImageView imageView) {
        ImageHolder holder;
        boolean current;
        if (3 == sourceType2) {
            // show the default drawable until the file image is loaded
            String sourcePath = textFor(12);
            if (sourcePath != null) {
                int id = context.getResources().getIdentifier(sourcePath, "drawable", context.getPackageName());
                try {
                    Drawable drawable = context.getResources().getDrawable(id);
                    holder = new ImageHolder(drawable, id);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    holder = null;
                }
            } else {
                holder = null;
            }
            current = false;
        } else {
            holder = loadDrawable(context);
            current = true;
        }
        imageView.applyImage(holder, current);
        if (shadow != null && shadow.radius > 0) {
            imageView.setShadow(shadow.radius, shadow.offsetX, shadow.offsetY, shadow.color);
        }
        if (border != null && border.width > 0) {
            imageView.setStroke(border.color, border.width);
        }
        loadImageAsync(context);
    }

    /**
     * Does nothing unless the source is a file. A failed decode leaves the placeholder in place
     * because a null holder is never posted.
     */
    public void loadImageAsync(final Context context) {
        if (3 == sourceType2) {
            // decode the file in the background, then set it on the UI thread
            TaskRunner.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final ImageHolder holder = loadDrawable(context);
                    if (holder != null) {
                        TaskRunner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateViewImage(holder);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Resolves the current source into an ImageHolder, or returns null for kind 0, a file that
     * cannot be decoded, or a resource name that is not found. Decode errors, including
     * OutOfMemoryError, are caught and only printed. For resources, getIdentifier returns 0 for an
     * unknown name and getDrawable(0) then throws the NotFoundException caught below.
     */
    public ImageHolder loadDrawable(Context context) {
        ImageHolder holder = null;
        if (sourceType2 != 0) {
            if (3 == sourceType2) {
                try {
                    Bitmap bmp = BitmapFactory.decodeFile(sourcePath);
                    if (bmp != null) {
                        Drawable drawable = new BitmapDrawable(context.getResources(), bmp);
                        holder = new ImageHolder(drawable, sourcePath);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int id = context.getResources().getIdentifier(sourcePath, "drawable", context.getPackageName());
                try {
                    Drawable drawable = context.getResources().getDrawable(id);
                    holder = new ImageHolder(drawable, id);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return holder;
    }

    /**
     * Sets a file as the image and records an undoable step whose parameter types match this
     * method, with the old and new paths. The recording is ended only if beginRecording reported
     * success. A null path clears the image. A path equal to the default resource name is routed
     * to applyImage as a resource instead.
     */
    public void setImage(Context context, String filePath) {
        Class<?>[] paramTypes = new Class<?>[]{Context.class, String.class};
        Object[] oldparams = new Object[]{context, sourcePath};
        Object[] newparams = new Object[]{context, filePath};

        boolean success = OperationHistory.getInstance().beginRecording();
        if (success) {
            OperationHistory.getInstance().addOperate(this, paramTypes, oldparams,
                    newparams);
        }

        String noneImage = textFor(12);
        if (filePath == null || noneImage == null || !filePath.equals(noneImage)) {

            if (filePath == null) {
                sourceType2 = 0;
                sourcePath = null;
            } else {
                sourceType2 = 3;
                sourcePath = filePath;
            }
            ImageHolder holder = loadDrawable(context);

            // For type 1, the element is resized to the image's intrinsic size capped to the 60%
            // box. keepAspect is turned off only around applySize and then restored.
            if (getType() == 1 && holder != null) {
                boolean temp = keepAspect;
                keepAspect = false;
                int w = holder.drawable.getIntrinsicWidth();
                int h = holder.drawable.getIntrinsicHeight();

                // fit the image into 60% of the screen, keeping its aspect ratio
                int mw = (int) (DensityUtils.screenWidth * 0.6f);
                int mh = (int) (DensityUtils.screenHeight * 0.6f);
                if (w > mw) {
                    if (h > mh) {
                        // When both sides are too large, comparing cross products picks the
                        // tighter limit without division. Example on a 1080x1920 screen, where the
                        // box is 648x1152: a 2000x3000 image gives 2000*1152 > 3000*648, so it is
                        // width-bound and becomes 648x972.
                        if (w * mh > h * mw) {
                            h = (h * mw) / w;
                            w = mw;
                        } else {
                            w = (w * mh) / h;
                            h = mh;
                        }
                    } else {
                        // Only the width is too large. Example: 1296x1000 in a 648x1152 box gives
                        // h = 1000*648/1296 = 500 and w = 648.
                        h = (h * mw) / w;
                        w = mw;
                    }
                } else {
                    if (h > mh) {
                        w = (w * mh) / h;
                        h = mh;
                    }
                }

                applySize(w, h);
                keepAspect = temp;
            }

            updateViewImage(holder);

            if (success) {
                OperationHistory.getInstance().endRecording();
            }
            // During undo/redo replay the parent is told about the change, since no user gesture
            // triggered it.
            if (OperationHistory.getInstance().isReplaying()) {
                notifyParent();
            }
        } else {
            applyImage(context, null, filePath);

            if (success) {
                OperationHistory.getInstance().endRecording();
            }
        }
    }

    /**
     * Sets a drawable resource by name as the source, with kind 1, or clears it when the name is
     * null. Type 1 elements then take the drawable's intrinsic size unscaled. This records no
     * history; setImage records it for the default-image case.
     */
    public void applyImage(Context context, String background, String filePath) {

        if (filePath == null) {
            sourceType2 = 0;
            sourcePath = null;
        } else {
            sourceType2 = 1;
            sourcePath = filePath;
        }
        ImageHolder holder = loadDrawable(context);

        if (getType() == 1 && holder != null) {
            boolean temp = keepAspect;
            keepAspect = false;
            int w = holder.drawable.getIntrinsicWidth();
            int h = holder.drawable.getIntrinsicHeight();

            applySize(w, h);
            keepAspect = temp;
        }
        updateViewImage(holder);
    }

    /**
     * Pushes a holder into the live view. It does nothing when no view has been created yet, so it
     * is safe to call before createView.
     */
    private void updateViewImage(ImageHolder holder) {
        GLViewWrapper layout = (GLViewWrapper) getView2();
        if (layout != null) {
            ShapeImageView imageView = (ShapeImageView) layout.getView();
            if (imageView != null) {
                imageView.setImage(holder);
            }
        }
    }

    /**
     * Shadow color saved by startEditShadowColor, logged as the old value when the edit ends.
     */
    private int savedShadowColor;

    public void startEditShadowColor() {
        if (shadow == null) {
            shadow = new ArgbColor();
        }
        savedShadowColor = shadow.color;
        OperationHistory.getInstance().beginRecording();
    }

    public void endEditShadowColor() {
        editShadowColor(shadow.color);
        OperationHistory.getInstance().endRecording();
    }

    /**
     * Outside replay, this logs the saved value and the current field as an operation, and the
     * argument is not read. During replay it applies the given color and notifies the parent.
     */
    public void editShadowColor(int color) {
        if (OperationHistory.getInstance().isReplaying()) {
            setShadowColor(color);
            notifyParent();
        } else {
            Class<?>[] paramTypes = new Class<?>[]{int.class};
            Integer[] oldparams = new Integer[]{savedShadowColor};
            Integer[] newparams = new Integer[]{shadow.color};

            OperationHistory.getInstance().addOperate(this, paramTypes, oldparams,
                    newparams);
        }
    }

    /**
     * Applies the color to the element and the view, and also stores it under id 7 in StyleCache.
     */
    public void setShadowColor(int color) {
        StyleCache.getInstance()
                .setValue(7, color, false);

        if (shadow == null) {
            shadow = new ArgbColor();
        }
        shadow.color = color;
        refreshShadow();
    }

    private int savedShadowRadius;

    public void startEditShadowRadius() {
        if (shadow == null) {
            shadow = new ArgbColor();
        }
        savedShadowRadius = shadow.radius;
        OperationHistory.getInstance().beginRecording();
    }

    public void endEditShadowRadius() {
        // Outside replay, editShadowRadius takes the new value from shadow.radius, so the -1
        // passed here is not used on that path.
        editShadowRadius(-1);
        OperationHistory.getInstance().endRecording();
    }

    public void editShadowRadius(int radius) {
        if (OperationHistory.getInstance().isReplaying()) {
            setShadowRadius(radius);
            notifyParent();
        } else {
            Class<?>[] paramTypes = new Class<?>[]{int.class};
            Integer[] oldparams = new Integer[]{savedShadowRadius};
            Integer[] newparams = new Integer[]{shadow.radius};

            OperationHistory.getInstance().addOperate(this, paramTypes, oldparams, newparams);
        }
    }

    public void setShadowRadius(int radius) {
        StyleCache.getInstance()
                .setValue(4, radius, false);

        if (shadow == null) {
            shadow = new ArgbColor();
        }
        shadow.radius = radius;
        refreshShadow();
    }

    /**
     * Records one undoable step for both offsets together, with types matching this method, stores
     * them under ids 5 and 6 in StyleCache, and refreshes the view. It reads shadow.offsetX before
     * the null check further down, so shadow must already be set.
     */
    public void setShadowOffset(int offsetX, int offsetY) {
        Class<?>[] paramTypes = new Class<?>[]{int.class, int.class};
        Integer[] oldparams = new Integer[]{shadow.offsetX, shadow.offsetY};
        Integer[] newparams = new Integer[]{offsetX, offsetY};

        boolean succ = OperationHistory.getInstance().beginRecording();
        if (succ) {
            OperationHistory.getInstance().addOperate(this, paramTypes, oldparams,
                    newparams);
        }
        StyleCache.getInstance()
                .setValue(5, offsetX, false);
        StyleCache.getInstance()
                .setValue(6, offsetY, false);

        if (shadow == null) {
            shadow = new ArgbColor();
        }
        shadow.offsetX = offsetX;
        shadow.offsetY = offsetY;
        refreshShadow();
        if (succ) {
            OperationHistory.getInstance().endRecording();
        }

        if (OperationHistory.getInstance().isReplaying()) {
            notifyParent();
        }
    }

    /**
     * Clears the view's shadow when radius is 0 or less, otherwise reapplies all shadow values,
     * then requests layout.
     */
    private void refreshShadow() {
        GLViewWrapper layout = (GLViewWrapper) getView2();
        if (layout != null) {
            ShapeImageView imageView = (ShapeImageView) layout.getView();
            if (shadow.radius <= 0) {
                imageView.clearShadow();
            } else {
                imageView.setShadow(shadow.radius, shadow.offsetX, shadow.offsetY, shadow.color);
            }
            layout.requestLayout();
        }
    }

    /**
     * Replaces only the border's alpha through setBorderColor. Example: color 0x80FF0000 with
     * alpha 255 becomes 0xFFFF0000. Only the low 8 bits of alpha survive the shift by 24.
     */
    public void setBorderAlpha(int alpha) {
        if (border == null) {
            border = new ColorStyle();
        }
        // keep the RGB part and replace the alpha byte
        int color = border.color & border.color << 8 >>> 8;
        color = color | alpha << 24;
        setBorderColor(color);
        refreshBorder();
    }

    private int savedBorderColor;

    public void startEditBorderColor() {
        if (border == null) {
            border = new ColorStyle();
        }
        savedBorderColor = border.color;
        OperationHistory.getInstance().beginRecording();
    }

    public void endEditBorderColor() {
        editBorderColor(border.color);
        OperationHistory.getInstance().endRecording();
    }

    /**
     * Same recording and replay split as editShadowColor, using savedBorderColor and border.color.
     */
    public void editBorderColor(int color) {
        if (OperationHistory.getInstance().isReplaying()) {
            setBorderColor(color);
            notifyParent();
        } else {
            Class<?>[] paramTypes = new Class<?>[]{int.class};
            Integer[] oldparams = new Integer[]{savedBorderColor};
            Integer[] newparams = new Integer[]{border.color};

            OperationHistory.getInstance().addOperate(this, paramTypes, oldparams,
                    newparams);
        }
    }

    /**
     * StyleCache is updated under id 14 only for types 1 to 4; the element and view are updated in
     * every case.
     */
    public void setBorderColor(int color) {
        switch (getType()) {
            case 1:
            case 2:
            case 3:
            case 4: {
                StyleCache.getInstance().setValue(14, color, false);
            }
            break;
        }

        if (border == null) {
            border = new ColorStyle();
        }
        border.color = color;
        refreshBorder();
    }

    private int savedBorderWidth;

    public void startEditBorderWidth() {
        if (border == null) {
            border = new ColorStyle();
        }
        savedBorderWidth = border.width;
        OperationHistory.getInstance().beginRecording();
    }

    public void endEditBorderWidth() {
        editBorderWidth(border.width);
        OperationHistory.getInstance().endRecording();
    }

    /**
     * Same recording and replay split as the other edit methods, using savedBorderWidth and
     * border.width.
     */
    public void editBorderWidth(int width) {
        if (OperationHistory.getInstance().isReplaying()) {
            setBorderWidth(width);
            notifyParent();
        } else {
            Class<?>[] paramTypes = new Class<?>[]{int.class};
            Integer[] oldparams = new Integer[]{savedBorderWidth};
            Integer[] newparams = new Integer[]{border.width};

            OperationHistory.getInstance().addOperate(this, paramTypes, oldparams,
                    newparams);
        }
    }

    /**
     * StyleCache gets the width under id 15 only for types 1 to 4.
     */
    public void setBorderWidth(int width) {
        switch (getType()) {
            case 1:
            case 2:
            case 3:
            case 4: {
                StyleCache.getInstance().setValue(15, width,
                        false);
            }
            break;
        }

        if (border == null) {
            border = new ColorStyle();
        }
        border.width = width;
        refreshBorder();
    }

    /**
     * Clears the stroke when width is 0 or less, otherwise redraws it with the current color, then
     * requests layout.
     */
    private void refreshBorder() {
        GLViewWrapper layout = (GLViewWrapper) getView2();
        if (layout != null) {
            ShapeImageView imageView = (ShapeImageView) layout.getView();
            if (border.width <= 0) {
                imageView.clearStroke();
            } else {
                imageView.setStroke(border.color, border.width);
            }
            layout.requestLayout();
        }
    }

    @Override
    public void syncResources() {
        super.syncResources();

        int size = tempFiles.size();
        boolean sync = false;
        for (int i = 0; i < size; i++) {
            String path = tempFiles.get(i);
            if (path != null) {
                if (sourcePath != null && path.equals(sourcePath)) {
                    sync = true;
                } else {
                    File source = new File(path);
                    if (source.exists()) {
                        source.delete();
                    }
                    sync = true;
                }
            }
        }
        tempFiles.clear();

        // The stored attributes still describe the previous image, so a file image from before the
        // edit is deleted here unless it is still the current source.
        if (sync) {
            int temp = 0;
            String source = null;
            List<XAttribute> attrs = ((ElementInfo) this.attrs.getItemInfo()).getElements();
            for (int i = 0; i < attrs.size(); i++) {
                XAttribute attr = attrs.get(i);
                if (attr.getAttrId() == 11) {
                    temp = parseInt(attr.getValue());
                } else if (attr.getAttrId() == 12) {
                    source = nullIfNullWord(attr.getValue());
                }
            }
            switch (temp) {
                case 3: {
                    if (source != null && !source.equals(sourcePath)) {
                        File file = new File(source);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Deletes the file named by the stored attributes when their kind is 3, then every pending
     * temp file, and empties the list.
     */
    @Override
    public void clearListener() {
        super.clearListener();
        int temp = 0;
        String source = null;
        List<XAttribute> attrs = ((ElementInfo) this.attrs.getItemInfo()).getElements();
        for (int i = 0; i < attrs.size(); i++) {
            XAttribute attr = attrs.get(i);
            if (attr.getAttrId() == 11) {
                temp = parseInt(attr.getValue());
            } else if (attr.getAttrId() == 12) {
                source = nullIfNullWord(attr.getValue());
            }
        }
        switch (temp) {
            case 3: {
                if (source != null) {
                    File file = new File(source);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            default:
                break;
        }

        int size = tempFiles.size();
        for (int i = 0; i < size; i++) {
            String path = tempFiles.get(i);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        tempFiles.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        int size = tempFiles.size();
        for (int i = 0; i < size; i++) {
            String path = tempFiles.get(i);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        tempFiles.clear();
    }

    @Override
    public void initTransition() {
        GLViewWrapper layout = (GLViewWrapper) getView2();
        if (layout != null) {
            ShapeImageView imageView = (ShapeImageView) layout.getView();
            if (imageView != null) {
                imageView.setOverlayColor(animationColor);
            }
        }
    }

    @Override
    public void clearSelectedState() {
        GLViewWrapper layout = (GLViewWrapper) getView2();
        if (layout != null) {
            ShapeImageView imageView = (ShapeImageView) layout.getView();
            if (imageView != null) {
                imageView.clearOverlay();
            }
        }
    }
}
