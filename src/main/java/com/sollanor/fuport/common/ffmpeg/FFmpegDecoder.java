/*
 * Decodes a media file through a native decoder using three threads. A reader thread pulls packets
 * and routes them into per-track audio and video queues, and one decode thread per track sends
 * packets to the native decoder and collects decoded frames into the shared trackFrames cache. The
 * packet queues are guarded by packetLock and its conditions, while the frame cache, byte count
 * and end flags are guarded by the inherited lock monitor. init picks the tracks, prepare resets
 * state and starts the threads, release cancels and joins them, and seek stops everything, frees
 * queued packets, seeks natively and restarts if reading was active. A packet whose handle is zero
 * marks the end of a track.
 */
package com.sollanor.fuport.common.ffmpeg;

import com.sollanor.fuport.common.media.NoConcernedTrackException;
import com.sollanor.fuport.common.utlis.BufferPool;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.PacketInfo;
import com.lemon.media.data.TrackInfo;
import com.lemon.media.decoder.MediaNativeDecoder;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 专门用于ffmpeg解码
 */
public final class FFmpegDecoder extends FFmpegBaseDecoder {

	/**
	 * Set by the audio decode thread when it finishes, and combined with videoEnded into
	 * endOfStream under lock.
	 */
	private boolean audioEnded;
	private FrameInfo mPendingFrame;
	private boolean videoEnded;

	/**
	 * Filled by the reader and drained from the head by the matching decode thread, always while
	 * packetLock is held.
	 */
	List<PacketInfo> audioPackets = new LinkedList<>();
	List<PacketInfo> videoPackets = new LinkedList<>();

	//视频或音频中，最大帧大小
	long maxFrameSize = 0;
	/**
	 * Picked in init; null means the file has no such track, and the matching index method then
	 * returns -1.
	 */
	TrackInfo audioTrack = null;
	TrackInfo videoTrack = null;

	/**
	 * Guards both packet queues and the reader's cancel flag. queueNotFull wakes the reader when a
	 * decode thread takes a packet, and the two NotEmpty conditions wake the decode threads.
	 */
	final Lock packetLock = new ReentrantLock();
	final Condition queueNotFull = packetLock.newCondition();
	final Condition audioNotEmpty = packetLock.newCondition();
	final Condition videoNotEmpty = packetLock.newCondition();

	private PacketReadThread readThread = null;
	TrackDecodeThread videoThread = null;
	TrackDecodeThread audioThread = null;

	public FFmpegDecoder(String path, int type){
		super(path, 500000, type);
	}

	//音频轨索引
	final int audioTrackIndex() {
		if (audioTrack == null) {
			return -1;
		}
		return audioTrack.trackIndex;
	}

	//视频轨索引
	final int videoTrackIndex() {
		if (videoTrack == null) {
			return -1;
		}
		return videoTrack.trackIndex;
	}

	@Override
	public synchronized void init() {
		super.init();

		readThread = null;
		videoThread = null;
		audioThread = null;
		videoPackets.clear();
		audioPackets.clear();
		bufferPool = new BufferPool(8);

		//获取音轨和视频轨的索引
		final int[] trackIndices = getPixels();
		// Any non-video track counts as audio, and a later track of the same kind replaces an
		// earlier one until both kinds are set. For example, indices [v0, v1, a2] end with
		// videoTrack v1 and audioTrack a2.
		for (int i = 0; i < trackIndices.length; i++) {
			if (videoTrack != null && audioTrack != null) {
				break;
			}
			final TrackInfo track = getTrackInfo(trackIndices[i]);
			if (track.isVideoType) {
				videoTrack = track;
			}else {
				audioTrack = track;
			}
		}
	}

	//启动音视频解码
	@Override
	public synchronized void prepare() {
		// Stops any threads from an earlier prepare, so calling it twice never leaves two readers
		// running.
		release();
		// Start tasks.
		boolean emptyTrack;
		synchronized (lock) {
			// The end flags and pending frame are reset under lock so readers never see a
			// half-reset state.
			emptyTrack = trackIndexes == null || trackIndexes.length <= 0;
			endOfStream = false;
			audioEnded = false;
			videoEnded = false;
			mPendingFrame = null;
		}
		//无视频或音轨可用，抛异常
		if (emptyTrack) {
			throw new NoConcernedTrackException(path);
		}
		//启动读取线程
		readThread = new PacketReadThread();
		readThread.start();
		//启动视频解码线程
		videoThread = new TrackDecodeThread(videoTrackIndex());
		videoThread.start();
		//启动音频解码线程
		audioThread = new TrackDecodeThread(audioTrackIndex());
		audioThread.start();
	}

