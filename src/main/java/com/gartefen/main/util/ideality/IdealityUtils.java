/*
 * Static bitmap helpers, with no instance state. The shape helpers (wide, square and round) crop
 * through scaleCenterCrop. joinLayers and joinBitmaps stack images onto one canvas. Other helpers
 * read sizes or pixels from content URIs or URLs, and images are saved as PNGs in a folder under
 * external storage. The save path goes from a name to a File: newImageFile picks an unused name,
 * while getImageFile reuses the fixed one. saveImage(File, Bitmap) then checks permissions, writes
 * the PNG and returns a file Uri, or null on failure. saveTextImage chains text rendering,
 * joinLayers and the timestamp save.
 */
package com.gartefen.main.util.ideality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.PermissionHelper;
import com.gartefen.main.util.helper.ViewHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import lombok.SneakyThrows;
import xyz.truenight.utils.log.Log;

public class IdealityUtils {

    private static final String TAG = Ideality.class.getSimpleName();
    private static final String IMAGE_SUFFIX = ".png";
    /**
     * Built when the class first loads, from the App singleton's package name, so
     * App.getInstance() must already return an instance by then; the path is relative to the
     * external storage root.
     */
    public static final String PHOTO_PATH = "Android/data/"
            + App.getInstance().getPackageName() + "/ToBox Images";

    public static void animate(ImageView into, Bitmap target) {
        // Uses a 200 ms fade.
        animate(into, target, 200);
    }

