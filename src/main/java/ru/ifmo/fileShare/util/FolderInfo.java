package ru.ifmo.fileShare.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import ru.ifmo.fileShare.transport.FileListItem;

/**
 * The type Folder info: a shared file or folder, read from this computer or listed by a server.
 */
public class FolderInfo {
    private static final AtomicLong lastID = new AtomicLong();

    private long fileID;
    private String name;
    private String path;
    private boolean directory;
    private long length;
    private long lastModified;
    private boolean hasChildren;
    private boolean loaded;
    private boolean selected;
    private List<FolderInfo> children;
    private FolderInfo parent;

    /**
     * Reads a file or a folder of this computer with its whole tree; each gets an id unique in the program.
     *
     * @param file the file
     */
    public FolderInfo(File file) {
        fileID = lastID.incrementAndGet();
        name = file.getName();
        path = file.getAbsolutePath();
        directory = file.isDirectory();
        length = file.length();
        lastModified = file.lastModified();
        loaded = true;
        if (directory) {
            List<FolderInfo> list = new ArrayList<FolderInfo>();
            File[] files = file.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File child : files) {
                    list.add(new FolderInfo(child));
                }
            }
            setChildren(list);
            hasChildren = !list.isEmpty();
        }
    }

    /**
     * Instantiates a new Folder info from what a server said of it; its children are not loaded.
     *
     * @param item the item
     */
    public FolderInfo(FileListItem item) {
        fileID = item.getFileID();
        name = item.getName();
        path = item.getPath();
        directory = item.isDirectory();
        length = item.getLength();
        lastModified = item.getLastModified();
        hasChildren = item.hasChildren();
    }

    /**
     * Wraps a list received from a server.
     *
     * @param items the items
     * @return the list
     */
    public static List<FolderInfo> wrap(FileListItem[] items) {
        List<FolderInfo> list = new ArrayList<FolderInfo>();
        for (FileListItem item : items) {
            list.add(new FolderInfo(item));
        }
        return list;
    }

    /**
     * Gets by id: this or an item below it.
     *
     * @param id the id
     * @return the item, or null
     */
    public FolderInfo getByID(long id) {
        if (fileID == id) {
            return this;
        }
        if (children != null) {
            for (FolderInfo child : children) {
                FolderInfo found = child.getByID(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    public long getLength() {
        return length;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isDirectory() {
        return directory;
    }

    public List<FolderInfo> getChildren() {
        return children;
    }

    /**
     * Sets children, this becoming their parent.
     *
     * @param children the children
     */
    public void setChildren(List<FolderInfo> children) {
        this.children = children;
        for (FolderInfo child : children) {
            child.parent = this;
        }
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Is parent selected: this or a folder above it is ticked.
     *
     * @return the boolean
     */
    public boolean isParentSelected() {
        return selected || isDisabled();
    }

    /**
     * Is disabled: a folder above it is ticked, so its own tick can't change.
     *
     * @return the boolean
     */
    public boolean isDisabled() {
        return parent != null && parent.isParentSelected();
    }

    /**
     * Gathers the ticked items; a ticked folder stands for all below it.
     *
     * @param list the list
     */
    public void getSelected(List<FolderInfo> list) {
        if (selected) {
            list.add(this);
        } else if (children != null) {
            for (FolderInfo child : children) {
                child.getSelected(list);
            }
        }
    }

    /**
     * Gets the ticked item this is downloaded under: the topmost ticked one of this and the folders above.
     *
     * @return the item, or null
     */
    public FolderInfo getParentSelected() {
        FolderInfo result = parent == null ? null : parent.getParentSelected();
        return result == null && selected ? this : result;
    }

    /**
     * Gets relative path from the top shared folder.
     *
     * @return the relative path
     */
    public String getRelativePath() {
        return getRelativePath(null);
    }

    /**
     * Gets relative path below the item of the given path; its name when that is its own path.
     *
     * @param rootPath the root path
     * @return the relative path
     */
    public String getRelativePath(String rootPath) {
        String result = name;
        if (!path.equals(rootPath)) {
            for (FolderInfo folder = parent; folder != null && !folder.path.equals(rootPath); folder = folder.parent) {
                result = folder.name + File.separator + result;
            }
        }
        return result;
    }

    /**
     * Gets this folder or one below it that has children not listed yet.
     *
     * @return the folder, or null
     */
    public FolderInfo getNotLoadedChild() {
        if (directory && hasChildren && !loaded) {
            return this;
        }
        if (children != null) {
            for (FolderInfo child : children) {
                FolderInfo found = child.getNotLoadedChild();
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gathers this file or the files below this folder.
     *
     * @param list the list
     */
    public void getFiles(List<FolderInfo> list) {
        if (!directory) {
            list.add(this);
        } else if (children != null) {
            for (FolderInfo child : children) {
                child.getFiles(list);
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
