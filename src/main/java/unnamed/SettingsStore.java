package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Handles persistent storage of shared application data. Stores current volume
 * / page size / quality settings.
 */
public final class SettingsStore {

	/** Current volume level (0-10 scale) */
	private int volumeLevel = 5;

	/** Songs per page (0-50) */
	private int pageSize = 10;
	
	/**
	 * Quality cycles through 1 to 3.
	 */
	private int quality = 3;

	/** Record store holding the settings */
	private RecordStore recordStore;
	
	public SettingsStore() {
		this.volumeLevel = 5;
		this.pageSize = 10;
		this.quality = 3;
	}
	
	/**
	 * No range checks here; only the step methods clamp.
	 */
	public final void update(int volume, int pageSize, int quality) {
		this.volumeLevel = volume;
		this.pageSize = pageSize;
		this.quality = quality;
	}

	/**
	 * Saves current app settings to RMS and applies them.
	 */
	public final void save() {
		this.writeRecords();
	
		MediaCapabilities.pageSize = this.pageSize;
		MediaCapabilities.volumeLevel = this.volumeLevel;
		MediaCapabilities.quality = this.quality;
	}
	
	public final void load() {
		// When nothing valid is stored, the current values are written so the store holds records
		// 1 to 3.
		boolean result = this.readRecords();
		if (result == false) {
			this.writeRecords();
		}

		MediaCapabilities.pageSize = this.pageSize;
		MediaCapabilities.volumeLevel = this.volumeLevel;
		MediaCapabilities.quality = this.quality;
	}
	
	public final int getVolume() {
		return this.volumeLevel;
	}
	
	public final int getPageSize() {
		return this.pageSize;
	}
	
	public final int getQuality() {
		return this.quality;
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
		this.pageSize++;
		if (this.pageSize > 50) {
			this.pageSize = 50;
		}
	}
	
	public final void decreasePageSize() {
		this.pageSize--;
		if (this.pageSize < 1) {
			this.pageSize = 1;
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
				this.pageSize = Integer.parseInt(temp);
				
				temp = new String(data3, 0, data3.length, "UTF-8");
				this.quality = Integer.parseInt(temp);
				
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
	 * Changes the current quality by one step in the sequence.
	 */
	public final void selectPreviousQuality() {
		// Move to previous quality
		this.quality--;
		// Wrap around from first to last mode
		if (this.quality == 0) {
			this.quality = 3;
		}

	}
	
	/**
	 * Changes the current quality by one step in the sequence.
	 */
	public final void selectNextQuality() {
		// Move to next quality in sequence
		this.quality++;
		// Wrap around from last to first mode
		if (this.quality == 4) {
			this.quality = 1;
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
			byte[] size = String.valueOf(this.pageSize)
					.getBytes("UTF-8");
			byte[] qual = String.valueOf(this.quality)
					.getBytes("UTF-8");
			
			// Each of IDs 1 to 3 that the store holds is overwritten, and the missing ones are
			// added, which gives them the next IDs since RMS numbers records from 1.
			if (numRecords > 0) {
				this.recordStore.setRecord(1, vol, 0, vol.length);
			} else this.recordStore.addRecord(vol, 0, vol.length);
			if (numRecords > 1) {
				this.recordStore.setRecord(2, size, 0, size.length);
			} else this.recordStore.addRecord(size, 0, size.length);
			if (numRecords > 2) {
				this.recordStore.setRecord(3, qual, 0, qual.length);
			} else this.recordStore.addRecord(qual, 0, qual.length);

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
