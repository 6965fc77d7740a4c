/*
 * Static helpers that report the working directory and make sure a directory, or a file inside
 * one, exists on disk.
 */
package gyw.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * @return the directory the program was started from
     */
    public static String getCurrentPath(){
        return System.getProperty("user.dir");
    }

    public static void createDirIfNotExist(String dir) throws IOException {
        File folder = new File(dir);
        // The isDirectory check runs first because mkdirs returns false for a directory that
        // already exists, which would otherwise throw here.
        if(!folder.isDirectory() && !folder.mkdirs()){
            throw new IOException("cannot create directory " + dir);
        }
    }

    public static File createFileIfNotExist(String dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        // createNewFile returns false for an existing file, so that file is returned untouched.
        file.createNewFile();
        return file;
    }
}
