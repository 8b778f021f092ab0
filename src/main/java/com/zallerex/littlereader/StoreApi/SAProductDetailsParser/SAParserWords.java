/*
 * Parses a "words" record: each object in "d" becomes a word with its name and four per-word media
 * counts, and the resulting list replaces the product's words.
 */
package com.zallerex.littlereader.StoreApi.SAProductDetailsParser;

import com.zallerex.littlereader.StoreApi.SAProductDetails;
import com.zallerex.littlereader.StoreApi.SAProductDetailsWord;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedList;

public class SAParserWords implements ISAProductDetailsInfoParser{
    @Override
    public boolean fillWithInfo(SAProductDetails product, JsonObject data) {
        JsonArray words = data.getAsJsonArray("d");
        if(words == null){
            return false;
        }

        LinkedList<SAProductDetailsWord> parsedWords = new LinkedList<>();

        for(JsonElement wordElement: words){
            if(wordElement.getClass() != JsonObject.class){
                continue;
            }
            SAProductDetailsWord sWord = parseWord((JsonObject)wordElement);
            parsedWords.add(sWord);
        }

        product.setWords(parsedWords);
        // The word count is taken from the parsed list size, replacing whatever count the product
        // held.
        product.setCountOfWords(parsedWords.size());

        // Returns false here even after the product has been filled.
        return false;
    }

    /**
     * Each key "n", "ca", "cpa", "cp" and "cv" must be present; a missing one throws
     * NullPointerException and aborts the whole list.
     */
    SAProductDetailsWord parseWord(JsonObject word){
        String name = word.getAsJsonPrimitive("n").getAsString();
        SAProductDetailsWord sWord = new SAProductDetailsWord(name);

        sWord.setCountOfAudio(word.getAsJsonPrimitive("ca").getAsInt());
        sWord.setCountOfPAFiles(word.getAsJsonPrimitive("cpa").getAsInt());
        sWord.setCountOfPictures(word.getAsJsonPrimitive("cp").getAsInt());
        sWord.setCountOfVideos(word.getAsJsonPrimitive("cv").getAsInt());

        return sWord;
    }

    @Override
    public String getKey() {
        return "words";
    }
}
