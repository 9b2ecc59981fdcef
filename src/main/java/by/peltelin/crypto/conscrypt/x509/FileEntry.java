/*
 * Tracks one file or directory and its last-modified time, so subclasses can detect changes by
 * polling isModified. When shouldExist is false, the stored time starts at 0.
 */
package by.peltelin.crypto.conscrypt.x509;

import java.io.File;

abstract class FileEntry {
    protected File file;
    protected long lastModified;
    protected boolean shouldExist; 
    
    public FileEntry(String filePath, boolean shouldExist) {
        this(new File(filePath), shouldExist);
    }
    
    public FileEntry(File file, boolean shouldExist) {
        this.file = file;
        this.shouldExist = shouldExist;
        if (shouldExist) {
            lastModified = file.lastModified();
        }
    }
    
    /**
     * File.lastModified returns 0 for a missing path, so a file that appears, or a required one
     * that vanishes, also counts as a change; storing the new time reports each change only once.
     */
    public boolean isModified() {
        if (file.exists() || shouldExist) {
            long currentLastModified = file.lastModified();
            if (lastModified != currentLastModified) {
                lastModified = currentLastModified;
                return true;
            }
        }
        
        return false;
    }
    
    public boolean isShouldExist() {
        return shouldExist;
    }
    
    public boolean isFileExists() {
        return file.exists() && file.isFile();
    }
    
    public boolean isDirectoryExists() {
        return file.exists() && file.isDirectory();
    }
    
    public File getFile() {
        return file;
    }
}
