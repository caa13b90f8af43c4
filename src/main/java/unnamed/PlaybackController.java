package unnamed;

import java.util.Vector;

import javax.microedition.media.Player;

/**
 * Controls timed lyric display. Highlights each line of lyrics as it's played.
 */
public final class PlaybackController implements Runnable {
	/** Audio player object for tracking playback time */
	private Player player;
	
	/** Flag indicating if display thread is active */
	private boolean running = false;
	
	/** Whether the display follows the player's media time (or fixed timing) */
	private boolean voiceEnabled = true;
	
	/** Progress display updated along with the lyrics */
	private PlaybackCallback progressTracker;
	
	/** Lyric display component for first line */
	private LyricComponent lineA;
	
	/** Lyric display component for second line */
	private LyricComponent lineB;
	
	/** Collection of parsed lyric lines with timing data */
	private Vector lyricLines;
	
	/** Timestamp of the last syllable of the lyrics */
	private long totalDuration;
	
	/**
	 * Creates a playback controller with specified components.
	 */
	public PlaybackController(PlaybackCallback callback, LyricComponent component1, LyricComponent component2) {
		this.progressTracker = callback;
		this.lineA = component1;
		this.lineB = component2;
		this.running = false;
		this.voiceEnabled = true;
	}
	
	/**
	 * Sets the lyric lines collection with timing data.
	 */
	public final void setLyricLines(Vector lines) {
		this.lyricLines = lines;
		
		// Calculate total playback duration
		long totalDuration = 0L;
		if (this.lyricLines != null) {
			int numLines = lyricLines.size();
			// A non-null vector must hold at least one line, and its last line at least one
			// syllable. That syllable's timestamp becomes the total duration.
			LyricLine lastLine = (LyricLine) lyricLines.elementAt(numLines - 1);
			int numSyllables = lastLine.size();
			int lastSyllableIndex = numSyllables - 1;
			totalDuration = lastLine.get(lastSyllableIndex).getTimestamp();
		}
		
		this.totalDuration = totalDuration;
	}
	
	/**
	 * Sets the audio player for playback synchronization.
	 */
	public final void setPlayer(Player mediaPlayer) {
		this.player = mediaPlayer;
	}
	
	/**
	 * Sets whether to use audio synchronization or time-based display.
	 */
	public final void setVoiceEnabled(boolean enable) {
		this.voiceEnabled = enable;
	}
	
	/**
	 * Runs the display loop for the selected mode.
	 */
	public final void run() {
		if (voiceEnabled) {
			displayWithVoice();
		} else {
			displayWithoutVoice();
		}
	}

	public final boolean isRunning() {
		return this.running;
	}
	
	/**
	 * Shows both lyric lines and starts the display thread.
	 */
	public final void play() {
		PlaybackController self = this;
		try {
			self.lineA.setVisible(true);
			self.lineB.setVisible(true);
			
			// Start display thread
			self.running = true;
			// running is set before the thread starts, so the loop does not exit at once.
			// Exceptions are logged to MediaCapabilities.errorLog, not thrown.
			Thread thread = new Thread(this);
			thread.start();
		} catch (Exception e) {
			MediaCapabilities.errorLog += "KaraPlayerDisplay:StartDisplay()"
					+ e.toString() + "\n";
		}
	}
	
	/**
	 * Stops the display thread.
	 */
	public final synchronized void onEndOfMedia() {
		// The loops check this flag between steps, so the thread ends after its current sleep.
		running = false;
	}
	