    /**
     * anim bitmap
     */
    public static void animate(ImageView into, Bitmap target, int transitionDuration) {
        // Layer 0 is transparent, so the bitmap fades in from nothing; setting the drawable
        // replaces the old image at once rather than cross-fading from it.
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT),
                new BitmapDrawable(into.getResources(), target)
        });
        into.setImageDrawable(td);
        td.startTransition(transitionDuration);
    }

    public static int dpToPx(Context context, float dp) {
        // Density is pixels per dp, e.g. density 2.0 turns 16 dp into 32 px; Math.round rounds to
        // the nearest whole pixel instead of truncating.
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * Produces a 2:1 (width:height) bitmap, returning the same instance when the source is already
     * 2:1 and outWidth fits. outWidth sets the output size only in the last branch; the first two
     * crop at the source's own resolution. Example: 1000x800 with outWidth 600 takes the first
     * branch and becomes 1000x500; 1000x300 with outWidth 500 takes the second and becomes
     * 600x300. Integer division applies, so a 1001-wide source counts as 2:1 at height 500.
     */
    public static Bitmap wide(Bitmap source, int outWidth) {
        if (source.getHeight() != source.getWidth() / 2 ||
                outWidth > source.getWidth()) {
            if (source.getHeight() > source.getWidth() / 2 &&
                    outWidth <= source.getWidth()) {
                source = scaleCenterCrop(source,
                        source.getWidth() / 2,
                        source.getWidth());
            } else if (source.getHeight() < source.getWidth() / 2 &&
                    outWidth <= source.getHeight() * 2) {
                source = scaleCenterCrop(source,
                        source.getHeight(),
                        source.getHeight() * 2);
            } else {
                // Reached when outWidth exceeds what the source can give without upscaling, e.g.
                // 400x200 with outWidth 800 becomes 800x400.
                source = scaleCenterCrop(source,
                        outWidth / 2,
                        outWidth);
            }
        }
        return source;
    }

    public static Bitmap square(Bitmap source) {
        // Null passes through as null; a square source is returned as the same instance, not a
        // copy.
        if (source == null) {
            source = null;
        } else {
            if (source.getWidth() != source.getHeight()) {
                // The shorter side becomes the square's side, e.g. 300x200 becomes 200x200 with
                // the center kept.
                int height = source.getHeight() < source.getWidth() ? source.getHeight() : source.getWidth();
                source = scaleCenterCrop(source, height, height);
            }
        }
        return source;
    }

    public static Bitmap circle(Bitmap source) {
        return round(source, 1);
    }

    /**
     * Crops to a centered square and masks it to a rounded rectangle; percent 1 makes the corner
     * radius half the side, which gives a circle.
     */
    public static Bitmap round(Bitmap source, @FloatRange(from = 0, to = 1) float percent) {
        Bitmap output;
        if (source == null) {
            output = null;
        } else {
            if (source.getWidth() != source.getHeight()) {
                int height = source.getHeight() < source.getWidth() ? source.getHeight() : source.getWidth();
                source = scaleCenterCrop(source, height, height);
            }

            output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // Only the mask's opaque alpha matters; the gray itself never shows, because SRC_IN
            // keeps the source's colors.
            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
            final RectF rectF = new RectF(rect);
            // getWidth() / 2 is integer division before the float multiply, e.g. width 101 and
            // percent 0.5 give radius 25.0.
            final float roundPx = source.getWidth() / 2 * percent;

            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent, so pixels outside the rounded mask stay
            // clear.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);

            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN draws source pixels only where the mask already has alpha, so the corners
            // outside the rounded rectangle stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, rect, rect, paint);
        }
        return output;
    }

    /**
     * scale and center crop
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap.Config config = source.getConfig();
        // A source with no reported config would otherwise have no format to copy, so the output
        // falls back to ARGB_8888.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, config);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
        return dest;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, Point size, boolean filter) {
        // filter true asks for bilinear filtering, which smooths the result at some cost.
        return Bitmap.createScaledBitmap(bitmap, size.x, size.y, filter);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, Point size) {
        return scaleBitmap(bitmap, size, true);
    }

    /**
     * Layers are drawn in argument order, later ones on top. The canvas is as wide as the widest
     * layer and as tall as the tallest, each taken separately. Objects that are neither Drawable
     * nor Bitmap add no size and are skipped when drawing.
     */
    public static Bitmap joinLayers(Object... layers) {
        Point canvasSize = new Point(0, 0);

        for (Object layer : layers) {
            int x = 0;
            int y = 0;
            if (layer instanceof Drawable) {
                Drawable drawable = ((Drawable) layer);
                // A drawable without an intrinsic size reports -1 here, such as a ColorDrawable,
                // so it never grows the canvas.
                x = drawable.getIntrinsicWidth();
                y = drawable.getIntrinsicHeight();
            } else if (layer instanceof Bitmap) {
                Bitmap bitmap = ((Bitmap) layer);
                x = bitmap.getWidth();
                y = bitmap.getHeight();
            }

            if (canvasSize.x < x || canvasSize.y < y) {
                x = Math.max(canvasSize.x, x);
                y = Math.max(canvasSize.y, y);
                canvasSize = new Point(x, y);
            }
        }

        // createBitmap rejects a zero width or height, so at least one layer must have a positive
        // size.
        Bitmap resultBitmap = Bitmap.createBitmap(canvasSize.x, canvasSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();

        for (Object layer : layers) {
            if (layer instanceof Drawable) {
                Drawable drawable = (Drawable) layer;

                // Drawables are stretched over the whole canvas, while bitmaps keep their size and
                // are centered.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } else if (layer instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) layer;
                // The subtraction and halving are int arithmetic before the float assignment, so
                // an odd gap truncates: canvas 101 and bitmap 50 give an offset of 25.
                float centerX = (canvasSize.x - bitmap.getWidth()) / 2;
                float centerY = (canvasSize.y - bitmap.getHeight()) / 2;

                canvas.drawBitmap(bitmap, centerX, centerY, paint);
            }
        }
        return resultBitmap;
    }

    /**
     * Same sizing and centering as joinLayers, limited to bitmaps; every element is dereferenced,
     * so none may be null.
     */
    public static Bitmap joinBitmaps(Bitmap... bitmaps) {
        Point canvasSize = new Point(0, 0);

        for (Bitmap bitmap : bitmaps) {
            int x = bitmap.getWidth();
            int y = bitmap.getHeight();

            if (canvasSize.x < x || canvasSize.y < y) {
                x = Math.max(canvasSize.x, x);
                y = Math.max(canvasSize.y, y);
                canvasSize = new Point(x, y);
            }
        }

        Bitmap resultBitmap = Bitmap.createBitmap(canvasSize.x, canvasSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();

        for (Bitmap bitmap : bitmaps) {
            float centerX = (canvasSize.x - bitmap.getWidth()) / 2;
            float centerY = (canvasSize.y - bitmap.getHeight()) / 2;

            canvas.drawBitmap(bitmap, centerX, centerY, paint);
        }
        return resultBitmap;
    }

    /**
     * Returns an image file for the timestamp that does not exist yet
     *
     * @return File
     */
    @NonNull
    public static File newImageFile(long timestamp) {
        // The folder is created on demand, but the file itself is not: the caller gets a path to
        // write to.
        final String fileName = FormatHelper.formatFileName(timestamp);

        final File photos = new File(
                Environment.getExternalStorageDirectory(),
                PHOTO_PATH);

        if (!photos.exists())
            photos.mkdirs();

        File file = new File(photos, fileName + IMAGE_SUFFIX);

        // Probes name(1).png, name(2).png and so on until a name is unused, e.g. with the base and
        // (1) taken, it returns name(2).png.
        for (int i = 1; file.exists(); i++) {
            file = new File(photos, fileName + "" +
                    "(" + i + ")" + IMAGE_SUFFIX);
        }
        return file;
    }

    @NonNull
    public static File getImageFile(long timestamp) {
        final String fileName = FormatHelper.formatFileName(timestamp);

        final File photos = new File(
                Environment.getExternalStorageDirectory(),
                PHOTO_PATH);

        if (!photos.exists())
            photos.mkdirs();

        return new File(photos, fileName + IMAGE_SUFFIX);
    }


    @NonNull
    public static File newImageFile(String name) {
        final File photos = new File(
                Environment.getExternalStorageDirectory(),
                PHOTO_PATH);

        if (!photos.exists())
            photos.mkdirs();

        File file = new File(photos, name + IMAGE_SUFFIX);

        for (int i = 1; file.exists(); i++) {
            file = new File(photos, name + "" +
                    "(" + i + ")" + IMAGE_SUFFIX);
        }
        return file;
    }

    /**
     * Same fixed-name lookup as getImageFile(long), keyed by the given name.
     */
    public static File getImageFile(String name) {
        final File photos = new File(
                Environment.getExternalStorageDirectory(),
                PHOTO_PATH);

        if (!photos.exists())
            photos.mkdirs();

        return new File(photos, name + IMAGE_SUFFIX);
    }

    @Nullable
    public static Bitmap getBitmapFromUri(Uri uri) {
        Bitmap uriBitmap = null;
        try {
            uriBitmap = MediaStore.Images.Media
                    .getBitmap(App.getInstance().getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uriBitmap;
    }

    public static boolean isBitmapExist(Uri uri) {
        // False for a null Uri, and also when getBitmapSize reports 0x0, which it does when the
        // stream cannot be opened.
        return uri != null && !getBitmapSize(uri).equals(0, 0);
    }

    public static Point getBitmapSize(Uri uri) {
        Point point;

        try {
            // openInputStream reports a missing target as an IOException, which falls to the catch
            // and yields an empty Point.
            InputStream inputStream = App.getInstance().getContentResolver().
                    openInputStream(uri);

            point = getBitmapSize(inputStream);

            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            point = new Point();
        }

        return point;
    }

    public static Point getBitmapSize(InputStream imageStream) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is decoded, so no pixel memory is allocated; the dimensions come
        // back through options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);

        final Point point = new Point();
        point.x = options.outWidth;
        point.y = options.outHeight;
        return point;
    }

    /**
     * Blocking network I/O, which Android does not allow on the main thread. Returns null on any
     * IOException or when the data cannot be decoded; the stream is closed and the connection
     * disconnected either way.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            final URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(true);
            connection.connect();
            final InputStream input = connection.getInputStream();

            final BufferedInputStream bis = new BufferedInputStream(input);
            try {
                bitmap = BitmapFactory.decodeStream(bis);
            } finally {
                bis.close();
            }
        } catch (IOException e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap srcBitmap, int degree) {
        final Matrix matrix = new Matrix();
        // For angles that are not multiples of 90 the output grows to the rotated bounding box,
        // with transparent corners where the config has alpha.
        matrix.postRotate(degree);

        final Bitmap destBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);

        return destBitmap;
    }


    /**
     * Looks up a drawable by its generated field name in R.drawable via reflection, returning -1
     * when no such field exists or it cannot be read.
     */
    public static int getResId(String drawableName) {

        int id;
        try {
            Class<R.drawable> res = R.drawable.class;
            Field field = res.getField(drawableName);
            id = field.getInt(null);
        } catch (Exception e) {
            Log.e("CountryCodePicker", "Failure to get drawable id.", e);
            id = -1;
        }

        return id;
    }

    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Round-trips through PNG bytes, so the image is re-encoded before MediaStore inserts it
        // as a new gallery entry.
        inImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        final Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
        final String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), decoded, "profile_image", null);
        return Uri.parse(path);
    }

    public static Uri saveImage(long timestamp, Bitmap inImage) {
        // A timestamp save never overwrites, because newImageFile picks an unused name.
        final File file = newImageFile(timestamp);
        return saveImage(file, inImage);
    }

    public static Uri saveImage(String name, Bitmap inImage) {
        // A name-based save overwrites any existing file with that name.
        final File file = getImageFile(name);
        return saveImage(file, inImage);
    }

    public static Uri saveImage(String name, Uri inImage) {
        // If the Uri cannot be read, the null bitmap fails inside saveImage's try block, so the
        // file is deleted and null is returned.
        return saveImage(name, IdealityUtils.getBitmapFromUri(inImage));
    }

    public static Uri getUri(String name) {
        final File file = getImageFile(name);
        // Null when nothing has been saved under this name yet.
        return (file.exists()) ? Uri.fromFile(file) : null;
    }

    public static Uri getUri(Long timestamp) {
        // A null timestamp short-circuits to null before any file lookup.
        if (timestamp!=null) {
            File file = getImageFile(timestamp);
            return file.exists() ? Uri.fromFile(file) : null;
        } else{
            return null;
        }
    }

    @SneakyThrows
    public static Uri saveImage(File file, Bitmap inImage) {
        PermissionHelper.ensureMemoryPermissions(App.getTopActivity());

        FileOutputStream out = null;
        boolean saved = false;

        try {
            out = new FileOutputStream(file);
            saved = inImage.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // On any failure the target is removed, since FileOutputStream has already created or
        // truncated it.
        if (!saved) {
            file.delete();
            return null;
        }
        return Uri.fromFile(file);
    }

    public static Uri saveTextImage(String text) {
        final LayoutInflater inflater = (LayoutInflater)App.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The text is rendered through a view inflated from a layout resource, then captured as a
        // bitmap.
        final TextView v = (TextView)inflater.inflate(R.layout.text_view, null);
        v.setText(text);
        final int padding = ViewHelper.dpToPx(16);
        v.setPadding(padding, 0, padding, 0);
        v.setTextColor(ViewHelper.getColor(R.color.text_color));
        ViewHelper.fixViewSize(v);

        Bitmap viewBitmap = ViewHelper.getViewBitmap(v);
        // The square side is the longer dimension, so the text fits and is centered inside.
        final int size = Math.max(viewBitmap.getWidth(), viewBitmap.getHeight());

        final Bitmap backgroundBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // The empty backgroundBitmap only sets the canvas to size x size. The white ColorDrawable,
        // stretched to that canvas, fills it, and the text bitmap is centered on top.
        Bitmap bitmap = IdealityUtils.joinLayers(backgroundBitmap,
                new ColorDrawable(ViewHelper.getColor(R.color.white)),
                viewBitmap);
        Uri imageURI = saveImage(System.currentTimeMillis(), bitmap);
        return imageURI;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleFactor) {
        // The cast truncates, e.g. width 99 at 0.5 gives 49; the result must stay at least 1
        // pixel, or createScaledBitmap rejects it.
        final int width = (int) (bitmap.getWidth() * scaleFactor);
        final int height = (int) (bitmap.getHeight() * scaleFactor);
        return scaleBitmap(bitmap, new Point(width, height), true);
    }

    public static Drawable scale(@DrawableRes int drawableResId, float scaleFactor) {
        final Drawable drawable = ViewHelper.getDrawable(drawableResId);
        final Bitmap bitmap = ViewHelper.getBitmap(drawable);
        // Wrapping with the app's resources gives the BitmapDrawable the screen density, so it
        // reports a size in line with other drawables.
        final Drawable d = new BitmapDrawable(App.getInstance().getResources(),
                scaleBitmap(bitmap, scaleFactor));
        return d;
    }
}