	@Override
	public final void release() {
		// Uses the same monitor as the synchronized init, prepare and seek, so teardown cannot
		// interleave with them; it re-enters when called from prepare or seek.
		synchronized (this) {
			// The field is cleared before cancelling, so after release readThread is null and a
			// later seek does not restart decoding.
			final PacketReadThread readThread = this.readThread;
			this.readThread = null;

			if (readThread != null) {
				// The reader is stopped first, so no new packets reach the queues while the decode
				// threads are torn down.
				readThread.cancel();
			}
			if (readThread != null) {
				try {
					readThread.join();
				} catch (InterruptedException e) {
				}
			}
			if (audioThread != null) {
				// cancel wakes the thread from both its frame wait and its packet wait, so join
				// can return.
				audioThread.cancel();
				try {
					audioThread.join();
				} catch (InterruptedException e) {
				}
				audioThread = null;
			}
			if (videoThread != null) {
				videoThread.cancel();
				if (videoThread != null) {
					try {
						videoThread.join();
					} catch (InterruptedException e) {
					}
				}
				videoThread = null;
			}
		}
	}

	//快进到指定位置
	@Override
	public synchronized void seek(final long position) throws FFmpegFrameLoadException {
		// True once prepare has run and release has not, including after the reader stopped at end
		// of stream or on error, so seeking after playback ended restarts decoding.
		final boolean restart = readThread != null && !readThread.isCanceled();
		release();

		synchronized (lock) {
			// Frames decoded before the seek are dropped and their byte count is reset.
			trackFrames.clear();
			cachedBytes = 0;
		}

		// Queued packets hold native memory, so each is destroyed before the queues are emptied.
		packetLock.lock();
		for (PacketInfo packet : videoPackets) {
			if (packet.packetHandle != 0L) {
				MediaNativeDecoder.destroyPacket(nativeHandle, packet);
			}
		}
		for (PacketInfo packet : audioPackets) {
			if (packet.packetHandle != 0L) {
				MediaNativeDecoder.destroyPacket(nativeHandle, packet);
			}
		}
		videoPackets.clear();
		audioPackets.clear();
		packetLock.unlock();

		// Runs only after all threads are joined and the queues are freed, so no thread uses the
		// handle during the seek.
		final long error = MediaNativeDecoder.seek(nativeHandle, position);
		if (error != 0) {
			// Decoding stays stopped on failure, because prepare is skipped.
			throw new FFmpegFrameLoadException(error, "failed to seek to pos:" + position);
		}

		if (restart) {
			prepare();
		}
	}

	//解码线程
	final class TrackDecodeThread extends Thread {

		private int trackIndex;
		/**
		 * Atomic because other threads set it while this loop reads it without a lock.
		 */
		private AtomicBoolean mCanceled = new AtomicBoolean(false);
		/**
		 * Set only after the end packet is sent; it ends the outer loop and triggers the end-flag
		 * update.
		 */
		private boolean finished = false;
		/**
		 * True while the decoder may still hand back frames for the last packet sent. When false,
		 * the next step fetches a packet.
		 */
		private boolean receiving = false;

		public TrackDecodeThread(final int trackIndex) {
			//视频或音频的解码线程
			if (videoTrackIndex() == trackIndex) {
				setName("ffmpeg_video_decode");
			}else {
				setName("ffmpeg_audio_decode");
			}
			this.trackIndex = trackIndex;
		}