	/**
	 * Displays lyrics without audio synchronization using timed duration.
	 */
	private void displayWithoutVoice() {
		PlaybackController self = this;
		try {
			int numLines = lyricLines.size();
			int currentLine = 0;
			LyricComponent currentComponent = null;
		
			// Pass the total duration and reset the progress
			progressTracker.setDuration(totalDuration);
			progressTracker.setRunning(true);
			progressTracker.setPosition(0L);
		
			while (running) {
				// Validate line index
				if (currentLine >= numLines) break;
				
				// Alternate between components using modulo pattern
				if (currentLine % 2 == 0) {
					// Even index - use first component
					self.lineA.setLine((LyricLine) lyricLines.elementAt(currentLine));
					// The current line gets one first color and the upcoming line in the other
					// component a different one; both have their highlight reset.
					self.lineA.setColors(16776960, 3394560);
					self.lineA.setHighlightIndex(-1);
					// Set next line in other component
					if (currentLine < numLines - 1) {
						self.lineB.setLine((LyricLine) lyricLines.elementAt(currentLine + 1));
						self.lineB.setColors(16777215, 3394560);
						self.lineB.setHighlightIndex(-1);
					}
					
					currentComponent = self.lineA;
				} else {
					// Odd index - use second component
					self.lineB.setLine((LyricLine) lyricLines.elementAt(currentLine));
					self.lineB.setColors(16776960, 3394560);
					self.lineB.setHighlightIndex(-1);
					if (currentLine < numLines - 1) {
						self.lineA.setLine((LyricLine) lyricLines.elementAt(currentLine + 1));
						self.lineA.setColors(16777215, 3394560);
						self.lineA.setHighlightIndex(-1);
					}
					
					currentComponent = self.lineB;
				}
				
				// Process syllables in current line
				int numSyllables = currentComponent.getLineCount();
				int currentSyllable = 0;
				
				while (currentSyllable < numSyllables) {
					// Check for stop flag
					if (!running) {
						break;
					}
					
					// Get syllable timestamp and update progress
					long syllableTimestamp = currentComponent.getSyllable(currentSyllable).getTimestamp();
					currentComponent.setHighlightIndex(currentSyllable);
					progressTracker.setPosition(syllableTimestamp);
					
					// Refresh UI components
					currentComponent.repaint();
					progressTracker.repaint();
					// Wait until the next syllable's timestamp
					if (currentSyllable < numSyllables - 1) {
						long nextTimestamp = currentComponent
								.getSyllable(currentSyllable + 1).getTimestamp();
						// Sleeps the gap between syllable timestamps, e.g. 1000 and 1400 give 400
						// ms. Timestamps must not decrease: a negative value makes Thread.sleep
						// throw IllegalArgumentException, which the outer catch logs, ending the
						// display.
						long duration = nextTimestamp - syllableTimestamp;
						try {
							Thread.sleep(duration);
						} catch (InterruptedException e) {
							MediaCapabilities.errorLog += "KaraPlayerDisplay:DisplayWithoutVoice()"
									+ e.toString() + "\n";
						}
					}
					
					currentSyllable++;
				}
				
				// Wait for the gap before the next line
				if (currentLine < numLines - 1) {
					long nextLineTimestamp = ((LyricLine) lyricLines
							.elementAt(currentLine + 1)).get(0).getTimestamp();
					long currentLineEnd = currentComponent.getSyllable(numSyllables - 1).getTimestamp();
					// Gap from this line's last syllable to the next line's first.
					long lineGap = nextLineTimestamp - currentLineEnd;
					try {
						Thread.sleep(lineGap);
					} catch (InterruptedException e) {
						MediaCapabilities.errorLog += "KaraPlayerDisplay:DisplayWithoutVoice()"
								+ e.toString() + "\n";
					}
				}
				
				currentLine++;
			}
			
			// Progress is reset after the last line or after a stop.
			progressTracker.setRunning(false);
			progressTracker.setPosition(0L);
		
		} catch (Exception e) {
			MediaCapabilities.errorLog += "KaraPlayerDisplay:DisplayWithoutVoice()" + e.toString() + "\n";
		}
	}
	

	
	
