package com.nativex.monetization.ads;

import android.net.Uri;

import com.nativex.common.NLog;
import com.nativex.download.DownloadEngine;
import com.nativex.download.DownloadTask;
import com.nativex.monetization.enums.DownloadStatus;
import com.nativex.monetization.cache.CacheStore;
import com.nativex.monetization.model.DownloadEntry;
import com.nativex.monetization.model.OfferFile;

import java.io.File;
import java.io.IOException;

/**
 * This class is responsible for downloading ad files.
 */
public class DownloadManager
{
	private static DownloadEngine downloadEngine;
	private static CacheStore store;
	private static Object lock = new Object();
	private static DownloadManager instance;
	
	/**
	 * 
	 * @return Singleton instance of the DownloadManager
	 */
	public static DownloadManager getInstance()
	{
		// Double-checked creation under lock so concurrent callers share one engine and store.
		if (instance == null)
		{
			synchronized(lock)
			{
				if (instance == null)
					instance = new DownloadManager();
			}
		}
		return instance;
	}
	
	private DownloadManager()
	{
		//Engine that runs the downloads
		downloadEngine = new DownloadEngine();
		
		//Store handed to every download task
		store = new CacheStore();
	}
	
	/**
	 * Enqueues a download of the given offer file
	 * @param file - the offer file to download
	 */
	public void enqueueDownload(final OfferFile file)
	{
		
		final String url = file.getUrl();
		final String fileName = file.getFileName();

		String downloadPath = StorageDirs.getDownloadPath();
		// The download path is concatenated directly with the name, so it is expected to end with
		// a separator.
		File target = new File(downloadPath + fileName);
		// Rejects names that resolve outside the download directory, such as ones containing "../"
		// segments.
		if (!isInsideDirectory(new File(downloadPath), target))
		{
			NLog.log(" Skipping download with invalid file name: " + fileName);
			return;
		}

		Uri sourceUri = Uri.parse(url);
		Uri targetUri = Uri.fromFile(target);
		
		//Enqueue the download request
		int id = DownloadDatabase.getInstance().insertDownload(file);
		DownloadTask task = new DownloadTask(id, sourceUri, targetUri, store);		
		downloadEngine.enqueue(task);
	}
	
	/**
	 * Compares canonical paths so symlinks and ".." are resolved first. The trailing separator
	 * stops "/data/ads2" passing as inside "/data/ads". Any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File target)
	{
		try
		{
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator))
				dirPath = dirPath + File.separator;
			return target.getCanonicalPath().startsWith(dirPath);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Immediately stop all downloads - reset them to pending and remove the queued download entries
	 */
	public synchronized void stopAllDownloads()
	{
		NLog.log(" Stopping All Running Downloads ");
		// Cancels the engine's tasks first, so none keeps running while its database entry is
		// reset and removed.
		downloadEngine.cancelAll();
		for(DownloadEntry e : DownloadDatabase.getInstance().getDownloadEntries()) {
			DownloadDatabase.getInstance().updateStatus(e.getFile().getMd5(), DownloadStatus.STATUS_PENDING);
			DownloadDatabase.getInstance().removeDownload(e.getCount());
		}
	}

}
