package com.ixrabex.util;

import com.ixrabex.efs.EFSException;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.io.Shell;

import java.io.File;

/**
 * The <code>ObjectFilterFactory</code> produces different filter used to filter
 * various type of descendant of the <code>Object</code> class.
 *
 */
public class ObjectFilterFactory {

    /** The static filter used to filter in accepted file path. */
    private static final ObjectFilter fileFilter = new FileFilter();

    /** The static filter used to filter in accepted directories. */
    private static final ObjectFilter directoryFilter = new DirectoryFilter();

    //////////////////////////////////////
    // Inner classes implementing filters
    //////////////////////////////////////

    /**
     * The <code>FileFilter</code> <code>ObjectFilter</code> subclass implements 
     * a filter that rejects the <code>File</code> objects refused by
     * <code>allowFile(File)</code> and accepts any other object.
     */
    private static final class FileFilter implements ObjectFilter {

        /*
         * @see com.ixrabex.util.ObjectFilter#accept(Object)
         */
        public boolean accept (final Object thing) {
            // Objects that are not File instances always pass this filter.
            if (thing instanceof File) {
                return allowFile((File) thing);
            } else {
                return true;
            }
        }

    }

    /**
     * Add some methods to ease the filter of file object that match some
     * restriction (see usages).
     * 
     * @param f The file to check.
     * @return <code>true</code> if the file is accepted by the filter,
     *         <code>false</code> otherwise.
     */
    public static boolean allowFile (final File f) {
        // Floppy and CD-ROM paths are rejected before any other check.
        if (Shell.isFloppyDrive(f) || Shell.isCDROM(f)) {
            return false;
        } else {
            // Regular files are always accepted. Directories and other paths pass only when they
            // are neither on the network nor ignored by Shell.
            return f.isFile() || (!Shell.isNetwork(f) && !Shell.isIgnorePath(f));
        }
    }
    
    /**
     * The <code>DirectoryFilter</code> <code>ObjectFilter</code>
     * subclass implements a filter that only accepts directories, either
     * allowed <code>File</code> directories or <code>EFSFile</code>
     * directories.
     */
    private static final class DirectoryFilter implements ObjectFilter {

        /*
         * @see com.ixrabex.util.ObjectFilter#accept(Object)
         */
        public boolean accept (final Object thing) {
            if (thing instanceof File) {
                File f = (File) thing;
                // A File that is not a directory is rejected without consulting allowFile.
                if (f.isDirectory()) {
                    return allowFile(f);
                } else {
                    return false;
                }
            } else if (thing instanceof EFSFile) {
                try {
                    // EFS directories skip the allowFile checks, and a failed lookup counts as not
                    // a directory.
                    return ((EFSFile) thing).isDirectory();
                } catch (EFSException e) {
                    return false;
                }
            } else {
                // Unknown types are rejected here, unlike in FileFilter, which accepts them.
                return false;
            }
        }

    }

    ///////////////////////////////////////
    // Methods to retrieve various filters
    ///////////////////////////////////////

    /**
     * Returns the shared object filter that rejects the <code>File</code>
     * objects refused by <code>allowFile(File)</code>.
     * @return An object filter for file objects.
     */
    public static final ObjectFilter createFileFilter () {
        // Every call returns the same stateless instance, so callers share it.
        return fileFilter;
    }

    /**
     * Returns the shared object filter that just accept objects that
     * represent a true directory.
     * @return An object filter that accept file object that represent a directory.
     */
    public static final ObjectFilter createDirectoryFilter () {
        return directoryFilter;
    }

}