	private void displayWithVoice() {
		PlaybackController self = this;
		try {
			int numLines = lyricLines.size();
			int currentLine = 0;
			LyricComponent currentComponent = null;
			// The duration is passed on only when a player exists and is not closed.
			if (self.player == null || self.player.getState() == Player.CLOSED){
			}
			else
			{
				// Pass the total duration
				progressTracker.setDuration(totalDuration);
			}
		
			// Mark the progress display as running
			
			progressTracker.setRunning(true);
			
			// Reset the progress position
			progressTracker.setPosition(0L);
			
			while (running && currentLine < numLines) {
				// Alternate between lines at even vs odd line index
				if (currentLine % 2 == 0) {
					// Load the current line into the first component
					self.lineA.setLine((LyricLine) lyricLines.elementAt(currentLine));
					// Set the colors
					self.lineA.setColors(16776960, 3394560);
					// Reset the highlight
					self.lineA.setHighlightIndex(-1);
					// Load the next line into the second component
					if (currentLine < numLines - 1) {
						self.lineB.setLine((LyricLine) lyricLines.elementAt(currentLine + 1));
						self.lineB.setColors(16777215, 3394560);
						self.lineB.setHighlightIndex(-1);
					}
					// Show component lines
					currentComponent = self.lineA;
				} else {
					// Load the current line into the second component
					self.lineB.setLine((LyricLine) lyricLines.elementAt(currentLine));
					// Set the colors
					self.lineB.setColors(16776960, 3394560);
					// Reset the highlight
					self.lineB.setHighlightIndex(-1);
					// Load the next line into the first component
					if (currentLine < numLines - 1) {
						self.lineA.setLine((LyricLine) lyricLines.elementAt(currentLine + 1));
						self.lineA.setColors(16777215, 3394560);
						self.lineA.setHighlightIndex(-1);
					}
					// component line 2
					currentComponent = self.lineB;
					
				}
				
				// Number of syllables in the current line
				int numSyllables = currentComponent.getLineCount();
				long countdownMs = 0;
				int currentSyllable = 0;

				// Process the lyric line until it's all shown
				while (currentSyllable < numSyllables && running) {
					// sleep
					try {
						// Polls every 50 ms. Without a player, or while it is not STARTED, no
						// syllable advances and the loop only waits for stop().
						Thread.sleep(50L);
					} catch (InterruptedException e) {
					}
				
						// Use the player for timing while available and playing
						if (self.player != null) {
							int state = self.player.getState();
							if (state == Player.STARTED) {
								long mediaTime = self.player.getMediaTime();
								// Media time is in microseconds, e.g. 2,350,000 becomes 2350 ms.
								long currentMediaTime = mediaTime / 1000L;
								if (currentMediaTime >= currentComponent
										.getSyllable(currentSyllable).getTimestamp()) {
									currentComponent
											.setHighlightIndex(currentSyllable);
									// Update the progress position
									progressTracker.setPosition(currentMediaTime);
									
									// Update the UI
									currentComponent.repaint();
									progressTracker.repaint();
									
									// Get next syllable and continue processing
									currentSyllable++;
									
								} else {
									// Media time is behind, count the elapsed time slices
									countdownMs += 50L;
									// Update line syllable if we've reached it or gone over
									if (countdownMs >= currentComponent
											.getSyllable(currentSyllable).getTimestamp()) {
										currentComponent
												.setHighlightIndex(currentSyllable);
										// Update the progress position
										progressTracker.setPosition(currentMediaTime);
										// Update the UI
										currentComponent.repaint();
										progressTracker.repaint();
										currentSyllable++;
										countdownMs = 0L;
									}
								}
							}
						}
					
					
				}
				
				try {
					// A 50 ms pause between lines.
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					MediaCapabilities.errorLog += "KaraPlayerDisplay:DisplayWithVoice()"
							+ e.toString() + "\n";
				}
				
				// Move to next set of lines
				currentLine++;
			}
			
			// Mark the progress display as stopped
			
			progressTracker.setRunning(false);
			// Reset the progress position
			progressTracker.setPosition(0L);
		} catch (Exception e) {
			MediaCapabilities.errorLog += "KaraPlayerDisplay:DisplayWithVoice()" + e.toString() + "\n";
		}
	}
}
