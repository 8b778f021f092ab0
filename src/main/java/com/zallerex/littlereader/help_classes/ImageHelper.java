/*
 * Decodes, scales and caches bitmaps for lesson icons and child profile images, and stores bitmaps
 * as PNG files in two cache directories. Lesson icons are decoded from drawables on first request
 * and kept in static fields, and getLessonImageByFirstChar maps a name's leading letter to one of
 * them. Child images named by one of four placeholder tokens come from drawables, and any other
 * name is read as a file under the child images directory. The sized decode helpers read the image
 * bounds first, pick a sample factor with calculateInSampleSize, then decode. copyToCache writes a
 * PNG under a random UUID name and returns its path, which readFromCache later decodes.
 */
package com.zallerex.littlereader.help_classes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereaderandroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class ImageHelper {

    /**
     * Selects the cache directory: clearCache treats All as both directories, while
     * getPathByCacheType maps All to null.
     */
    public enum ECacheType {
        All,
        Store,
        Presentation
    }

    /**
     * Each lesson icon starts null and is decoded the first time getLessonImageByType asks for it;
     * later calls return the same Bitmap instance.
     */
    private static Bitmap LessonIcon_WordFlash;
    private static Bitmap LessonIcon_Multisensory;
    private static Bitmap LessonIcon_PictureFlash;
    private static Bitmap LessonIcon_PatternPhonics;
    private static Bitmap LessonIcon_StoryTime;
    private static Bitmap LessonIcon_WordSplit;
    private static Bitmap LessonIcon_Game;
    /**
     * Bounds of the first default child icon, filled once by getMenuIconSize and used as the
     * target size for custom menu icons.
     */
    private static Rect MenuItemIconRect;

    /**
     * Placeholder names meaning a built-in child picture; index order matches the numbered default
     * drawables chosen in getChildImageMenuIcon and getChildImage.
     */
    public final static String[] DefaultChildImages = {"[Sys1]", "[Sys2]", "[Sys3]", "[Sys4]"};

    /**
     * Any type without a case below returns null, and a null type throws because switch unboxes
     * the enum.
     */
    public static Bitmap getLessonImageByType(Common.EIconType type) {
        Bitmap res = null;
        switch (type) {
            case GAME1:
                if (LessonIcon_Game == null)
                    LessonIcon_Game = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.lesson_game);
                res = LessonIcon_Game;
                break;
            case MULTISENSORY:
                if (LessonIcon_Multisensory == null)
                    LessonIcon_Multisensory = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.lesson_multisensory);
                res = LessonIcon_Multisensory;
                break;
            case PATTERN_PHONICS:
                if (LessonIcon_PatternPhonics == null)
                    LessonIcon_PatternPhonics = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.lesson_pattern_phonics);
                res = LessonIcon_PatternPhonics;
                break;
            case PICTURE_FLASH:
                if (LessonIcon_PictureFlash == null)
                    LessonIcon_PictureFlash = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.lesson_picture_flash);
                res = LessonIcon_PictureFlash;
                break;
            case STORY_TIME:
                if (LessonIcon_StoryTime == null)
                    LessonIcon_StoryTime = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.lesson_story);
                res = LessonIcon_StoryTime;
                break;
            case WORD_FLASH:
                if (LessonIcon_WordFlash == null)
                    LessonIcon_WordFlash = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.lesson_word_flash);
                res = LessonIcon_WordFlash;
                break;
            case WORD_SPLIT:
                if (LessonIcon_WordSplit == null)
                    LessonIcon_WordSplit = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.lesson_word_split);
                res = LessonIcon_WordSplit;
                break;
        }
        return res;
    }

    public static Bitmap decodeBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and returns no bitmap, so the real size
        // is known before any pixel memory is used.
        options.inJustDecodeBounds = true;                                                           //Height and width set
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Clearing the flag is required; otherwise the second decode would again return only
        // bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }


    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;                                                           //Height and width set
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Pair<Boolean, Bitmap> scaleImageToSmall(Bitmap img, int destHeight, int destWidth) {
        // Both sides must exceed the target, so a 1000x300 image with a 500x500 target is returned
        // unchanged with false.
        boolean isScaled = img != null && img.getWidth() > destWidth && img.getHeight() > destHeight;
        img = isScaled ? scaleImage(img, destHeight, destWidth) : img;
        return new Pair<>(isScaled, img);
    }

    public static Bitmap scaleImage(Bitmap img, int destHeight, int destWidth) {
        try{
            float ratioX = destWidth / (float) img.getWidth();
            float ratioY = destHeight / (float) img.getHeight();
            float scale;
            int h = 0;
            int w = 0;
            // Using the smaller ratio fits the whole image inside the box with its aspect kept:
            // 800x600 into 400x400 gives ratios 0.5 and 0.67, so the result is 400x300.
            if (ratioX < ratioY) {
                scale = ratioX;
                h = (int) (img.getHeight() * scale);
                w = (int) (img.getWidth() * scale);
            } else {
                scale = ratioY;
                h = (int) (img.getHeight() * scale);
                w = (int) (img.getWidth() * scale);
            }
            return Bitmap.createScaledBitmap(img, w, h, true);
        }
        catch (Exception e){
            // Any failure, such as a null image or a scaled side rounding to 0, which
            // createScaledBitmap rejects, hands back the input unchanged.
            return img;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;
        // Example: a 2000x1000 image with a 500x500 request gives height ratio 2 and width ratio
        // 4, so the factor is 2 and the decode is 1000x500. The result can round to 0 when only
        // one side is too large, and the decoder treats that like 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Taking the smaller ratio keeps the decoded image close to the request on the tighter
            // side; rounding can still drop it a little below, as 1000/400 rounds to 3.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeBitmapFromStream(InputStream imageFile, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With a zero or negative requested size nothing is read and null is returned.
            if (reqWidth > 0 && reqHeight > 0) {
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(imageFile, null, opts);
                // The second pass must start from the first byte, so the stream has to support
                // mark and reset; if it does not, the exception is caught and null is returned.
                imageFile.reset();

                // Calculate inSampleSize, then decode the full image
                opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(imageFile, null, opts);
            }
        } catch (Exception e2) {
            System.out.print("dfdsfds");
        }
        return bitmap;
    }

    public static Bitmap getLessonImageByFirstChar(String result) {
        Bitmap bitmap = null;
        // Strings shorter than two characters yield null without inspecting letters.
        if (result != null && result.length() >= 2) {
            // Only letters A to E map to icons; a zero character from getCheckedChar matches no
            // case and leaves null.
            switch (getCheckedChar(result)) {
                case 'A':
                    bitmap = getLessonImageByType(Common.EIconType.WORD_FLASH);
                    break;
                case 'B':
                    bitmap = getLessonImageByType(Common.EIconType.MULTISENSORY);
                    break;
                case 'C':
                    bitmap = getLessonImageByType(Common.EIconType.PICTURE_FLASH);
                    break;
                case 'D':
                    bitmap = getLessonImageByType(Common.EIconType.PATTERN_PHONICS);
                    break;
                case 'E':
                    bitmap = getLessonImageByType(Common.EIconType.STORY_TIME);
                    break;
            }
        }
        return bitmap;
    }

    /**
     * Accepts a name only if its first character is A to E and a dot appears later: "B12.png"
     * gives 'B', "B12" and "F.png" give the zero character.
     */
    private static char getCheckedChar(String result) {
        char chValid = '\0';
        boolean isFirstSymbol = true;
        for (char ch : result.toCharArray()) {
            if (isFirstSymbol) {
                switch (ch) {
                    case 'A':
                        chValid = ch;
                        isFirstSymbol = false;
                        break;
                    case 'B':
                        chValid = ch;
                        isFirstSymbol = false;
                        break;
                    case 'C':
                        chValid = ch;
                        isFirstSymbol = false;
                        break;
                    case 'D':
                        chValid = ch;
                        isFirstSymbol = false;
                        break;
                    case 'E':
                        chValid = ch;
                        isFirstSymbol = false;
                        break;
                    default:
                        // Reached only for the first character, so chValid is still the zero
                        // character here.
                        return chValid;
                }
            } else {
                if (ch == '.')
                    return chValid;
            }
        }
        // The loop ended without a dot, so the leading letter is discarded.
        return '\0';
    }

    /**
     * Null or empty names, and names equal to a placeholder token, count as not custom; any other
     * name counts as custom.
     */
    public static boolean childImageIsCustom(String imgName){
        boolean isCustom = false;
        if(imgName != null && !imgName.isEmpty()){
            for(String defaultImgName : DefaultChildImages){
                if(defaultImgName.compareTo(imgName) == 0){
                    return false;
                }
            }
            isCustom = true;
        }
        return isCustom;
    }

    /**
     * Returns an Integer drawable id for the four placeholders, a Drawable for a custom file, or
     * null for null, empty or unreadable names, so callers must check the runtime type.
     */
    public static Object getChildImageMenuIcon(String imgName){
        Object img = null;
        if(imgName != null && !imgName.isEmpty()){
            if(imgName.compareTo(DefaultChildImages[0]) == 0){
                img = R.drawable.ic_menu_child_default_1;
            } else if(imgName.compareTo(DefaultChildImages[1]) == 0){
                img = R.drawable.ic_menu_child_default_2;
            } else if(imgName.compareTo(DefaultChildImages[2]) == 0){
                img = R.drawable.ic_menu_child_default_3;
            } else if(imgName.compareTo(DefaultChildImages[3]) == 0){
                img = R.drawable.ic_menu_child_default_4;
            } else{
                // Custom names are resolved relative to the child images directory.
                String path = FilenameUtils.concat(Pathes.getChildImagesPath(), imgName);
                img = prepareChildMenuIcon(path);
            }
        }
        return img;
    }

    /**
     * Returns null when the file is missing or cannot be decoded; otherwise the image is sampled
     * down toward menu icon size.
     */
    private static Drawable prepareChildMenuIcon(String path){
        Drawable img = null;
        File file = new File(path);
        if(file.exists()){
            Bitmap bmp = decodeBitmapFromFile(path, getMenuIconSize().width(), getMenuIconSize().height());
             if(bmp != null){
                 img = new BitmapDrawable(bmp);
                 // 178 of 255 leaves the icon about 70 percent opaque.
                 img.setAlpha(178);
             }
        }
        return img;
    }

    private static Rect getMenuIconSize(){
        if(MenuItemIconRect == null){
            // The first default child drawable sets the size all custom menu icons are sampled
            // toward, and it is decoded only once.
            Bitmap bmpRootIcon = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(),R.drawable.icon_child_default_1);
            MenuItemIconRect = new Rect(0, 0, bmpRootIcon.getWidth(), bmpRootIcon.getHeight());
        }
        return MenuItemIconRect;
    }

    /**
     * Unlike the menu icon path, files here are decoded at full size with no sampling.
     */
    public static Bitmap getChildImage(String imgName){
        Bitmap bmp = null;
        if(imgName != null && !imgName.isEmpty()){
            if(imgName.compareTo(DefaultChildImages[0]) == 0){
                bmp = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.icon_child_default_1);
            } else if(imgName.compareTo(DefaultChildImages[1]) == 0){
                bmp = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.icon_child_default_2);
            } else if(imgName.compareTo(DefaultChildImages[2]) == 0){
                bmp = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.icon_child_default_3);
            } else if(imgName.compareTo(DefaultChildImages[3]) == 0){
                bmp = BitmapFactory.decodeResource(ContextHelper.getApplicationContext().getResources(), R.drawable.icon_child_default_4);
            } else{
                bmp = BitmapFactory.decodeFile(FilenameUtils.concat(Pathes.getChildImagesPath(), imgName));
            }
        }
        return bmp;
    }

    /**
     * Deletion runs through DirService's async call; All falls into the default branch and clears
     * both directories.
     */
    public static void clearCache(ECacheType type) {
        switch (type){
            case Store:
                DirService.clearDirectoryAsync(Pathes.getCacheStoreImages());
                break;
            case Presentation:
                DirService.clearDirectoryAsync(Pathes.getCachePresentationImages());
                break;
            default:
                DirService.clearDirectoryAsync(Pathes.getCacheStoreImages());
                DirService.clearDirectoryAsync(Pathes.getCachePresentationImages());
        }
    }

    /**
     * Returns the empty string only if the File or its path cannot be built; once the path is
     * assigned, it is returned even if opening or writing the stream fails.
     */
    public static String copyToCache(Bitmap bmp, ECacheType type){
        String fileFullName = "";
        try{
            File file = new File(getPathByCacheType(type), UUID.randomUUID().toString() + ".png");
            fileFullName = file.getAbsolutePath();
            FileOutputStream fOut = new FileOutputStream(fileFullName);
            // PNG is lossless, so the quality argument has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.close();
        } catch(Exception ex){
        }
        return fileFullName;
    }

    /**
     * Returns null for All, since only Store and Presentation have a case.
     */
    private static String getPathByCacheType(ECacheType type) {
        String cachePath = null;
        switch (type){
            case Store:
                cachePath = Pathes.getCacheStoreImages();
                break;
            case Presentation:
                cachePath = Pathes.getCachePresentationImages();
                break;
        }
        return cachePath;
    }

    /**
     * Returns null for a null path, a missing file, or content that cannot be decoded.
     */
    public static Bitmap readFromCache(String fileFullName){
        Bitmap bmp = null;
        if(fileFullName != null) {
            try {
                File file = new File(fileFullName);
                if (file.exists())
                    bmp = BitmapFactory.decodeFile(fileFullName);
            } catch (Exception ignor) {
            }
        }
        return bmp;
    }
}
