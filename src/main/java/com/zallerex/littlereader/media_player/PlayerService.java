/*
 * Chooses and builds a player for a file path: existing files under 512 KB get the SoundPool-based
 * player, while larger files and paths that do not exist get the MediaPlayer-based one.
 */
package com.zallerex.littlereader.media_player;

import java.io.File;

public class PlayerService {
    private static final long MAX_FILE_KB = 512;

    public static IPlayer getPlayerByFile(String file){
        return getPlayerByType(calculatePlayerType(file));
    }

    public static EPlayerType calculatePlayerType(String file) {
        final File fileTmp = new File(file);
        // Integer division rounds down, so a 524,287-byte file counts as 511 KB and is pooled,
        // while a 524,288-byte file counts as 512 KB and is not.
        return fileTmp.exists() && (fileTmp.length() / 1024) < MAX_FILE_KB ? EPlayerType.POOLED : EPlayerType.DEFAULT;
    }

    public static IPlayer getPlayerByType(EPlayerType type){
        IPlayer player;
        switch(type){
            case DEFAULT:
                player = new AdvancedMediaPlayer();
                break;
            case POOLED:
                player = new AdvancedPooledMediaPlayer();
                break;
            default:
                player = null;
                break;
        }
        return player;
    }
}
