/*
 * Static string helpers that check e-mail text, turn play modes, game ids, store sort modes and
 * default child image names into localized strings read through ContextHelper's application
 * context, and hash text into a lowercase SHA-1 hex string. The methods share no state. The
 * lookups return null for input they don't match, except GetSortModeNormal, which returns an empty
 * string.
 */
package com.zallerex.littlereader.help_classes;

import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore;
import com.zallerex.littlereaderandroid.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringsHelper {

    private static final String EMAIL_PATTERN =
            "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@"
                    + "(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$";


    public static boolean IsValidEmail(String email) {

        // The pattern is compiled again on every call, and matches() requires the whole string to
        // fit the pattern.
        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static String GetPlayModeNormalName(PresentationInfo.EPlayMode playMode){
        // A null playMode throws NullPointerException at the switch, and any constant not listed
        // falls through to return null.
        switch (playMode){
            case DEFAULT:
                return ContextHelper.getApplicationContext().getString(R.string.tdefault);
            case MULTISENSORY:
                return ContextHelper.getApplicationContext().getString(R.string.multisensory);
            case WORD_FLASH:
                return ContextHelper.getApplicationContext().getString(R.string.word_flash);
            case PICTURE_FLASH:
                return ContextHelper.getApplicationContext().getString(R.string.picture_flash);
        }
        return null;
    }

    public static String GetPlayModeNormalSummary(PresentationInfo.EPlayMode playMode){
        switch (playMode){
            case DEFAULT:
                return ContextHelper.getApplicationContext().getString(R.string.summary_default);
            case MULTISENSORY:
                return ContextHelper.getApplicationContext().getString(R.string.summary_multisensory);
            case WORD_FLASH:
                return ContextHelper.getApplicationContext().getString(R.string.summary_word_flash);
            case PICTURE_FLASH:
                return ContextHelper.getApplicationContext().getString(R.string.summary_picture_flash);
        }
        return null;
    }

    /**
     * Compares the id exactly and case-sensitively. The six ids form three pairs, and each pair
     * shares one summary string. Null, empty or unknown ids give null.
     */
    public static String GetPlayGameSummary(String gameId){

        if( gameId != null && !gameId.isEmpty()){

            if(gameId.compareTo("cb2dbbe7-c342-4e77-813d-f17d00e898dd") == 0){
                return ContextHelper.getApplicationContext().getString(R.string.designed_to_challenge_your_child_each_game);
            }

            if(gameId.compareTo("3960145b-bcbb-4211-907e-6730de2dc67c") == 0){
                return ContextHelper.getApplicationContext().getString(R.string.designed_to_challenge_your_child_each_game);
            }

            if(gameId.compareTo("f642c0a8-185d-4845-9a75-09aad7f56284") == 0){
                return ContextHelper.getApplicationContext().getString(R.string.the_5_questions_with_2_choices_each);
            }

            if(gameId.compareTo("a7a34040-b6fa-43cb-b82e-903ea4d5d8c6") == 0){
                return ContextHelper.getApplicationContext().getString(R.string.the_5_questions_with_2_choices_each);
            }

            if(gameId.compareTo("beb4579f-40f3-473f-b6de-a5fd0c694b1c") == 0){
                return ContextHelper.getApplicationContext().getString(R.string.the_7_questions_with_4_choices_each);
            }

            if(gameId.compareTo("f04ebb0c-72ab-48db-ac5b-7716d6f54fa4") == 0){
                return ContextHelper.getApplicationContext().getString(R.string.the_7_questions_with_4_choices_each);
            }
        }

        return null;
    }

    public static String GetSortModeNormal(ActivityStore.EStoreSortMode storeSortMode){
        switch (storeSortMode){
            case InstallDate:
                return ContextHelper.getApplicationContext().getString(R.string.download_date);
            case Alphabetical:
                return ContextHelper.getApplicationContext().getString(R.string.name);
            case Size:
                return ContextHelper.getApplicationContext().getString(R.string.size);
        }
        // Unlike the play-mode lookups, an unlisted sort mode gives an empty string rather than
        // null.
        return "";
    }

    public static String CreateSha1(String data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 uses one byte per character, so data.length() equals the byte count and the
        // whole array is hashed. Characters outside that charset are encoded as '?'. SHA-1 yields
        // 20 bytes, so the hex string is 40 characters long.
        md.update(data.getBytes("iso-8859-1"), 0, data.length());
        byte[] sha1s = md.digest();

        return convToHex(sha1s);
    }

    private static String convToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // The byte is sign-extended to int before the unsigned shift, and the 0x0F mask keeps
            // only the high nibble. For byte 0xAF this gives 10, which is written as 'a'.
            int halfOfByte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfOfByte) && (halfOfByte <= 9))
                    buf.append((char) ('0' + halfOfByte));
                else
                    buf.append((char) ('a' + (halfOfByte - 10)));
                // The second pass uses the low nibble (0xF for 0xAF, written 'f'). The loop runs
                // exactly twice, because two_halfs++ < 1 holds only while two_halfs is 0.
                halfOfByte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Compares the name exactly against the first four entries of ImageHelper.DefaultChildImages,
     * which map in order to baby boy, child boy, baby girl and child girl. Null, empty or any
     * other name gives null.
     */
    public static String getDefaultChildImageName(String imgName){
        if(imgName == null || imgName.isEmpty()){
            return null;
        }

        String chName = null;
        if (imgName.compareTo(ImageHelper.DefaultChildImages[0]) == 0) {
            chName = ContextHelper.getApplicationContext().getString(R.string.baby_boy);
        } else if (imgName.compareTo(ImageHelper.DefaultChildImages[1]) == 0) {
            chName = ContextHelper.getApplicationContext().getString(R.string.child_boy);
        } else if (imgName.compareTo(ImageHelper.DefaultChildImages[2]) == 0) {
            chName = ContextHelper.getApplicationContext().getString(R.string.baby_girl);
        } else if (imgName.compareTo(ImageHelper.DefaultChildImages[3]) == 0) {
            chName = ContextHelper.getApplicationContext().getString(R.string.child_girl);
        }

        return chName;
    }

    /**
     * Each character code is shifted right one bit and appended as a decimal number, not as a
     * character, and then the whole builder is reversed. For example "AB" (65, 66) gives "32" and
     * "33", so "3233", which reversed is "3323".
     */
    public static String toUp(String data){
        StringBuilder stringBuilder = new StringBuilder();
        char chars[] = data.toCharArray();
        for (char string : chars) {
            stringBuilder.append(string>>1);
        }
        stringBuilder.reverse();
        return stringBuilder.toString();
    }
    /**
     * Each character code is doubled by a left shift and cut to a 16-bit char, and then the
     * character order is reversed. For example "ab" (97, 98) becomes codes 194 and 196, which come
     * out as 196 then 194.
     */
    public static String convertBack(String data){
        StringBuilder stringBuilder = new StringBuilder();
        char chars[] = data.toCharArray();
        for (char string : chars) {
            stringBuilder.append((char)(string<<1));
        }
        stringBuilder.reverse();
        return stringBuilder.toString();
    }
}
