/*
 * Maps keys, which are the file paths handed to cmdOpenFile, to player wrappers. getPlayer reuses
 * a released wrapper from the free list before it creates a new AdvancedMediaPlayer. releasePlayer
 * moves a wrapper from the map to the free list, detaches its listener and pauses it. dispose
 * swaps in an empty map and disposes the old players on a background thread.
 */
package com.zallerex.littlereader.help_classes;

import com.zallerex.littlereader.media_player.AdvancedMediaPlayer;
import com.zallerex.littlereader.media_player.EPlayerState;
import com.zallerex.littlereader.media_player.IPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayersPool {
    public class PlayerItem {
        private String _key;

        public PlayerItem(IPlayer player, String key) {
            _key = key;
            _player = player;
        }

        private boolean _isBusy;

        public boolean isBusy() {
            return _isBusy;
        }

        public void setBusy(boolean busy) {
            this._isBusy = busy;
        }

        private IPlayer _player;

        public IPlayer getPlayer() {
            return _player;
        }

        public String getKey() {
            return _key;
        }
    }

    /**
     * Released wrappers wait here for reuse. A wrapper is in the map or in this list, but not in
     * both, after a normal acquire and release.
     */
    private ArrayList<PlayerItem> _freeItems = new ArrayList<PlayerItem>();
    private HashMap<String, PlayerItem> _players = new HashMap<String, PlayerItem>();

    /**
     * Takes wrappers off the front of the free list; busy ones met on the way are dropped from it.
     * Returns null when the list is empty.
     */
    private PlayerItem getFree() {
        PlayerItem result = null;
        while (_freeItems.size() > 0) {
            result = _freeItems.remove(0);
            if (!result.isBusy())
                break;
        }

        return result;
    }

    /**
     * A key that is already mapped returns its existing wrapper without preparing it again; reopen
     * only matters on first acquire.
     */
    public PlayerItem getPlayer(String key, boolean reopen) {
        if (key == null)
            return null;
        if (!_players.containsKey(key)) {
            PlayerItem item = getFree();
            if (item == null) {
                item = new PlayerItem(createPlayer(), key);
                _players.put(key, item);
            } else {
                // The old mapping is removed only if it still points to this wrapper, so a newer
                // wrapper registered under that key is left alone.
                if (_players.get(item.getKey()) == item)
                    _players.remove(item.getKey());
                item._key = key;
                _players.put(item.getKey(), item);
            }
            preparePlayer(key, item, reopen);
        }
        return _players.get(key);
    }

    /**
     * Goes through getPlayer, so an unknown key first gets a player opened and then released.
     */
    public void releasePlayer(String key) {
        PlayerItem item = getPlayer(key, false);
        _players.remove(item.getKey());
        item.setBusy(false);
        _freeItems.add(item);
        item.getPlayer().setListener(null);
        item.getPlayer().cmdPause();
    }

    /**
     * If the player already holds this file, it reopens only when reopen is false and the state is
     * Idle. Any other file is always opened, with reopen passed on.
     */
    private void preparePlayer(String key, PlayerItem item, boolean reopen) {
        item.setBusy(true);

        if (key.equals(item.getPlayer().cmdGetCurrentFile())) {
            if (!reopen && item.getPlayer().getState() == EPlayerState.Idle)
                item.getPlayer().cmdOpenFile(key, reopen);
        } else
            item.getPlayer().cmdOpenFile(key, reopen);

    }

    private IPlayer createPlayer() {
        return new AdvancedMediaPlayer();
    }

    public void pauseAll() {
        for (PlayerItem item : _players.values()) {
            item.getPlayer().cmdPause();
        }
    }

    /**
     * Wrappers stay in the map rather than moving to the free list, but they are no longer busy.
     */
    public void clearAll() {
        for (PlayerItem item : _players.values()) {
            item.getPlayer().cmdPause();
            item.setBusy(false);
        }
    }

    public void dispose() {
        // The old map is captured before the swap, so new getPlayer calls get fresh players while
        // the old ones are disposed off the calling thread.
        final HashMap<String, PlayerItem> _tmpPlayers = _players;
        _players = new HashMap<String, PlayerItem>();
        Thread disposeThread = new Thread() {
            @Override
            public void run() {
                for (PlayerItem item : _tmpPlayers.values()) {
                    item.getPlayer().dispose();
                }
            }
        };
        disposeThread.start();
    }
}
