/*
 * Decodes an image file into a Bitmap, shrinks it, and turns it upright using its EXIF orientation
 * tag; it also looks up a file path for a media content Uri. decodeBitmap is the entry point and
 * calls loadBitmap with growing sample sizes. Each loadBitmap call decodes the file, shrinks it in
 * scaleBitmap, reads the tag in getExifRotation and rotates in rotateBitmap. Failures, including
 * running out of memory, end as a null result instead of an exception.
 */
package constant.milk.periodapp.memo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class BitmapLoader2 {

    /**
     * Tries imagePath first as a name under the app's private files directory, then as a path on
     * its own. The EXIF tag is read from whichever file decoded. Any exception or
     * OutOfMemoryError, such as one thrown by createScaledBitmap, gives null.
     */
    private static Bitmap loadBitmap(Context context, String imagePath, boolean autoSize, int sample) {
        try {
            File imageFile = new File(context.getFilesDir(), imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap originalBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

            // 절대 경로로 다시 시도
            if (originalBitmap == null) {
                imageFile = new File(imagePath);
                originalBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            }

            if (originalBitmap == null) {
                return null;
            }

            Bitmap scaledBitmap = scaleBitmap(context, originalBitmap, autoSize);
            Bitmap rotatedBitmap = rotateBitmap(scaledBitmap, getExifRotation(imageFile.getAbsolutePath(), scaledBitmap.getWidth(), scaledBitmap.getHeight()));
            return rotatedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only the three plain rotation tags map to degrees. A missing tag, an unreadable file or any
     * other orientation value, such as a mirrored one, gives 0.
     */
    private static int getExifRotation(String imagePath, int bitmapWidth, int bitmapHeight) {
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
            exifInterface = null;
        }

        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation == -1) {
                return 0;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        }

        return 0;
    }

    /**
     * Reads the DATA column of the first row the content resolver returns for the Uri, and closes
     * the cursor before returning the path.
     */
    public static String getImagePath(Context context, Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }


    /**
     * Retries the same file with the sample size raised by 2 and then by 4, so a decode that fails
     * can succeed at a smaller size. With sampleLevel 1 the sizes tried are 1, 3 and 5. Null means
     * all three attempts failed.
     */
    public static Bitmap decodeBitmap(Context context, String imagePath, boolean autoSize, int sampleLevel) {
        try {
            Bitmap bitmap = loadBitmap(context, imagePath, autoSize, sampleLevel);
            if (bitmap == null) {
                bitmap = loadBitmap(context, imagePath, autoSize, sampleLevel + 2);
            }

            if (bitmap == null) {
                bitmap = loadBitmap(context, imagePath, autoSize, sampleLevel + 4);
            }

            if (bitmap == null) {
                return null;
            }

            return bitmap;
        } catch (Exception e) {

            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return null;
    }

    private static Bitmap scaleBitmap(Context context, Bitmap originalBitmap, boolean autoSize) {
        Bitmap adjustedBitmap;
        if (autoSize) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // This divides ints, so the factor is a whole number. A 3000 px wide image on a 1080
            // px screen gives 2, so the image is halved to 1500 px. Factors snap down to 8, 6, 4,
            // 2 or 1.
            float scaleFactor = originalBitmap.getWidth() / screenWidth;
            int sampleSize = 1;

            if (scaleFactor >= 8) {
                sampleSize = 8;
            } else if (scaleFactor >= 6) {
                sampleSize = 6;
            } else if (scaleFactor >= 4) {
                sampleSize = 4;
            } else if (scaleFactor >= 2) {
                sampleSize = 2;
            } else {
                sampleSize = 1;
            }

            int adjustedWidth = originalBitmap.getWidth() / sampleSize;
            int adjustedHeight = originalBitmap.getHeight() / sampleSize;
            adjustedBitmap = Bitmap.createScaledBitmap(originalBitmap, adjustedWidth, adjustedHeight, true);
        } else {
            // Without autoSize each side is cut to a tenth, so 4000 x 3000 becomes 400 x 300. A
            // side under 10 px becomes 0 and createScaledBitmap throws, which loadBitmap turns
            // into null.
            int adjustedWidth = originalBitmap.getWidth() / 10;
            int adjustedHeight = originalBitmap.getHeight() / 10;

            adjustedBitmap = Bitmap.createScaledBitmap(originalBitmap, adjustedWidth, adjustedHeight, true);
        }
        return adjustedBitmap;
    }


    /**
     * A rotation of 0 returns the same bitmap. When a rotated copy is made, the source is
     * recycled, so callers must use only the returned bitmap. If memory runs out, the unrotated
     * source comes back.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (rotation == 0 || bitmap == null) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        try {
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != rotatedBitmap) {
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
