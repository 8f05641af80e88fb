/*
 * Hands out two shared, stateless filters: one keeps non-File objects and allowed files, the other
 * keeps only directories. Both rely on allowFile, which checks Shell's drive and path tests for
 * java.io.File objects.
 */
package com.ixrabex.util;

import com.ixrabex.efs.EFSException;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.io.Shell;

import java.io.File;

public class ObjectFilterFactory {

    /**
     * Each factory call returns these same instances.
     */
    private static final ObjectFilter fileFilter = new FileFilter();
    private static final ObjectFilter directoryFilter = new DirectoryFilter();

    public static final ObjectFilter createFileFilter() {
        return fileFilter;
    }

    public static final ObjectFilter createDirectoryFilter() {
        return directoryFilter;
    }

    private static final class FileFilter implements ObjectFilter {

        @Override
        public boolean accept(Object obj) {
            if (obj instanceof File)
                return allowFile((File) obj);
            // Any object that is not a File, including an EFSFile, passes this filter.
            return true;
        }
    }

    public static boolean allowFile(File f) {
        // Floppy and CD-ROM paths are rejected before the isFile test, so even regular files on
        // them are excluded.
        if (Shell.isFloppyDrive(f))
            return false;

        if (Shell.isCDROM(f)) {
            return false;
        }

        if (f.isFile())
            return true;

        // Anything that is not a regular file is kept only if it is neither a network path nor an
        // ignored path.
        return Shell.isNetwork(f) ? false : !Shell.isIgnorePath(f);
    }

    private static final class DirectoryFilter implements ObjectFilter {

        @Override
        public boolean accept(Object obj) {
            if (obj instanceof File) {
                File f = (File) obj;
                return (f.isDirectory() && allowFile(f));
            }

            if (obj instanceof EFSFile) {
                // An EFSException while checking the entry counts as rejection.
                try {
                    return ((EFSFile) obj).isDirectory() ? true : false;
                } catch (EFSException se) {
                    return false;
                }
            }

            // Objects of any other type are rejected.
            return false;
        }
    }
}
