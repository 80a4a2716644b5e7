/*
 * Copies a native library stored as a classpath resource into the app's cache directory and loads
 * it with System.load. loadLibraryFromJar checks the path, returns early once the static loaded
 * flag is set, and deletes older files that match the name prefix from the temp folder. It then
 * writes a fresh, uniquely named copy and loads that copy.
 */
package br.com.alvonia.pinpad;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeLibLoader
{
    private static final String SEPARATOR = System.getProperty("file.separator");
    /**
     * Holds java.io.tmpdir with one trailing separator removed, so "/tmp/" becomes "/tmp".
     */
    private static String extractFolder = adjustPath(System.getProperty("java.io.tmpdir"));
    /**
     * Set only after System.load succeeds, so a failed load leaves it false and a later call tries
     * again.
     */
    private static boolean loaded;

    private static String adjustPath(String path)
    {
        if (path.charAt(path.length() - 1) == SEPARATOR.charAt(0))
        {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static void deleteExtractedLib(String libName)
    {
        File directory = new File(getExtractFolder());
        File[] files = directory.listFiles();
        if (files == null)
        {
            return;
        }

        for (File file : files)
        {
            String fileName = file.getName();
            // Matches by prefix, so "libppc" removes "libppc123.so" and any other file whose name
            // starts that way; directories are skipped.
            if (file.isFile() && fileName.startsWith(getFileNameWithoutExtension(libName)))
            {
                file.delete();
            }
        }
    }

    private static String getExtractFolder()
    {
        return extractFolder;
    }

    private static String getFileNameWithoutExtension(String fileName)
    {
        // Scans from the end, so only the last extension is removed: "a.b.so" gives "a.b", and a
        // name with no dot comes back whole.
        for (int i = fileName.length() - 1; i >= 0; i--)
        {
            if (fileName.charAt(i) == '.')
            {
                return fileName.substring(0, i);
            }
        }
        
        return fileName;
    }

    public static void loadLibraryFromJar(String path, Context context, String fallbackPath) throws IOException
    {
        if (!path.startsWith("/"))
        {
            throw new IllegalArgumentException("The path to be absolute(start with '/').");
        }

        // "/lib/libppc.so" splits into "", "lib", "libppc.so", so filename is "libppc.so"; "/"
        // yields an empty array and filename stays null.
        String[] parts  = path.split("/");
        String filename = (parts.length > 1) ? parts[parts.length - 1] : null;
        String prefix   = "";
        String suffix   = null;

        if (filename != null)
        {
            // Splits at the first dot only: "libppc.so" gives prefix "libppc" and suffix ".so",
            // while "a.so.1" gives suffix ".so.1".
            String[] parts2 = filename.split("\\.", 2);
            prefix          = parts2[0];
            if (parts2.length > 1)
            {
                suffix = "." + parts2[parts2.length - 1];
            }
        }

        // File.createTempFile rejects prefixes shorter than three characters, so this is checked
        // before anything is deleted or written.
        if (filename == null || prefix.length() < 3)
        {
            throw new IllegalArgumentException("The filename has to be at least 3 characters long.");
        }

        // Natives bind to one loaded copy, which holds the library's state, so a loaded library is
        // not loaded again.
        if (loaded)
        {
            return;
        }

        deleteExtractedLib(prefix);

        String loadName     = context.getCacheDir().getPath();
        File    accessFile  = new File(loadName);
        // A random part is added to the name, so each load makes a new file; a null suffix
        // becomes ".tmp".
        File    temp        = File.createTempFile(prefix, suffix, accessFile);
        temp.deleteOnExit();

        if (!temp.exists())
        {
            throw new FileNotFoundException("File " + temp.getAbsolutePath() + " does not exist.");
        }

        byte[] buffer       = new byte[1024];
        int readBytes;
        // A leading "/" makes the lookup resolve from the classpath root rather than from PPC's
        // package.
        InputStream is      = PPC.class.getResourceAsStream(path);

        if (is == null)
        {
            is  = PPC.class.getResourceAsStream(fallbackPath);
            if (is == null)
            {
                throw new FileNotFoundException("File " + path + " or " + fallbackPath + " was not found inside JAR.");
            }
        }

        OutputStream os = new FileOutputStream(temp);
        try
        {
            while ((readBytes = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, readBytes);
            }
        }
        finally
        {
            // Both streams close even if a read or write throws, and the output closes before
            // System.load reads the file.
            os.close();
            is.close();
        }

        try
        {
            System.load(temp.getAbsolutePath());
            loaded = true;
        }
        catch (UnsatisfiedLinkError ex)
        {
            // The link error becomes an IOException subtype, so callers handle it through the
            // method's throws clause.
            throw new FileNotFoundException("File " + temp.getAbsolutePath() + " was not load inside JAR.");
        }
    }
}
