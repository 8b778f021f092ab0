/*
 * Word frame whose audio file can be cut into time ranges. generateSupportInfromation reads the
 * sound file's artist tag and takes the text after the marker in bkIdent as the splits string.
 * prepareSplits turns that string into start-end pairs and evens out overlaps between neighbours.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.Pair;

import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FrameWordSplit extends FrameWord {


    public FrameWordSplit(){
        super();
        _splits = new ArrayList<Pair<Integer, Integer>>();
    }

    public FrameWordSplit(String text, int entityID){
        super();
        setText(text);
        setEntityID(entityID);
        _splits = new ArrayList<Pair<Integer, Integer>>();
    }

    @Override
    public EFrameType getFrameType() {
        return EFrameType.EFrameWordSplit;
    }

    private final String bkIdent="Zallerex:";

    public ArrayList<Pair<Integer, Integer>> getSplits(){
        return _splits;
    }

    /**
     * True only with two or more ranges; a single range counts as unsplit.
     */
    public boolean isAudioSplited(){
        if ((_splits != null) && (_splits.size() > 1))
            return true;
        else
            return false;
    }

    private ArrayList<Pair<Integer,Integer>> _splits;
    private String _splitsString;

    /**
     * A missing artist tag logs an analytics event with the file path, and a tag without the
     * marker leaves the splits unchanged. Any exception, including a bad number in the tag, is
     * caught and logged.
     */
    @Override
    public void generateSupportInfromation() {
        super.generateSupportInfromation();
        if (get_soundFile()!=null) {
            try {
                MediaMetadataRetriever retriever = new  MediaMetadataRetriever();
                retriever.setDataSource(get_soundFile());
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (artist != null) {
                    if (artist.contains(bkIdent)) {
                        _splitsString = artist.substring(artist.indexOf(bkIdent) + bkIdent.length());
                        prepareSplits();
                    }
                } else {
                    Map<String, String> articles = new HashMap<String, String>();
                    articles.put("File path", get_soundFile());
                    FlurryAgent.logEvent("Missing mp3 splits tag", articles);
                }
            } catch (Exception e) {
                Log.e("FrameWordSplit - public void generateSupportInfromation()", e.getMessage(), e);
            }
        }
    }

    /**
     * Entries are separated by ';' and hold start_end. An entry with more or fewer than two parts
     * is skipped, and a string with only one entry gives no ranges at all.
     */
    private void  prepareSplits(){
        if (_splitsString ==null)
            return;
        // Cleared first, so each parse replaces earlier ranges.
        _splits.clear();
        String[] temp = _splitsString.split(";");
        if (temp!=null && temp.length > 1) {
            for (String s : temp) {
                if (!s.isEmpty()){
                    String[] splited = s.split("_");
                    if (splited.length == 2) {
                        Pair<Integer, Integer> r = new Pair<Integer, Integer>(Integer.parseInt(splited[0]), Integer.parseInt(splited[1]));
                        _splits.add(r);
                    }
                }
            }
            //add pauses between _splits
            for (int i = 0; i < _splits.size(); i++) {
                if (i + 1 == _splits.size()) {
                    break;
                }

                Pair<Integer, Integer> prev = _splits.get(i);
                Pair<Integer, Integer> next = _splits.get(i + 1);

                // Overlapping neighbours meet in the middle: for 100_500;450_900 the overlap is 50
                // and the pause is 25, so the ranges become 100-475 and 475-900.
                if (prev.second > next.first) {
                    int pause = (prev.second - next.first) / 2;
                    _splits.remove(i);
                    _splits.add(i, new Pair<Integer, Integer>(prev.first, prev.second - pause));
                    _splits.remove(i + 1);
                    _splits.add(i + 1, new Pair<Integer, Integer>(next.first + pause, next.second));
                }
            }
        }
    }

}
