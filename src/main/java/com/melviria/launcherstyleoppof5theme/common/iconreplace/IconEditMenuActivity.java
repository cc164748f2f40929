/*
 * Lets the user edit one icon's image and label. The launching intent supplies the paths of the
 * default and current images, both names, a width and height passed on to IconReplaceActivity, a
 * file name and an image path; the current image and name are shown. Tapping the icon opens
 * IconReplaceActivity with request code 1, and its result replaces the shown image and possibly
 * the name. OK writes the edited or original bitmap to IconReplaceActivity.SOURCE_BITMAP_PATH and
 * returns that path, savedImagePath and the typed name. Cancel finishes without setting a result,
 * first rewriting the original image if an edit was made.
 */
package com.melviria.launcherstyleoppof5theme.common.iconreplace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;

public class IconEditMenuActivity extends Activity implements View.OnClickListener {
    private ImageView editIcon;
    private TextView actionValue;
    EditText renameInput;
    private TextView resetButton, cancelButton, okButton;

    /**
     * editedBitmap stays null until the picker returns a decodable image; OK and cancel both
     * branch on it.
     */
    private Bitmap defaultBitmap, imageBitmap, editedBitmap;

    private String defaultName, name;
    private String fileName;

    /**
     * Starts as the intent's image path and is replaced by the path the picker returns.
     */
    private String savedImagePath;

    private int width = 0;

    private int height = 0;

    private String imagePath;

    /**
     * Turns a tap on an EditText's right compound drawable into onDrawableClick. The drawable is
     * read once, at construction.
     */
    public abstract class DrawableClickListener implements View.OnTouchListener {

        private int touchSlop = 20;
        Drawable drawable;

        public DrawableClickListener(EditText edt) {
            Drawable[] drawables = edt.getCompoundDrawables();
            if (drawables != null && drawables.length == 4) {
                // Index 2 is the right drawable in the left, top, right, bottom order of
                // getCompoundDrawables.
                this.drawable = drawables[2];
            }
        }

