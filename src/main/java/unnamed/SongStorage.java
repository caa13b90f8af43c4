/*
 * Persists songs in two places. A record in the "songs" record store holds the id, name, artist,
 * MIME type, lyric and media file address as UTF strings, in that order. The media bytes go to a
 * file named karaoke_ plus the song id under the root chosen by setStorageRoot. Songs are matched
 * by id, and saveSong first deletes any earlier record and file with the same id, then writes the
 * file and appends a new record. Failures in save, delete and lookup are appended to
 * MediaCapabilities.errorLog instead of thrown, while loadSavedSongs throws them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Saved songs: each song's fields, lyric and media file address in a record of the "songs"
 * record store, its media bytes in a file under the chosen file system root.
 */
public final class SongStorage {
    /** The saved songs, as the last loadSavedSongs() read them. */
    public static Vector savedSongs = new Vector();
    /**
     * Null until setStorageRoot succeeds. saveSong puts it directly before the file name, so it
     * ends with a slash, as in "c/".
     */
    private static String storageRoot;

    public static String getStorageRoot() {
        return storageRoot;
    }

    /** Chooses a root of FileSystemRegistry.listRoots(), e.g. "c/"; false when it can't be opened. */
    public static boolean setStorageRoot(String root) {
        // The root is kept only when the connection reports it exists. A failure to open it leaves
        // the previous root in place.
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + root);
            boolean exists = fc.exists();
            fc.close();
            if (exists) storageRoot = root;
            return exists;
        } catch (Exception e) {
            MediaCapabilities.errorLog += "SongStorage:setStorageRoot():" + e.toString() + "\n";
            return false;
        }
    }

    /** Reads every record: {record id, Song, media file address}. */
    private static Vector readRecords(RecordStore store) throws Exception {
        Vector records = new Vector();
        // Record ids start at 1 and deleted ids leave gaps, so each id below getNextRecordID is
        // tried and missing ones are skipped.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            byte[] data;
            try {
                data = store.getRecord(id);
            } catch (InvalidRecordIDException deleted) {
                continue;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Fields must be read in the order saveSong writes them: id, name, artist, MIME type,
            // lyric, then address.
            Song song = new Song(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF());
            song.setLyric(in.readUTF());
            // Each entry is {Integer record id, Song, media file address}; deleteSong needs the
            // record id.
            records.addElement(new Object[] {new Integer(id), song, in.readUTF()});
        }
        return records;
    }

    private static Object[] find(RecordStore store, Song song) throws Exception {
        Vector records = readRecords(store);
        for (int i = 0; i < records.size(); i++) {
            Object[] record = (Object[]) records.elementAt(i);
            // The first record whose id matches is returned.
            if (((Song) record[1]).getId().equals(song.getId())) return record;
        }
        return null;
    }

    public static void loadSavedSongs() throws Exception {
        RecordStore store = RecordStore.openRecordStore("songs", true);
        try {
            Vector records = readRecords(store);
            // savedSongs is replaced only after every record has been read, so a read failure
            // leaves the old list.
            savedSongs = new Vector();
            for (int i = 0; i < records.size(); i++) savedSongs.addElement(((Object[]) records.elementAt(i))[1]);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Writes the media file and the record, replacing an earlier save of the same song. */
    public static boolean saveSong(Song song) {
        try {
            // Removing the earlier save first keeps one record per song id.
            deleteSong(song);
            String address = "file:///" + storageRoot + "karaoke_" + song.getId();
            FileConnection fc = (FileConnection) Connector.open(address);
            if (!fc.exists()) fc.create();
            OutputStream out = fc.openOutputStream();
            out.write(song.getMediaData());
            out.close();
            fc.close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeUTF(song.getId());
            data.writeUTF(song.getName());
            data.writeUTF(song.getArtist());
            data.writeUTF(song.getMimeType());
            data.writeUTF(song.getLyric());
            // The full address is stored, so deletion and lookup reopen exactly this file even if
            // the root changes later.
            data.writeUTF(address);
            RecordStore store = RecordStore.openRecordStore("songs", true);
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            MediaCapabilities.errorLog += "SongStorage:saveSong():" + e.toString() + "\n";
            return false;
        }
    }

    /** Removes the song's record and media file, if it was saved. */
    public static void deleteSong(Song song) {
        try {
            RecordStore store = RecordStore.openRecordStore("songs", true);
            Object[] record = find(store, song);
            if (record != null) {
                store.deleteRecord(((Integer) record[0]).intValue());
                FileConnection fc = (FileConnection) Connector.open((String) record[2]);
                if (fc.exists()) fc.delete();
                fc.close();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            MediaCapabilities.errorLog += "SongStorage:deleteSong():" + e.toString() + "\n";
        }
    }

    /** The saved media bytes of the song, or null. */
    public static byte[] lookupStored(Song song) {
        try {
            RecordStore store = RecordStore.openRecordStore("songs", true);
            Object[] record = find(store, song);
            store.closeRecordStore();
            // The store is closed before the file is opened, so a song with no record returns null
            // without touching the file system.
            if (record == null) return null;
            FileConnection fc = (FileConnection) Connector.open((String) record[2]);
            byte[] data = MediaCapabilities.readAll(fc.openInputStream());
            fc.close();
            return data;
        } catch (Exception e) {
            MediaCapabilities.errorLog += "SongStorage:lookupStored():" + e.toString() + "\n";
            return null;
        }
    }
}
