/*
 * Checks whether a cover image exists for an ISBN and streams its bytes, fetching them over HTTPS
 * and remembering results in a fixed ring of 20 entries. exists removes hyphens and looks the key
 * up in the ring. On a miss it downloads the image once through getByteCache, and it keeps the
 * bytes only when the whole image fits the buffer. streamImage then writes cached bytes or opens a
 * fresh connection. Both public methods synchronize on the instance, so the ring, its pointer and
 * the failure timestamp are shared under that lock.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class ImageProviderWithCache {
	/**
	 * Availability codes kept in ByteCache.availability; exists treats 1 and 2 as present and 3
	 * and 4 as absent, and 0 is never assigned within this class.
	 */
	public static final int AVAILABILITY_UNKNOWN = 0;
	public static final int AVAILABILITY_EXISTS_AND_CACHED = 1;
	public static final int AVAILABILITY_EXISTS_BUT_TO_BIG_TO_CACHE = 2;
	public static final int AVAILABILITY_NOT_EXISTING = 3;
	public static final int AVAILABILITY_UNHANDLED_ERROR = 4;

	/**
	 * Counts calls to exists in progress, including ones still waiting for the lock; it is raised
	 * before the synchronized block and lowered before each return.
	 */
	private int currentNrbrOfRequests;

	/**
	 * Holder idiom: INSTANCE is created when getInstance first touches this class, so the shared
	 * provider is built lazily.
	 */
	private static class InstanceHolder {
		private static ImageProviderWithCache INSTANCE = new ImageProviderWithCache();
	}// =========

	/**
	 * One ring slot: the hyphen-free ISBN as key, the image bytes (null unless the code is
	 * AVAILABILITY_EXISTS_AND_CACHED) and the availability code.
	 */
	class ByteCache {
		String key;
		byte[] bytes;
		int availability;

		public ByteCache(String key, byte[] bytes, int availablity) {
			this.key = key;
			this.bytes = bytes;
			this.availability = availablity;
		}// C
	}// IC =======

	public static final ImageProviderWithCache getInstance() {
		return InstanceHolder.INSTANCE;
	}// I

	/**
	 * cachePointer marks the slot written last and starts at -1 so the first insert lands in slot
	 * 0; with 20 slots the 21st distinct ISBN overwrites slot 0, the oldest entry.
	 */
	private int cacheSize = 20;
	private int cachePointer = -1;
	private ByteCache[] byteCaches = new ByteCache[cacheSize];
	/**
	 * Connect and read timeout, and the pause after a failed load during which exists answers
	 * false for uncached ISBNs; defaults are 2 s and 60 s. A lastTimeoutExceptionTime of 0 means
	 * no failure has been recorded yet.
	 */
	private int timeoutMillies = 2000;
	private int waitMilliesAfterTimeout = 60000;
	private long lastTimeoutExceptionTime;

	public ImageProviderWithCache() {
		Logger.getInstance().debug(getClass(), "constructing");
	}// C

	/**
	 * 
	 * @param timeoutSeconds    time in seconds for connect and read timeout
	 * @param waitSecondsAfterTimeout how long to wait with retries after a timeout
	 */
	public void set(int timeoutSeconds, int waitSecondsAfterTimeout) {
		// Seconds are scaled to milliseconds, e.g. set(5, 30) gives 5000 ms timeouts and a 30000
		// ms pause; only connections opened afterwards use the new timeout.
		this.timeoutMillies = timeoutSeconds * 1000;
		this.waitMilliesAfterTimeout = waitSecondsAfterTimeout * 1000;
	}// M

	public boolean exists(String isbn) {
		int maxNbrOfRequests = 3;
		// The limit check happens outside the lock, so a fourth concurrent caller gets false at
		// once instead of queueing behind a slow download.
		currentNrbrOfRequests++;
		if (currentNrbrOfRequests > maxNbrOfRequests) {
			Logger.getInstance().debug(getClass(),
					"too many simultaneous image requests (" + currentNrbrOfRequests + ") - skipping");
			currentNrbrOfRequests--;
			return false;
		}// if

		Logger.getInstance().debug(getClass(), "checking image existance for ISBN " + isbn);
		long begin = System.currentTimeMillis();
		synchronized (this) {
			// Hyphens are removed so "978-3-16" and "978316" share one cache key and one URL.
			isbn = StringFunctions.replaceAll(isbn, "-", "");
			ByteCache byteCache = getByteCacheFromCache(isbn);
			if (byteCache == null) {

				// Only a cache miss is blocked by a recent failure: with the default 60000 ms
				// pause, a failure stamped 10 s ago makes this return false without caching
				// anything, while ISBNs already in the ring are still answered.
				if (lastTimeoutExceptionTime != 0 && System.currentTimeMillis() - lastTimeoutExceptionTime < waitMilliesAfterTimeout) {
					Logger.getInstance().debug(getClass(),
							"we do not try to load, because last timeout was not long ago ("
									+ (System.currentTimeMillis() - lastTimeoutExceptionTime) + ")");
					currentNrbrOfRequests--;
					return false;
				}// if

				// getByteCache returns an entry for 403, missing-file and other failures too, so
				// these outcomes are cached and later calls for the same ISBN answer from the ring
				// until the slot is overwritten.
				byteCache = getByteCache(isbn);
				cachePointer++;
				if (cachePointer >= byteCaches.length) {
					cachePointer = 0;
				}// if
				if (byteCaches[cachePointer] != null) {
					Logger.getInstance().debug(getClass(),
							"removing " + byteCaches[cachePointer].key + " from cache");
				}// if
				byteCaches[cachePointer] = byteCache;
			}// if

			Logger.getInstance().debug(getClass(),
					"ending checking image existance for ISBN " + isbn);
			// An image too big to cache still counts as existing; streamImage then reloads it from
			// the URL.
			boolean result = byteCache.availability != AVAILABILITY_NOT_EXISTING
					&& byteCache.availability != AVAILABILITY_UNHANDLED_ERROR;
			Logger.getInstance().debug(getClass(), (result ? "existing" : "not existing") + " ("
					+ (System.currentTimeMillis() - begin) + " millies)");
			currentNrbrOfRequests--;

			return result;
		}// synchronized
	}// exists

	/**
	 * 
	 * @param isbn ISBN
	 * @param outputStream target for the image bytes
	 * @throws IOException 
	 */

	public void streamImage(String isbn, OutputStream outputStream) throws IOException {
		synchronized (this) {
			Logger.getInstance().debug(getClass(), "streaming image existance for ISBN " + isbn);
			long begin = System.currentTimeMillis();
			isbn = StringFunctions.replaceAll(isbn, "-", "");
			ByteCache byteCache = getByteCacheFromCache(isbn);

			// A cached entry with any code other than the too-big one means the image is absent or
			// failed, so nothing is written. No entry, or a too-big entry, streams from a fresh
			// connection. An ISBN never checked by exists therefore goes to the network and is not
			// added to the ring.
			if (byteCache != null && byteCache.availability == AVAILABILITY_EXISTS_AND_CACHED) {
				Logger.getInstance().debug(getClass(),
						"writing cached bytes: " + byteCache.bytes.length);
				outputStream.write(byteCache.bytes, 0, byteCache.bytes.length);

			} else if (byteCache != null
					&& byteCache.availability != AVAILABILITY_EXISTS_BUT_TO_BIG_TO_CACHE) {
				Logger.getInstance().warn(getClass(), "don't call me that way!");

			} else {
				Logger.getInstance().debug(getClass(), "writing from URL for " + isbn);
				URLConnection urlConn = null;
				try {
					urlConn = getURLConnection(isbn);
					byte[] buffer = new byte[1024];
					int lenRead = 0;
					// Copies 1 KB chunks straight to the caller's stream, so a too-big image is
					// never held whole in memory; the lock is held for the whole transfer.
					while ((lenRead = urlConn.getInputStream().read(buffer)) > 0) {
						outputStream.write(buffer, 0, lenRead);
					}// while

				} catch (NullPointerException e) {
					Logger.getInstance().error(getClass(), e);

				} catch (SocketTimeoutException e) {
					// Both timeouts and other exceptions stamp the failure time, which makes
					// exists skip uncached ISBNs for waitMilliesAfterTimeout; NullPointerException
					// and NoClassDefFoundError are only logged.
					lastTimeoutExceptionTime = System.currentTimeMillis();
					Logger.getInstance().debug(getClass(), "SocketTimeoutException, no image for ISBN " + isbn + ": " + e.getMessage());

				} catch (Exception e) {
					lastTimeoutExceptionTime = System.currentTimeMillis();
					Logger.getInstance().debug(getClass(), "Exception, no image for ISBN " + isbn + ": " + e.getMessage());

				} catch (NoClassDefFoundError e) {
					Logger.getInstance().debug(getClass(),
							"NoClassDefFoundError, no image for ISBN " + isbn + ": " + e.getMessage());

				} finally {
					if (urlConn != null) {
						try {
							Logger.getInstance().debug(getClass(), "closing URLConnection");
							// Closes the connection's input stream even after a partial read;
							// close failures are logged and not rethrown.
							urlConn.getInputStream().close();

						} catch (IOException e) {
							Logger.getInstance().debug(getClass(), e.getMessage());
						}// catch
					}// if
				}// finally
			}// if

			Logger.getInstance().debug(getClass(),
					"streaming took " + (System.currentTimeMillis() - begin) + " millies)");
		}// synchronized
	}// streamImage

	/**
	 * Linear scan over all 20 slots; empty slots are skipped and null is returned on a miss.
	 */
	private ByteCache getByteCacheFromCache(String isbn) {
		for (ByteCache byteCache : byteCaches) {
			if (byteCache != null && isbn.equals(byteCache.key)) {
				return byteCache;
			}// if
		}// for

		return null;
	}// gBCFC

	/**
	 * Downloads into a 32768-byte buffer: reads of 1024, 1024 and 500 bytes leave pointer at 2548
	 * and yield a 2548-byte array. A chunk that would bring the total to 32768 or more is not
	 * copied and clears fits, and the loop keeps reading to the end of the stream.
	 */
	private ByteCache getByteCache(String isbn) {
		int maxByteLength = 32768;
		boolean fits = true;
		int pointer = 0;
		byte[] allBytes = new byte[maxByteLength];
		int lenRead = 0;
		try {
			Logger.getInstance().debug(getClass(), "loading from URL for " + isbn);
			URLConnection urlConn = getURLConnection(isbn);

			byte[] buffer = new byte[1024];
			while ((lenRead = urlConn.getInputStream().read(buffer)) > 0) {
				if (pointer + lenRead < allBytes.length) {
					for (int i = 0; i < lenRead; i++) {
						allBytes[pointer + i] = buffer[i];
					}// for
					pointer += lenRead;

				} else {
					fits = false;
				}// if
			}// while
			urlConn.getInputStream().close();

			if (fits) {
				// pointer holds the number of bytes read; lenRead is the end-of-stream marker here
				byte[] bytes = new byte[pointer];
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = allBytes[i];
				}// for
				Logger.getInstance().debug(getClass(), "successfully cached image bytes for " + isbn);
				return new ByteCache(isbn, bytes, AVAILABILITY_EXISTS_AND_CACHED);

			} else {
				Logger.getInstance().debug(getClass(), isbn + " is now known as to big to buffer: " + (pointer + lenRead));
				return new ByteCache(isbn, null, AVAILABILITY_EXISTS_BUT_TO_BIG_TO_CACHE);
			}// if

		} catch (NullPointerException e) {
			Logger.getInstance().error(getClass(), e);
			return new ByteCache(isbn, null, AVAILABILITY_UNHANDLED_ERROR);

		} catch (Exception e) {
			// && binds tighter than ||, so this matches a message starting with the 403 text, or a
			// FileNotFoundException; such failures mark the ISBN as not existing without stamping
			// the failure time.
			if (e.getMessage() != null && e.getMessage().startsWith("Server returned HTTP response code: 403") || e instanceof FileNotFoundException) {
				Logger.getInstance().debug(getClass(), "Exception gBC, no image for ISBN " + isbn + ": " + e.getMessage());
				return new ByteCache(isbn, null, AVAILABILITY_NOT_EXISTING);
			}

			// Any other failure, such as a timeout or connection error, stamps the time so exists
			// stops loading uncached ISBNs for the pause period.
			lastTimeoutExceptionTime = System.currentTimeMillis();
			Logger.getInstance().debug(getClass(), "Unhandled error gBC " + e.getMessage());
			return new ByteCache(isbn, null, AVAILABILITY_UNHANDLED_ERROR);
		}// catch
	}// getByteCache

	/**
	 * Builds the cover URL from the hyphen-free ISBN and applies timeoutMillies to both connect
	 * and read; the connection is made only when the input stream is first requested.
	 */
	private URLConnection getURLConnection(String isbn)
			throws MalformedURLException, IOException {
		URL url = new URL("https://api.vlb.de/api/v1/cover/" + isbn + "/s?access_token=YOUR_ACCESS_TOKEN");

		Logger.getInstance().debug(getClass(), "connecting https://api.vlb.de/api/v1/cover/" + isbn+"...");
		URLConnection urlConn = url.openConnection();
		Logger.getInstance().debug(getClass(), "setting timeout value = " + timeoutMillies);
		urlConn.setConnectTimeout(timeoutMillies);
		urlConn.setReadTimeout(timeoutMillies);
		return urlConn;
	}// gUC	
}// IPWC ########
