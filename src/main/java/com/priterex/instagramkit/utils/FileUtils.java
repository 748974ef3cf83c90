package com.priterex.instagramkit.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    /**
     * The extension of the file's name with its leading dot, for example ".jpg"; empty when the
     * name has none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The last dot wins: "clip.tar.gz" gives ".gz", and ".profile" gives the whole name.
        return dot < 0 ? "" : name.substring(dot);
    }

    /** Copies the source's bytes to the destination, replacing an earlier copy. */
    public static void copy(File source, File destination) throws IOException {
        // Without REPLACE_EXISTING, a second copy to the same name would throw
        // FileAlreadyExistsException.
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