        /*
         * fires onDrawableClick when a touch lands on the right compound drawable
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect bounds = drawable.getBounds();
                // The hit area runs in x from the width minus the drawable width and twice
                // touchSlop, adjusted by the paddings, to the right padding edge. In y it runs
                // from 0 to touchSlop below the bottom padding. With width 600, a 40-wide drawable
                // and no padding, x runs from 520 to 600.
                if (x >= (view.getRight() - view.getLeft() - bounds.width()
                        + view.getPaddingLeft() - view.getPaddingRight() - touchSlop * 2)
                        && x <= (view.getWidth() - view.getPaddingRight()) && y >= 0
                        && y <= (view.getHeight() - view.getPaddingBottom() + touchSlop)) {
                    return onDrawableClick(event);
                }
            }
            // Anything but a down on the drawable returns false, so the field handles it normally.
            return false;
        }

        public abstract boolean onDrawableClick(MotionEvent event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View panelView = inflater.inflate(R.layout.icon_edit_menu_layout, null);

        setContentView(panelView);
        bindViews();
        readIntent();
    }

    private void bindViews() {
        editIcon = (ImageView) findViewById(R.id.editicon);
        actionValue = (TextView) findViewById(R.id.action_value);
        renameInput = (EditText) findViewById(R.id.rename_value);
        resetButton = (TextView) findViewById(R.id.reset);
        cancelButton = (TextView) findViewById(R.id.cancel);
        okButton = (TextView) findViewById(R.id.ok);
    }

    private void readIntent() {
        Intent intent = getIntent();
        final String df = intent.getStringExtra("key_defaultimage_value");
        final String df2 = intent.getStringExtra("key_image_value");

        // decodeFile yields null for a missing or undecodable file, and the icon then keeps its
        // layout image.
        defaultBitmap = BitmapFactory.decodeFile(df);
        imageBitmap = BitmapFactory.decodeFile(df2);
        defaultName = intent.getStringExtra("key_defaultname_value");
        name = intent.getStringExtra("key_name_value");
        // Defaults of 720 and 1280 apply when the extras are absent; they are only forwarded to
        // the picker.
        width = intent.getIntExtra("key_width_value", 720);
        height = intent.getIntExtra("key_height_value", 1280);
        fileName = intent.getStringExtra("key_file_name");
        imagePath = intent.getStringExtra("key_image_path_value");
        savedImagePath = imagePath;
        if (imageBitmap != null) {
            editIcon.setImageBitmap(imageBitmap);
        }
        renameInput.setText(name);
        actionValue.setText(getString(R.string.icon_action) + defaultName);

        editIcon.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Tapping the field's right drawable clears the name and consumes the touch.
        renameInput.setOnTouchListener(new DrawableClickListener(renameInput) {
            @Override
            public boolean onDrawableClick(MotionEvent event) {
                renameInput.setText("");

                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            Intent mIntent;
            switch (view.getId()) {
            case R.id.editicon:
                mIntent = new Intent(this, IconReplaceActivity.class);
                mIntent.putExtra("key_width_value", width);
                mIntent.putExtra("key_height_value", height);
                mIntent.putExtra("key_defaultimage_value",
                        IconReplaceActivity.DEFAULT_BITMAP_PATH);
                mIntent.putExtra("key_defaultname_value", defaultName);
                mIntent.putExtra("key_image_value", IconReplaceActivity.SOURCE_BITMAP_PATH);
                mIntent.putExtra("key_name_value", name);
                mIntent.putExtra("key_file_name", fileName);
                // Passes the latest saved path, or imagePath when none is recorded.
                if (savedImagePath != null) {
                    mIntent.putExtra("key_image_path_value", savedImagePath);
                } else {
                    mIntent.putExtra("key_image_path_value", imagePath);
                }
                // Request code 1 is the one onActivityResult handles.
                startActivityForResult(mIntent, 1);
                break;

            case R.id.cancel:
                // Only after an edit is the original image written back to savedImagePath before
                // leaving.
                if (editedBitmap != null && imageBitmap != null) {
                    BitmapUtil.saveBitmap(savedImagePath, imageBitmap, Bitmap.CompressFormat.PNG, 100);
                }
                if (!isFinishing()) {
                    finish();
                }
                break;

            case R.id.ok:
                mIntent = new Intent();
                // Either way the chosen bitmap goes to the same shared path, which is what the
                // caller receives.
                if (editedBitmap != null) {
                    BitmapUtil.saveBitmap(IconReplaceActivity.SOURCE_BITMAP_PATH, editedBitmap, Bitmap.CompressFormat.PNG, 100);
                    mIntent.putExtra("key_drawable_value", IconReplaceActivity.SOURCE_BITMAP_PATH);
                } else {
                    BitmapUtil.saveBitmap(IconReplaceActivity.SOURCE_BITMAP_PATH, imageBitmap, Bitmap.CompressFormat.PNG, 100);
                    mIntent.putExtra("key_drawable_value", IconReplaceActivity.SOURCE_BITMAP_PATH);
                }

                mIntent.putExtra("key_image_path_value", savedImagePath);
                // The returned name is whatever the field holds, including typed edits and clears.
                mIntent.putExtra("key_name_value", renameInput.getText().toString());
                setResult(RESULT_OK, mIntent);
                if (!isFinishing()) {
                    finish();
                }
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless the picker returned data with RESULT_OK.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                savedImagePath = data.getStringExtra("key_image_path_value");
                // Replaced even when decoding fails; a null result makes OK fall back to
                // imageBitmap and makes cancel skip its rewrite.
                editedBitmap = BitmapFactory.decodeFile(data.getStringExtra("key_drawable_value"));
                final String newDefaultName = data.getStringExtra("key_defaultname_value");
                if (editedBitmap != null) {
                    editIcon.setImageBitmap(editedBitmap);
                }
                // The picker's default name, when given, overwrites both the stored name and the
                // field.
                if (newDefaultName != null) {
                    name = newDefaultName;
                    renameInput.setText(name);
                }
                break;

            default:
                break;
            }
        }
    }
}
