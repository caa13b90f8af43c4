package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Handles persistent storage of shared application data. Stores current volume
 * / timing settings.
 */
public final class SettingsStore {

	/** Current volume level (0-10 scale) */
	private int volumeLevel = 5;

	/** Current display timing offset (0-50) */
	private int timingOffset = 10;
	
	/**
	 * Display mode cycles through 1 to 3.
	 */
	private int displayMode = 3;

	/** Record store holding the settings */
	private RecordStore recordStore;
	
	public SettingsStore() {
		this.volumeLevel = 5;
		this.timingOffset = 10;
		this.displayMode = 3;
	}
	
	/**
	 * No range checks here; only the step methods clamp.
	 */
	public final void update(int volume, int timing, int displayMode) {
		this.volumeLevel = volume;
		this.timingOffset = timing;
		this.displayMode = displayMode;
	}

	/**
	 * Saves current app settings to RMS and applies them.
	 */
	public final void save() {
		this.writeRecords();
	
		MediaCapabilities.pageSize = this.timingOffset;
		MediaCapabilities.volumeLevel = this.volumeLevel;
		MediaCapabilities.quality = this.displayMode;
	}
	
	public final void load() {
		// When nothing valid is stored, the current values are written so the store holds records
		// 1 to 3.
		boolean result = this.readRecords();
		if (result == false) {
			this.writeRecords();
		}

		MediaCapabilities.pageSize = this.timingOffset;
		MediaCapabilities.volumeLevel = this.volumeLevel;
		MediaCapabilities.quality = this.displayMode;
	}
	
	public final int getVolume() {
		return this.volumeLevel;
	}
	
	public final int getPageSize() {
		return this.timingOffset;
	}
	
	public final int getQuality() {
		return this.displayMode;
	}
	
	public final void increaseVolume() {
		this.volumeLevel++;
		if (this.volumeLevel > 10) {
			this.volumeLevel = 10;
		}
	}
	
	public final void decreaseVolume() {
		this.volumeLevel--;
		if (this.volumeLevel < 0) {
			this.volumeLevel = 0;
		}
	}
	
	public final void increasePageSize() {
		this.timingOffset++;
		if (this.timingOffset > 50) {
			this.timingOffset = 50;
		}
	}
	
	public final void decreasePageSize() {
		this.timingOffset--;
		if (this.timingOffset < 0) {
			this.timingOffset = 0;
		}
	}

	/**
	 * Reads settings from RMS storage.
	 */
	private boolean readRecords() {
		String temp;
		try {
			this.openStore();
			int record = this.recordStore.getNumRecords();
			if (record > 0) {
				// Read stored settings records
				byte[] data1 = this.recordStore.getRecord(1);
				byte[] data2 = this.recordStore.getRecord(2);
				byte[] data3 = this.recordStore.getRecord(3);
				
				temp = new String(data1, 0, data1.length, "UTF-8");
				// If a later record fails to read or parse, fields parsed earlier keep their new
				// values and false is returned.
				this.volumeLevel = Integer.parseInt(temp);
				
				temp = new String(data2, 0, data2.length, "UTF-8");
				this.timingOffset = Integer.parseInt(temp);
				
				temp = new String(data3, 0, data3.length, "UTF-8");
				this.displayMode = Integer.parseInt(temp);
				
			} else {
				this.closeStore();
				return false;
			}
			this.closeStore();
		} catch (Exception e) {
			e.printStackTrace();
			this.closeStore();
			return false;
		}
		return true;
	}

	/**
	 * Changes the current display mode by one step in the sequence.
	 */
	public final void selectPreviousQuality() {
		// Move to previous display mode
		this.displayMode--;
		// Wrap around from first to last mode
		if (this.displayMode == 0) {
			this.displayMode = 3;
		}

	}
	
	/**
	 * Changes the current display mode by one step in the sequence.
	 */
	public final void selectNextQuality() {
		// Move to next display mode in sequence
		this.displayMode++;
		// Wrap around from last to first mode
		if (this.displayMode == 4) {
			this.displayMode = 1;
		}

	}
	
	/**
	 * Writes settings to RMS storage.
	 */
	private void writeRecords() {
		// Failures are ignored, and the settings then stay unsaved.
		try {
			this.openStore();
			int numRecords = this.recordStore.getNumRecords();

			// Convert settings to byte arrays for storage
			byte[] vol = String.valueOf(this.volumeLevel).getBytes("UTF-8");
			byte[] timing = String.valueOf(this.timingOffset)
					.getBytes("UTF-8");
			byte[] disp = String.valueOf(this.displayMode)
					.getBytes("UTF-8");
			
			// Each of IDs 1 to 3 that the store holds is overwritten, and the missing ones are
			// added, which gives them the next IDs since RMS numbers records from 1.
			if (numRecords > 0) {
				this.recordStore.setRecord(1, vol, 0, vol.length);
			} else this.recordStore.addRecord(vol, 0, vol.length);
			if (numRecords > 1) {
				this.recordStore.setRecord(2, timing, 0, timing.length);
			} else this.recordStore.addRecord(timing, 0, timing.length);
			if (numRecords > 2) {
				this.recordStore.setRecord(3, disp, 0, disp.length);
			} else this.recordStore.addRecord(disp, 0, disp.length);

			this.closeStore();
		} catch (Exception e) {
			this.closeStore();
		}
	}

	private void openStore() {
		try {
			// Creates the store named "setting" if it is missing. On failure recordStore keeps its
			// previous value, possibly null, and the callers' next calls throw into their own
			// catch.
			this.recordStore = RecordStore.openRecordStore("setting",
					true);
		} catch (Exception e) {

		}
	}

	private void closeStore() {
		try {
			this.recordStore.closeRecordStore();
		} catch (Exception e) {

		}
	}
}
