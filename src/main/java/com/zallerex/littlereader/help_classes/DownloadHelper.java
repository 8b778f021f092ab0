/*
 * Runs a persistent download queue as an IntentService: callers add items by id, each item is sent
 * to the service as a DOWNLOAD intent, and the worker thread streams the URL into its destination
 * file, resuming a shorter existing file with an HTTP Range request. Queue state lives in the
 * _downloadItems map, guarded by the service instance lock. The map is rewritten to
 * downloadQueue.li in internal storage when an item is added, cancelled, first starts progressing
 * or completes. Construction reloads that file and re-queues items that were in progress plus one
 * waiting item. Progress, completion and failure are reported as broadcasts carrying the item id,
 * and cancellation works by removing the id, which the copy loop checks after every read.
 */
package com.zallerex.littlereader.help_classes;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class DownloadHelper extends IntentService{
	
	/**
	 * Error codes sent in the "error" extra of the failure broadcast; 0 there means a failure with
	 * no specific cause, such as a cancellation or a bad URL.
	 */
	public static final int ERROR_NOT_ENOUGH_SPACE = 1;
	public static final int ERROR_NOT_AVAILABLE_NETWORK = 2;

	/**
	 * Set in onCreate and never cleared in this code, so it is null until the system has created
	 * the service.
	 */
	public static DownloadHelper _sharedInstance;

	public static final String DownloadProcentageBroadcastName = "DOWNLOAD_PROCENTAGE";
	public static final String DownloadFinishBroadcastName = "DOWNLOAD_FINISH";
	public static final String DownloadFailedBroadcastName = "DOWNLOAD_FAILED";
	
	/**
	 * Extra keys of the progress broadcast; both carry byte counts, total being the server's
	 * content length, which can be -1 when the server does not report it.
	 */
	public static final String PARAM_PROGRESS_CURRENT = "current"; 
	public static final String PARAM_PROGRESS_TOTAL = "total";
    
	/**
	 * Queue keyed by item id; after construction each access goes through a method or block
	 * synchronized on this service, because the worker thread and callers share the map.
	 */
	private HashMap<String, DownloadItem> _downloadItems = new HashMap<String, DownloadItem>(); 
	
	/**
	 * The numeric values are what the queue file stores, so they must not change while saved files
	 * exist.
	 */
	public static enum EDownloadItemState {
		Wait(0),
        Progress(1),
        Complete(2);
	    public final int value;
	    private EDownloadItemState(int value) {
	        this.value = value;
	    }
	    
	    /**
	     * Any number without a matching state throws; loadFromFiles catches that and stops loading
	     * the remaining lines.
	     */
	    public static EDownloadItemState fromInt(int x) {
			for(EDownloadItemState item : values()) {
				if(item.value == x) {
					return item;
				}
			}
			throw new IllegalArgumentException("EDownloadItemState - fromInt");
		}
	}
	

	public static class DownloadItem  {
		String _id;
		String _sourceUrl;
		/**
		 * Completed fraction from 0 to 1, not a percentage, e.g. 0.5 after 512000 of 1024000
		 * bytes.
		 */
		float _procentage;
		String _destination;
		EDownloadItemState _state;
		
		public DownloadItem() {
			_state = EDownloadItemState.Wait; 
		}
		public String getDestination() {
			return _destination;
		}
		public void setDestination(String destination) {
			_destination = destination;
		}
		public String getId() {
			return _id;
		}
		public void setId(String id) {
			_id = id;
		}
		public String getSourceUrl() {
			return _sourceUrl;
		}
		public void setSourceUrl(String sourceUrl) {
			_sourceUrl = sourceUrl;
		}
		public float getProcentage() {
			return _procentage;
		}
		public void setProcentage(float procentage) {
			_procentage = procentage;
		}
		public EDownloadItemState getState() {
			return _state;
		}

		public void setState(EDownloadItemState state) {
			this._state = state;
		}
		
		/**
		 * One queue-file line of five '|'-joined fields in the form id|url|destination|0.5|1, read
		 * back by fromParsedString.
		 */
		public String toParsedString() {
			return _id + "|" +_sourceUrl + "|" + _destination + "|" + _procentage + "|" + _state.value;
		}
		
		public void fromParsedString(String s) {
			// split takes a regex, so the pipe is escaped; a value containing '|' gives more than
			// five parts, and the line is then not applied, leaving the item's defaults.
			String[] parts = s.split("\\|");
			if(parts.length == 5) {
				_id = parts[0];
				_sourceUrl = parts[1];
				_destination = parts[2];
				_procentage = Float.parseFloat(parts[3]);
				_state = EDownloadItemState.fromInt(Integer.parseInt(parts[4]));
			}
		}
        
        
        private void procentageCallBack() {
        }
	}
	
	/**
	 * The string names the worker thread; the saved queue is reloaded on each construction, which
	 * can itself send intents through startService.
	 */
	public DownloadHelper() {
		super("DownloadHelper");
		loadFromFiles();
	}
	
	public static  DownloadHelper get_sharedInstance() {
		return _sharedInstance;
	}
	
	/**
	 * Stores current/total as a fraction and, only on the first update of a download, marks it
	 * Progress and saves, so the queue file is not rewritten every second. The id must still be in
	 * the map.
	 */
	private synchronized void updatePercentage(String id,  int totalSize, int currentSize ) {
		if(id != null) {
			DownloadItem ditem = _downloadItems.get(id);
			
			ditem._procentage = (float)currentSize / (float)totalSize;
			if(ditem._state != EDownloadItemState.Progress) {
				ditem._state = EDownloadItemState.Progress;
				saveToFiles();
			}
		}
	}
	
	/**
	 * Marks the item complete at fraction 1 and saves; the entry stays in the map, so
	 * isFinishedDownload reports it until cancelDownload removes it.
	 */
	private synchronized void finishDownload(String id) {
		DownloadItem ditem = _downloadItems.get(id);
		ditem._state = EDownloadItemState.Complete;
		ditem._procentage = 1;
		saveToFiles();
	}
	
	/**
	 * Rebuilds the map from the queue file, one item per CRLF-separated line. Any exception,
	 * including a malformed line, ends the load silently with whatever was read so far.
	 */
	private void loadFromFiles() {
		_downloadItems = new HashMap<String, DownloadItem>(); 

		try {
			String filePath = FilenameUtils.concat( Pathes.getInternalStoragePath() , "downloadQueue.li");
			File f = new File(filePath);
			ArrayList<DownloadItem> needToStart = new ArrayList<DownloadItem>(); 
			
			if(f.exists()) {
				FileInputStream fis = new FileInputStream  (f);
				String allLines = IOUtils.toString(fis);
				fis.close();
				String[] lines = allLines.split("\r\n");
				
				for (String lineString : lines) {
					if(lineString == null || lineString.length() == 0)
						continue;
					DownloadItem item = new DownloadItem();
					item.fromParsedString(lineString);
					_downloadItems.put(item._id, item);
					if(item._state == EDownloadItemState.Progress) {
						needToStart.add(item);
					}
				}
				
				// Only one waiting item is started here: the first in HashMap iteration order,
				// which need not match the file's order.
				for (DownloadItem item : _downloadItems.values()) {
					if(item.getState() == EDownloadItemState.Wait) {
						needToStart.add(item);
						break;
					}
				}

				// Progress items come first so their partial files are resumed.
				for (DownloadItem ditem : needToStart) {
					pushToDownloadHelper(ditem);
				}
			}
			
		} catch (Exception e) {}
	}
	
	/**
	 * Returned from onBind so bound clients can reach this instance through getServerInstance.
	 */
	IBinder mBinder = new DownloadHelperBinder();

    /**
     * Class used for the client Binder.
     */
    public class DownloadHelperBinder extends Binder {
    	public DownloadHelper getServerInstance() {
            return DownloadHelper.this;
        }
    }	
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	_sharedInstance = this;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
	/**
	 * Rewrites the whole file from the map, each line ending in the CRLF that loadFromFiles splits
	 * on. Failures are only logged, so the file can lag behind the map.
	 */
	private synchronized void saveToFiles() {
		try {
			String filePath = FilenameUtils.concat(Pathes.getInternalStoragePath() , "downloadQueue.li");
			FileOutputStream fos = new FileOutputStream(filePath);
			for (DownloadItem item : _downloadItems.values()) {
				byte[] itemBytes;
				try {
					itemBytes = (item.toParsedString() + "\r\n").getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					continue;	
				}
				fos.write(itemBytes);
			}
			fos.flush();
			fos.close();
		} catch (Exception e) {
        	Log.v("LRT", "Download Queue: save failed!");
		}
	}
	
	/**
	 * Deletes the destination file and drops the id; a running transfer sees the id gone after its
	 * next read and stops, so this also cancels an active download.
	 */
	public synchronized void cancelDownload(String id) {
		 DownloadItem item = _downloadItems.get(id);
		 if(item != null && item._destination != null) {
			 File f = new File(item._destination);
			 f.delete();
		 }
		 _downloadItems.remove(id);
		 saveToFiles();
	}
	
	public synchronized boolean isItemActive(String id) {
		return _downloadItems.containsKey(id);
	}
	
	public synchronized boolean isFinishedDownload(String id) {
		DownloadItem item = _downloadItems.get(id);
		return item != null && item._state == EDownloadItemState.Complete;
	}
	
	public synchronized DownloadItem getActiveItem(String id) {
		return _downloadItems.get(id);
	}
	
	/**
	 * Returns false without change when the id is already queued and forceCancel is false;
	 * otherwise replaces any entry and queues a new intent. The entry is stored before the service
	 * is started so the worker's isItemActive check finds it.
	 */
	public synchronized boolean addToDownload(String id, String sourceUrl, String destination, boolean forceCancel) {
		if( _downloadItems.containsKey(id) && !forceCancel ) {
			return false;
		}
		
		DownloadItem ditem = new DownloadItem();
		ditem.setProcentage(0);
		ditem.setId(id);
		ditem.setSourceUrl(sourceUrl);
		ditem.setDestination(destination);
		ditem.setState(EDownloadItemState.Wait);
		
		_downloadItems.put(id, ditem);
		pushToDownloadHelper(ditem);
		
		saveToFiles();
		return true;
	}
	
	/**
	 * IntentService handles queued intents one at a time on its worker thread, so downloads run
	 * one after another, not in parallel.
	 */
	private void pushToDownloadHelper(DownloadItem ditem) {
		Intent intent = new Intent();
		intent.setAction("DOWNLOAD");
		intent.putExtra("id", ditem.getId());
		intent.putExtra("url", ditem.getSourceUrl());
		intent.putExtra("dest", ditem.getDestination());
		intent.setClass(ContextHelper.getApplicationContext(), DownloadHelper.class);
		ContextHelper.getApplicationContext().startService(intent);
		
	}
	
	@Override
    protected void onHandleIntent(Intent intent) {
// The label lets BIND intents and ids no longer in the queue leave early with break. Any exception
// escaping the inner handling, such as a null action, is swallowed by the outer catch.
An:	{
			try {
				String action = intent.getAction();
				if(action.equals("BIND"))
					break An;
				
				String srcUrl = intent.getStringExtra("url");
				String dstUrl = intent.getStringExtra("dest");
		        
				String id = intent.getStringExtra("id");
				
				if(!isItemActive(id))
					break An;
				
	            InputStream input = null;
	            OutputStream output = null;
	            HttpURLConnection connection = null;
	            File f;
	            int lErrorCode = 0; 
	            try {
	                URL url = new URL(srcUrl);
	                connection = (HttpURLConnection)url.openConnection();
	                f = new File(dstUrl);
	                File dir = f.getParentFile();
	                
	                connection.setConnectTimeout(7000);
	                connection.setReadTimeout(7000);
	                
	                connection.connect();
	                int lenghtOfFile = connection.getContentLength();
	                
	                // Free space is checked on the storage path; for example, a 100 MB file needs
	                // 250 MB free. If StatFs fails the check is skipped, and too little space
	                // throws with ERROR_NOT_ENOUGH_SPACE, so the catch deletes the file.
	                StatFs statFs = null;
					try {
						statFs = new StatFs(Pathes.getStoragePath());
					} catch(Exception e) {
						//do nothing.
					}
					
					// Require twice the file size plus 50 MB of free space.
					if(statFs != null && (((long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize()) < (lenghtOfFile * 2 + 50 * 1024 * 1024))  ) {
						try {
							connection.disconnect();
						} catch (Exception e) {}
						connection = null;
						lErrorCode = ERROR_NOT_ENOUGH_SPACE;
						throw new Exception();
					}
					
	                int total = 0;
	                
	                // An existing file with exactly the reported length counts as complete and no
	                // body is read.
	                if(f.exists() && lenghtOfFile == f.length()) {
	                	// Already fully downloaded.
	                } else {
						// A shorter existing file is resumed: a second connection asks for the
						// bytes from its current length on, and total starts there, e.g. 300000 of
						// 1000000 bytes requests bytes=300000-.
						if(f.exists() && lenghtOfFile > f.length()) {
						    total = (int) f.length();
						    connection.disconnect();
						    
						    connection = (HttpURLConnection)url.openConnection();
							connection.setConnectTimeout(7000);
							connection.setReadTimeout(7000);
						    connection.setRequestProperty("Range", "bytes=" + f.length() +"-");
						    connection.setRequestProperty("x-ms-version", "2011-08-18");
						    connection.connect();
						}
					                    
	                
	
	                    input = new BufferedInputStream(connection.getInputStream());
	                    // A server that ignores the Range request sends the whole file: start anew.
	                    if (total != 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
	                        total = 0;
	                    if(dir != null && !dir.exists()) {
	                    	dir.mkdirs();
	                    }
	                    
	                    // Appends when resuming and truncates otherwise, so a full response after
	                    // total was reset rewrites the file from the start.
	                    output = new BufferedOutputStream(new FileOutputStream(dstUrl, total != 0));
	                    byte data[] = new byte[1024 * 50];
	                    int count; 
	                    long lastTime = System.currentTimeMillis();
	                    while ((count = input.read(data, 0, data.length)) != -1 ) {
	    	        		// Checked after every read; the partial file is deleted and the thrown
	    	        		// exception takes the failure path with error code 0.
	    	        		if(!isItemActive(id)) {
	    	    				output.flush();
	    	    				output.close();
	    	    				input.close();
	    	    				new File(dstUrl).delete();
	    	        			throw new PendingIntent.CanceledException("Download was canceled: " + id);
	    	        		}
	                    	total += count;
	                    	output.write(data, 0, count);
	                    	
	                    	long curTime = System.currentTimeMillis();
	                    	// Progress is saved and broadcast at most about once per second, not
	                    	// after every 50 KB chunk.
	                    	if(curTime - lastTime > 1000) {
	                    		updatePercentage(id, lenghtOfFile, total);
	                    		Intent broadCastIntent = new Intent();
	                            broadCastIntent.setAction(DownloadProcentageBroadcastName);
	                            broadCastIntent.putExtra("id", id);
	                            
	                            broadCastIntent.putExtra(PARAM_PROGRESS_TOTAL, lenghtOfFile);
	                            broadCastIntent.putExtra(PARAM_PROGRESS_CURRENT, total);
	                            
	                            sendBroadcast(broadCastIntent);
	                            lastTime = curTime;
	                    	}
	                    }
	                    
	                    output.flush();
	                }
                    
                    // Reached both after a full copy and when the file was already complete.
                    finishDownload(id);
            		Intent broadCastIntent = new Intent();
                    broadCastIntent.setAction(DownloadFinishBroadcastName);
                    broadCastIntent.putExtra("id", id);
                    sendBroadcast(broadCastIntent);
	                    
                   
	            } catch (Exception e) {
	            	// The item leaves the map without a save, so the queue file may still list it
	            	// on the next load.
	            	synchronized (DownloadHelper.this) {
	            		_downloadItems.remove(id);
	            	}
	            	// Network-type errors keep the partial file so a later attempt can resume it
	            	// with a Range request; every other failure deletes it.
	            	if(e instanceof SocketTimeoutException || e instanceof SocketException || e instanceof SSLException) {
	            		lErrorCode = ERROR_NOT_AVAILABLE_NETWORK;
	            	}
	            	
            		if(dstUrl != null &&  lErrorCode != ERROR_NOT_AVAILABLE_NETWORK) {
		            	File toErase = new File(dstUrl);
		            	toErase.delete();
	            	}
	            	
	            	
	            	Intent broadCastIntent = new Intent();
	                broadCastIntent.setAction(DownloadFailedBroadcastName);
	                broadCastIntent.putExtra("id", id);
	                broadCastIntent.putExtra("error", lErrorCode);
	                sendBroadcast(broadCastIntent);
	            } finally {
	                // Closing errors are ignored so they cannot change the outcome already
	                // broadcast.
	                try {
	                    if (input != null)
	                        input.close();
	                        
	                } catch (IOException ignored) {
	                }
	                
	                try {
	                    if (output != null)
	                        output.close();
	                } catch (IOException ignored) {
	                }
	            }
	         
	            
	            
			} catch (Exception e) {
				
			}
		}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

}
