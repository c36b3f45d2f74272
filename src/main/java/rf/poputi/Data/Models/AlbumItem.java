/*
 * Album name, path and timestamp, all kept as plain strings.
 */
package rf.poputi.Data.Models;

public class AlbumItem {
    public String album, path, timestamp;

    public AlbumItem(String album, String path, String timestamp) {
        this.album = album;
        this.path = path;
        this.timestamp = timestamp;
    }
}
