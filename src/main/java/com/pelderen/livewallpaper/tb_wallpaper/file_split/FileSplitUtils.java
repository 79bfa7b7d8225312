/*
 * Reads a file into memory on a background thread and cuts byte arrays into 500,000-byte chunks on
 * another background thread. Both results reach their listener through the main looper. The
 * path-taking splitFileToChunks chains the two: convertFileToByteArray runs first, its main-thread
 * callback starts the byte-array overload, and the chunk list arrives after a second thread hop.
 */
package com.pelderen.livewallpaper.tb_wallpaper.file_split;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class FileSplitUtils
{
	public static interface OnConvertFileToByteArrayListener
	{
		public void onConvertedFileToByteArray(byte[] fileByteArray);
	}

	public static interface OnFileSplitListener
	{
		public void onFileSplit(List<byte[]> chunks);
	}

	public static void splitFileToChunks(String filePath, final OnFileSplitListener listener)
	{
		convertFileToByteArray(filePath, new OnConvertFileToByteArrayListener()
		{
			@Override
			public void onConvertedFileToByteArray(byte[] fileByteArray)
			{
				splitFileToChunks(fileByteArray, listener);
			}
		});
	}

	public static void splitFileToChunks(final byte[] fileByteArray, final OnFileSplitListener listener)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				final int FILE_REQUEST_SIZE = 500000;//500kb
				final int fileBytesLength = fileByteArray.length;
				// Rounds up so a partial tail gets its own chunk: 1,200,000 bytes gives ceil(2.4)
				// = 3 chunks of 500,000, 500,000 and 200,000 bytes. An empty array gives 0 chunks,
				// and the listener receives an empty list.
				int chunksCount = (int) Math.ceil(fileBytesLength / (double) FILE_REQUEST_SIZE);
				final List<byte[]> chunksArray = new ArrayList<byte[]>();
				byte[] chunkArray;
				int startIndex;
				int endIndex;
				for(int i = 0; i < chunksCount; i++)
				{
					try
					{
						if(i < chunksCount - 1)
						{
							chunkArray = new byte[FILE_REQUEST_SIZE];
						}
						else
						{
							// The last chunk holds only the remainder. For exactly 1,000,000 bytes
							// it is 1,000,000 - 500,000 = 500,000, so it is full size.
							chunkArray = new byte[fileBytesLength - FILE_REQUEST_SIZE * i];
						}

						startIndex = i * FILE_REQUEST_SIZE;
						endIndex = (i + 1) * FILE_REQUEST_SIZE;

						int currentIndex = 0;
						for(int j = startIndex; j < endIndex; j++)
						{
							// endIndex can run past the data on the last chunk, so the copy stops
							// at the array's end instead of indexing out of bounds.
							if(j < fileBytesLength)
							{
								chunkArray[currentIndex] = fileByteArray[j];
							}
							else
							{
								break;
							}

							currentIndex ++;
						}
						chunksArray.add(chunkArray);
					}
					catch (Throwable e)
					{
						// Any Throwable, including a failed allocation, ends the loop. The
						// listener still gets the chunks built before it.
						e.printStackTrace();
						break;
					}
				}

				if(listener != null)
				{
					// Posting to the main looper makes onFileSplit run on the UI thread, not on
					// this worker thread.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onFileSplit(chunksArray);
						}
					});
				}
			}
		};

		thread.start();
	}

	public static void convertFileToByteArray(final String path, final OnConvertFileToByteArrayListener listener)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				File file = new File(path);
				// The buffer is sized from file.length(), so a missing file yields a zero-length
				// array.
				final byte[] bytes = new byte[(int) file.length()];
				try
				{
					BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
					try
					{
						buf.read(bytes, 0, bytes.length);
					}
					finally
					{
						// The stream is closed even when read throws.
						buf.close();
					}
				}
				catch(Exception e)
				{
					// Exceptions are only printed. The listener still receives the array, with any
					// unread bytes left as zero.
					e.printStackTrace();
				}

				if(listener != null)
				{
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onConvertedFileToByteArray(bytes);
						}
					});
				}
			}
		};

		thread.start();
	}

}
