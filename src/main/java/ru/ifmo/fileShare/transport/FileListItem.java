package ru.ifmo.fileShare.transport;

import java.io.Serializable;

import ru.ifmo.fileShare.util.FolderInfo;

/**
 * The type File list item: what the server says of one entry of a shared folder.
 */
public class FileListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private long fileID;
    private String name;
    private String path;
    private boolean directory;
    private long length;
    private long lastModified;
    private boolean hasChildren;

    /**
     * Instantiates a new File list item.
     *
     * @param info the shared file or folder
     */
    public FileListItem(FolderInfo info) {
        fileID = info.getFileID();
        name = info.getName();
        path = info.getPath();
        directory = info.isDirectory();
        length = info.getLength();
        lastModified = info.getLastModified();
        hasChildren = info.hasChildren();
    }

    public long getFileID() {
        return fileID;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getLength() {
        return length;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean hasChildren() {
        return hasChildren;
    }
}
