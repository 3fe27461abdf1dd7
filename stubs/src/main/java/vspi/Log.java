package vspi;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the native log module (its library "pilog" is an empty stand-in). initLogMod keeps
 * a config whose "RobinFile" table names a writable "path"; printMessage appends "level tag msg"
 * lines to pilog.log there when the level passes both "global_level" and the file's "level";
 * a later initLogMod replaces that config, so one without a file sink ends file output; setLevel
 * changes the global level.
 */
public class Log {

    public static final String FILE_NAME = "pilog.log";

    private static File sFile;
    private static int sGlobalLevel;
    private static int sFileLevel;

    public static synchronized boolean initLogMod(ITable config, int bufferSize, int flags) {
        ITable file = config.getTable("RobinFile");
        String path = file == null ? null : file.getString("path");
        sFile = null;
        if (path == null || !new File(path).isDirectory() || !new File(path).canWrite()) {
            return false;
        }
        sFile = new File(path, FILE_NAME);
        sGlobalLevel = config.getI32("global_level", 0);
        sFileLevel = file.getI32("level", sGlobalLevel);
        return true;
    }

    public static synchronized void printMessage(String file, int line, int level, String tag, String msg) {
        if (sFile == null || level > sGlobalLevel || level > sFileLevel) {
            return;
        }
        try (FileWriter writer = new FileWriter(sFile, true)) {
            writer.write(level + " " + tag + " " + msg + "\n");
        } catch (IOException e) {
            // the module drops what it can't write
        }
    }

    public static synchronized void setLevel(int level) {
        sGlobalLevel = level;
    }
}