		@Override
		public final void run() {
			// Cache at most 3 frames for every track.
			final int cacheCapacity = 3;

			while (!mCanceled.get() && !finished) {
				PacketInfo currentPacket = null;
				while (true) {
					FrameInfo frame = new FrameInfo();
					// No pooled buffer is used until a frame size has been seen; after that, each
					// frame asks the pool for the largest size seen so far.
					byte[] buffer = maxFrameSize != 0 ? bufferPool.get((int) maxFrameSize) : null;
					if (null != buffer) {
						frame.data = buffer;
					}
					int error;
					if (receiving) {
						error = MediaNativeDecoder.getLogicError(MediaNativeDecoder.recieveFrame(nativeHandle, trackIndex,
								frame));
						if (error == 0) {
							//在同步代码里进行
							synchronized (lock) {
								lock.notifyAll();

								// Back-pressure: with 3 frames already queued for this track, it
								// blocks until a consumer takes one or the thread is canceled.
								while (trackFrames.get(trackIndex) != null && trackFrames.get(trackIndex).size() >= cacheCapacity
										&& !mCanceled.get()) {
									try {
										lock.wait();
									} catch (InterruptedException ignored) {
									}
								}

								// Updated under lock, so later buffer requests on both tracks are
								// large enough for the biggest frame seen.
								if (frame.len > maxFrameSize) {
									maxFrameSize = frame.len;
								}

								//获取该frame所属音轨的队列
								List<FrameInfo> frameQueue = trackFrames.get(frame.trackIndex);
								if (frameQueue == null) {
									frameQueue = new LinkedList<>();
									trackFrames.append(frame.trackIndex, frameQueue);
								}
								cachedBytes += frame.len;
								frameQueue.add(frame);
							}
							receiving = true;
						}else {
							// Any receive error, including a request for more input, switches back
							// to fetching a packet, and the unused buffer returns to the pool.
							receiving = false;

							bufferPool.put(buffer);
						}
					}else {
						// 18: the decoder needs the next packet
						error = 18;
					}

					if (error == 18) {
						// The packet from the previous send is destroyed only now, once the
						// decoder asks for more input.
						if (currentPacket != null && currentPacket.packetHandle != 0L) {
							MediaNativeDecoder.destroyPacket(nativeHandle, currentPacket);
						}

						packetLock.lock();
						if (trackIndex == videoTrackIndex()) {
							// Woken by the reader's signal or by cancel.
							while (videoPackets.size() == 0 && !mCanceled.get()) {
								try {
									videoNotEmpty.await();
								} catch (InterruptedException e) {
								}
							}
							// An empty queue after waking means the thread was canceled; the inner
							// loop ends with the lock released, and the outer loop then stops.
							if (videoPackets.size() > 0) {
								currentPacket = videoPackets.get(0);
								videoPackets.remove(0);
							}else {
								//exit thread.
								packetLock.unlock();
								break;
							}
						}else {
							while (audioPackets.size() == 0 && !mCanceled.get()) {
								try {
									audioNotEmpty.await();
								} catch (InterruptedException e) {
								}
							}
							if (audioPackets.size() > 0) {
								currentPacket = audioPackets.get(0);
								audioPackets.remove(0);
							}else {
								//exit thread.
								packetLock.unlock();
								break;
							}
						}

						// Lets the reader resume if it was throttled.
						queueNotFull.signalAll();
						packetLock.unlock();

						if (mCanceled.get()) {
							// The packet taken on cancel is never sent, so it is destroyed here.
							if (currentPacket.packetHandle != 0L) {
								MediaNativeDecoder.destroyPacket(nativeHandle, currentPacket);
							}
							break;
						}

						// The end packet is still sent to the decoder, then the thread stops and
						// reports the end of its track.
						if (currentPacket.packetHandle == 0L) {
							MediaNativeDecoder.sendPacket(nativeHandle, currentPacket.trackIndex, currentPacket);
							finished = true;
							break;
						}
						// Send current packet to decoder.
						receiving = true;
						MediaNativeDecoder.sendPacket(nativeHandle, currentPacket.trackIndex, currentPacket);
						continue;
					}
					// Other errors drop the current packet and leave the inner loop. The outer
					// loop then fetches the next packet, because receiving is false.
					if (error != 0) {
						if (currentPacket != null && currentPacket.packetHandle != 0L) {
							MediaNativeDecoder.destroyPacket(nativeHandle, currentPacket);
						}
						break;
					}
				}
			}

			// Notify with finished flag.
			if (finished) {
				synchronized (lock) {
					if (trackIndex == videoTrackIndex()) {
						videoEnded = true;
					}else {
						audioEnded = true;
					}

					// endOfStream is set only when every present track has finished. With both
					// tracks, video finishing first leaves it false until audio finishes.
					if (audioTrack != null && videoTrack != null) {
						endOfStream = videoEnded && audioEnded;
					}else if (audioTrack != null) {
						endOfStream = audioEnded;
					}else {
						endOfStream = videoEnded;
					}

					lock.notifyAll();
				}
			}
		}

		//取消解码
		public final void cancel() {
			// Set before notifying, so woken loops see the flag and exit.
			mCanceled.set(true);
			synchronized (lock) {
				lock.notifyAll();
			}

			//根据音频或者视频，通知工作
			packetLock.lock();
			if (trackIndex == videoTrackIndex()) {
				videoNotEmpty.signalAll();
			}else {
				audioNotEmpty.signalAll();
			}
			packetLock.unlock();
		}
	}

