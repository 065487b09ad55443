package app.util;

/**
 * Where PreviewActivity puts the finished recording: the folder and the file's name.
 */
public class FilePaths {
    /**
     * Both are static, so every reader sees the last values set. They start as null.
     */
    public static String dir;
    public static String fileName;
}
