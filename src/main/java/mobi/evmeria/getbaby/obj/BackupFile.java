/*
 * Plain holder for one backup entry: a path, a time, a version, a title and a size, each set and
 * read through accessors.
 */
package mobi.evmeria.getbaby.obj;

public class BackupFile {
    private String path;
    private long time;
    private int version;
    private String title;
    private long size;

    /**
     * The path starts as an empty string rather than null. The title stays null, and time, size
     * and version stay zero until they are set.
     */
    public BackupFile() {
        path = "";
        version = 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