	//读取packet的线程
	final class PacketReadThread extends Thread {

		/**
		 * Read and written only under packetLock, through isCanceled and cancel.
		 */
		private boolean mCanceled = false;

		public PacketReadThread() {
			super("ffmpeg_frame_read");
		}

		@Override
		public final void run() {
			FFmpegFrameLoadException exception = null;

			RET:
			while (!isCanceled()) {
				// Get next packet.
				try {
					final PacketInfo nextPacket = new PacketInfo();
					final long errorCode = MediaNativeDecoder.getNextPacket(nativeHandle, nextPacket);
					int error = MediaNativeDecoder.getLogicError(errorCode);
					// 1: end of stream
					if (error == 1) {
						// A zero handle marks the end and also keeps the code below from
						// destroying the packet.
						nextPacket.packetHandle = 0;
					}else if (error != 0) {
						throw new FFmpegFrameLoadException(error, MediaNativeDecoder.getFFmpegError(errorCode),
								"failed to get next frame!");
					}

					//找到一个指定轨道的packet
					boolean found = false;
					// Packets from tracks outside trackIndexes are destroyed and skipped.
					for (int trackIndex : trackIndexes) {
						if (trackIndex == nextPacket.trackIndex) {
							found = true;
							break;
						}
					}
					if (!found) {
						if (nextPacket.packetHandle != 0) {
							MediaNativeDecoder.destroyPacket(nativeHandle, nextPacket);
						}
						continue;
					}

					// 压入队列
					packetLock.lock();
					if (nextPacket.packetHandle != 0L) {
						// A listed track that is neither the chosen audio nor the chosen video
						// track is not queued.
						if (audioTrackIndex() == nextPacket.trackIndex) {
							audioPackets.add(nextPacket);
							audioNotEmpty.signalAll();
						} else if (videoTrackIndex() == nextPacket.trackIndex) {
							videoPackets.add(nextPacket);
							videoNotEmpty.signalAll();
						}
					} else {
						// Each present track gets its own end packet so that every decode thread
						// finishes, and then the reader exits.
						if (audioTrack != null) {
							PacketInfo audioEOFPacket = new PacketInfo();
							audioEOFPacket.trackIndex = audioTrackIndex();
							audioEOFPacket.packetHandle = 0;
							audioPackets.add(audioEOFPacket);
							audioNotEmpty.signalAll();
						}
						if (videoTrack != null) {
							PacketInfo videoEOFPacket = new PacketInfo();
							videoEOFPacket.trackIndex = videoTrackIndex();
							videoEOFPacket.packetHandle = 0;
							videoPackets.add(videoEOFPacket);
							videoNotEmpty.signalAll();
						}
						packetLock.unlock();
						break;
					}

					//足够解码时，等待另一条轨道的可用空闲
					boolean full;
					do {
						packetLock.lock();
						// Reading pauses only while both queues hold more than 25 packets. With 30
						// video and 10 audio packets it keeps reading until audio catches up.
						full = 25 < audioPackets.size()
								&& 25 < videoPackets.size();
						packetLock.unlock();
						if (full && !isCanceled()) {
							try {
								queueNotFull.await();
							} catch (InterruptedException e) {
							}
						}else {
							break;
						}
					}while (true);
					packetLock.unlock();

				}catch (FFmpegFrameLoadException ffmpegFLE) {
					exception = ffmpegFLE;
					break RET;
				}
			}

			if (exception != null) {
				//遇到异常时，报告错误并停止解码线程
				setLoadError(exception);
				if (audioThread != null) {
					audioThread.cancel();
					try {
						audioThread.join();
					} catch (InterruptedException e) {
					}
					audioThread = null;
				}
				if (videoThread != null) {
					videoThread.cancel();
					if (videoThread != null) {
						try {
							videoThread.join();
						} catch (InterruptedException e) {
						}
					}
					videoThread = null;
				}
			}
		}

		//取消读取
		public final void cancel() {
			packetLock.lock();
			// Set under packetLock, the same lock isCanceled reads under.
			mCanceled = true;
			queueNotFull.signalAll();
			packetLock.unlock();
		}

		//是否取消了读取
		public final boolean isCanceled() {
			packetLock.lock();
			final boolean canceled = mCanceled;
			packetLock.unlock();
			return canceled;
		}
	}
	
}
