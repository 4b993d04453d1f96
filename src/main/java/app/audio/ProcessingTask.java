/*
 * Consumer loop that takes sample blocks from the decoder's fftQueue and averages the FFT spectra
 * of each block's fftSize chunks into one row of drawBuffer. Full batches of maxFrames rows go to
 * updateDrawing. Once decodeCount reaches columnCount, partial batches are flushed too. A block of
 * length zero or one ends the loop.
 */
package app.audio;

import java.util.Arrays;

public final class ProcessingTask implements Runnable {
	public final AudioFftDecoder processor;
	public ProcessingTask(AudioFftDecoder processor) {this.processor = processor;}
	@Override public final void run() {
		AudioFftDecoder p = processor;
		Arrays.fill(p.drawBuffer, 0.0f);
		float[] localBuffer = new float[p.halfFftSize];
		int drawingCycles = 0;
		try {
			while (p.isRunning()) {
				float[] chunk = p.fftQueue.take();
				if (chunk.length > 0) p.fftCount++;
				// Records the lowest remaining queue capacity seen so far.
				if (p.fftQueue.remainingCapacity() < p.fftQueueCapacity) {
					p.fftQueueCapacity = p.fftQueue.remainingCapacity();
				}
				if (chunk.length <= 1) break;
				// A block that grew by the remainder frames holds more chunks than the first ones.
				int chunks = chunk.length / p.fftSize;
				// Each spectrum is scaled by 1/chunks so the row is their mean; with 4 chunks,
				// each adds 0.25 of its values.
				float fftChunksInv = 1.0f / chunks;
				Arrays.fill(localBuffer, 0.0f);
				for (int k = 0; k < chunks && p.isRunning(); k++) {
					p.runFft(chunk, k * p.fftSize);
					for (int j = 0; j < p.fftOutput.length; j++) {
						localBuffer[j] += fftChunksInv * p.fftOutput[j];
					}
				}
				// Row r of the current batch lands at offset r × halfFftSize.
				System.arraycopy(localBuffer, 0, p.drawBuffer, drawingCycles * p.halfFftSize, p.halfFftSize);
				drawingCycles++;
				if (drawingCycles >= p.maxFrames) {
					p.updateDrawing(p.maxFrames);
					drawingCycles = 0;
				}
				// Once decodeCount reaches columnCount, rows that do not fill the buffer are
				// flushed too.
				if (++p.decodeCount >= p.columnCount && drawingCycles != 0) {
					p.updateDrawing(drawingCycles);
				}
				if (!p.isRunning()) {
					p.fftQueue.clear();
				}
			}
		} catch (InterruptedException|NullPointerException e) {}
	}
}
