/*
 * Talks to a web service by form POST and fetches files by GET. Each request method only stores a
 * service method name and parallel parameter name and value arrays. getResponse later sends
 * whatever was stored last, so one request method must run before it. download reads a file in
 * chunks, reports progress to a listener and stops when cancel sets the shared flag. Failures are
 * appended to the shared error log and turn into "" or null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class SongApiClient {
    /**
     * Read from the karaoke.service setting, with a built-in default when it is unset.
     */
    private String url = MediaCapabilities.setting("karaoke.service", "http://karaoke.example/service/JSONwebservice");
    private String methodName;
    private boolean active = false;
    private String[] paramNames;
    private String[] paramValues;
    /**
     * Set by cancel and checked between chunks in download, which clears it before each read loop.
     */
    private boolean cancelled = false;

    public final void cancel() {
        this.cancelled = true;
    }

    /**
     * Sends the stored method and parameters as a form body and returns the reply decoded as
     * UTF-8. Any exception yields "", and a failure while closing also returns "", discarding text
     * that was already read.
     */
    private String postRequest(String[] names, String[] values) {
        HttpConnection connection = null;
        InputStream input = null;
        OutputStream output = null;

        String result;
        try {
            (connection = (HttpConnection)Connector.open(this.url)).setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.0");
            connection.setRequestProperty("Accept_Language", "en-US");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            output = connection.openOutputStream();
            // Only the values are form encoded; the method name and parameter names go in as they
            // are.
            String body = "method=" + this.methodName;

            for(int i = 0; i < names.length; ++i) {
                body = body + "&" + names[i] + "=" + encode(values[i]);
            }

            output.write(body.getBytes());
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            input = connection.openDataInputStream();

            int read;
            // The reply is read one byte at a time into a buffer and decoded only at the end, so
            // multi-byte characters are not split.
            while((read = input.read()) != -1) {
                buffer.write(read);
            }

            result = new String(buffer.toByteArray(), "UTF-8");
            return result;
        } catch (Exception e) {
            MediaCapabilities.errorLog = MediaCapabilities.errorLog + "GetDataByPostMethod:" + this.methodName + ":" + e.toString() + "\n";
            System.out.println(e);
            result = "";
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }

                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                MediaCapabilities.errorLog = MediaCapabilities.errorLog + "GetDataByPostMethod:" + this.methodName + ":" + e.toString() + "\n";
                System.out.println(e);
                return "";
            }

        }

        return result;
    }

    /**
     * The value form encoded: its UTF-8 bytes, each but letters, digits and "-_.*" as %XX, and a
     * space as "+".
     */
    private static String encode(String value) throws UnsupportedEncodingException {
        byte[] bytes = value.getBytes("UTF-8");
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes into 128 to 255, so both nibble lookups stay
            // inside the sixteen digits.
            char c = (char) (bytes[i] & 0xFF);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) >= 0) {
                encoded.append(c);
            } else if (c == ' ') {
                encoded.append('+');
            } else {
                // The high nibble comes first, so "/" becomes %2F and "é", whose UTF-8 bytes are
                // C3 A9, becomes %C3%A9.
                encoded.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return encoded.toString();
    }

    /**
     * Opens a new connection on each call and returns "" on any failure.
     */
    public final String getResponse() {
        return this.postRequest(this.paramNames, this.paramValues);
    }

    /**
     * None of the request methods touch the network; each overwrites the previous method name and
     * parameters.
     */
    public final void requestByArtist(String appKey, String artistId, String pageSize, String pageIndex) {
        this.methodName = "GetSongListByArtirts";
        String[] names = new String[]{"app_key", "artirtid", "pagesize", "pageindex"};
        String[] values = new String[]{appKey, artistId, pageSize, pageIndex};
        this.paramNames = names;
        this.paramValues = values;
    }

    public final void requestLatestVersion(String appKey, String appVersion) {
        this.methodName = "CheckAppVersion";
        String[] names = new String[]{"app_key", "app_version"};
        String[] values = new String[]{appKey, appVersion};
        this.paramNames = names;
        this.paramValues = values;
    }

    public final void requestBySubject(String appKey, String subjectId, String pageSize, String pageIndex) {
        this.methodName = "GetSongListBySubjects";
        String[] names = new String[]{"app_key", "subjectid", "pagesize", "pageindex"};
        String[] values = new String[]{appKey, subjectId, pageSize, pageIndex};
        this.paramNames = names;
        this.paramValues = values;
    }

    public final void requestLyric(String appKey, String songId, String format) {
        this.methodName = "GetSongLyric";
        String[] names = new String[]{"app_key", "songid", "format"};
        String[] values = new String[]{appKey, songId, format};
        this.paramNames = names;
        this.paramValues = values;
    }

    public final void requestArtists(String appKey, String pageSize, String pageIndex) {
        this.methodName = "GetArtirts";
        String[] names = new String[]{"app_key", "pagesize", "pageindex"};
        String[] values = new String[]{appKey, pageSize, pageIndex};
        this.paramNames = names;
        this.paramValues = values;
    }

    public final void requestSubjects(String appKey, String subjectId, String pageSize, String pageIndex) {
        this.methodName = "GetSubjects";
        String[] names = new String[]{"app_key", "subjectid", "pagesize", "pageindex"};
        String[] values = new String[]{appKey, subjectId, pageSize, pageIndex};
        this.paramNames = names;
        this.paramValues = values;
    }

    public final void requestHot(String appKey, String pageSize, String pageIndex) {
        this.methodName = "GetHotSongList";
        String[] names = new String[]{"app_key", "pagesize", "pageindex"};
        String[] values = new String[]{appKey, pageSize, pageIndex};
        this.paramNames = names;
        this.paramValues = values;
    }

    public final void requestBySearch(String appKey, String keyword, String pageSize, String pageIndex) {
        this.methodName = "SearchSong";
        String[] names = new String[]{"app_key", "keyword", "pagesize", "pageindex"};
        String[] values = new String[]{appKey, keyword, pageSize, pageIndex};
        this.paramNames = names;
        this.paramValues = values;
    }

    /**
     * Returns the body bytes, or null when the status is not 200, the length is unknown or not
     * positive, the download is cancelled or any exception occurs.
     */
    public final byte[] download(String address, ProgressListener listener) {
        HttpConnection connection = null;
        InputStream input = null;
        byte[] data = null;

        byte[] result;
        try {
            (connection = (HttpConnection)Connector.open(address)).setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.1 Configuration/CLDC-1.0");
            if (connection.getResponseCode() == 200) {
                input = connection.openInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int length;
                if ((length = (int)connection.getLength()) > 0) {
                    byte[] chunk = new byte[1024];
                    // The listener first gets the total length and then a running byte count after
                    // each chunk, so with 2500 bytes it sees 1024, 2048 and 2500.
                    listener.setLength(length);
                    int received = 0;
                    int read;
                    // Cleared here, just before the loop, so a cancel from an earlier download
                    // does not stop this one.
                    this.cancelled = false;

                    while((read = input.read(chunk)) > 0 && !this.cancelled) {
                        // A 5 ms pause per 1 KB chunk gives other threads time to run and to call
                        // cancel.
                        Thread.sleep(5L);
                        received += read;
                        listener.setProgress(received);
                        output.write(chunk, 0, read);
                    }

                    byte[] bytes = output.toByteArray();
                    data = !this.cancelled ? bytes : null;
                }
            }

            result = data;
        } catch (Exception e) {
            System.out.println(e);
            MediaCapabilities.errorLog = MediaCapabilities.errorLog + "GetData:" + address + ":" + e.toString() + "\n";
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                System.out.println(e);
                // An error while closing returns null even when the data was read completely.
                return null;
            }

        }

        return result;
    }
}
