/*
 * Finds and loads native libraries, and can also unpack classpath resources to disk. getInstance
 * keeps one loader per name and picks one of two kinds when it first creates it. The shared kind
 * searches directories on disk. The embedded kind copies libraries from the classpath into a temp
 * directory it has locked for itself. Both kinds build candidate file names with
 * getOSSpecificLibraryNames and a platform folder with getOSFolderName. Both end in loadCached,
 * which records the path in the per-instance cache and calls System.load. The embedded loader
 * keeps its directory lock from construction until close or finalize.
 */
package by.peltelin.crypto.conscrypt.util;

import by.peltelin.crypto.conscrypt.TraceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.security.CodeSource;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NativeLibraryLoader {

    private static final String LIB_SUFFIX_LINUX0 = ".so.0";
    private static final String LIB_SUFFIX_LINUX = ".so";
    private static final String LIB_SUFFIX_WIN = ".dll";
    private static final String LIB_PREFIX = "lib";

    /**
     * Read once when the class loads. A missing property counts as "true", so getInstance consults
     * the nll.mode resource only when the property is set to something other than exactly "true"
     * (case-sensitive).
     */
    public static final boolean FORCE_SHARED_MODE = "true".equals(System.getProperty("by.peltelin.loader.shared", "true"));

    // native libs directories
    private static final String PREFIX_GENERIC = "native";
    private static final String PREFIX_WIN = "win";
    private static final String PREFIX_LINUX = "linux";
    private static final String PREFIX_SOLARIS = "solaris";

    private static final String POSTFIX_32 = "32";
    private static final String POSTFIX_64 = "64";

    /**
     * These three flags are fixed in the constructor from os.name and os.arch. Only the arch
     * values "x86" and "i386" count as 32-bit, so values like "amd64" or "aarch64" select the 64
     * folders.
     */
    protected final boolean isWin;
    protected final boolean isSolaris;
    protected final boolean is32bit;

    /**
     * Holds every absolute path handed to loadCached, each at most once. The embedded loader
     * checks it to decide whether to extract again, and loadLibraryUniquely checks it to find an
     * unused file name.
     */
    protected final List<String> cache = new ArrayList<>();

    private static final String debug = null;

    /**
     * One loader per name. The list is synchronized, and getInstance is also static synchronized,
     * so its lookup and its add happen as one step.
     */
    private static final List<NativeLibraryLoader> instances = Collections.synchronizedList(new ArrayList<NativeLibraryLoader>());

    private String name;

    /**
     * For the shared loader this equals name. For the embedded loader it is the name of the
     * directory actually locked: either name itself or name, "-" and a suffix from
     * generateUniqueString.
     */
    protected String generatedName;

    protected NativeLibraryLoader(String name) throws IOException {
        this.name = name;
        if (debug != null) {
            System.err.println("created, name: " + name + ", class: " + getClass().getName());
        }
        String osName = System.getProperty("os.name").toLowerCase();
        String osArch = System.getProperty("os.arch");
        is32bit = osArch.equalsIgnoreCase("x86") || osArch.equalsIgnoreCase("i386");
        if (debug != null) {
            System.err.println("os.arch: " + osArch + ", is32bit: " + is32bit);
        }
        isWin = osName.indexOf("win") >= 0;
        isSolaris = osName.indexOf("solaris") >= 0;
    }

    /**
     * A null name returns null, and a name already registered returns the existing loader. The
     * shared or embedded choice is therefore made only once per name. If the constructor throws
     * IOException, nothing is registered.
     */
    public static synchronized NativeLibraryLoader getInstance(String name) throws IOException {
        if (debug != null) {
            System.err.println("getInstance, name: " + name + ", force shared: " + FORCE_SHARED_MODE);
        }
        if (name == null) {
            return null;
        }
        for (NativeLibraryLoader next : instances) {
            if (next.getName().equals(name)) {
                return next;
            }
        }
        NativeLibraryLoader nll = null;
        // Because of short-circuit evaluation, isShared (which may throw ProviderException) runs
        // only when FORCE_SHARED_MODE is false.
        if (FORCE_SHARED_MODE || isShared()) {
            nll = new SharedNativeLibraryLoader(name);
        } else {
            nll = new EmbeddedResourceNativeLibraryLoader(name);
        }
        instances.add(nll);
        return nll;
    }

    /**
     * With no nll.mode resource the result is embedded mode. The content is trimmed and compared
     * ignoring case, so " Shared\n" gives true and "EMBEDDED" gives false. Any other text throws
     * ProviderException.
     */
    private static boolean isShared() {
        InputStream is = NativeLibraryLoader.class.getResourceAsStream("/META-INF/nll.mode");
        if (is == null) {
            return false;
        }
        // loadString swallows read errors, so partial text from a failed read still goes through
        // the same check below.
        String mode = loadString(new BufferedReader(new InputStreamReader(is)));
        if (debug != null) {
            System.err.println("isShared, mode: " + mode);
        }
        mode = mode.trim();
        if (!mode.equalsIgnoreCase("shared") && !mode.equalsIgnoreCase("embedded")) {
            throw new ProviderException(
                    "unsupported nll.mode meta file contents (only 'shared' or 'embedded' modes supported): '" + mode + "'");
        }
        return mode.equalsIgnoreCase("shared");
    }

    /**
     * Reads in 1024-character chunks until read returns -1, then closes the reader. If an
     * exception occurs, it prints the stack trace and returns whatever was read up to that point.
     */
    private static String loadString(BufferedReader rdr) {
        StringBuilder buf = new StringBuilder();
        try {
            char[] c = new char[1024];
            int i;
            while ((i = rdr.read(c, 0, c.length)) != -1) {
                buf.append(c, 0, i);
            }
            rdr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Load library.
     * 
     * @param libname - library name, as used in System.loadLibrary
     * @param isOSDependentName - indicates name is OS dependent and don't 
     *                            require wrapping like lib####.dll or lib####.so
     * @return extracted library location
     * @throws IOException
     */
    public abstract String loadLibrary(String libname, boolean isOSDependentName) throws IOException;

    /**
     * Load library.
     * 
     * @param libname - library name, as used in System.loadLibrary
     * @return extracted library location
     * @throws IOException
     */
    public String loadLibrary(String libname) throws IOException {
        // Passing false makes the loader add the platform prefix and suffix to libname.
        return loadLibrary(libname, false);
    }

    /**
     *  Load library uniquely - each time you call method, unique temporal location is allocated
     *  for library file so you can load multiple copies of the same library.
     *  
     * @param libname - library name, as used in System.loadLibrary
     * @return extracted library location
     * @throws IOException
     */
    public abstract String loadLibraryUniquely(String libname) throws IOException;

    /**
     * The shared loader answers false and throws UnsupportedOperationException from
     * loadLibraryUniquely, so callers check this first.
     */
    public abstract boolean isUniqueSupported();

    /**
     * Extract resource based on path as class path resource name
     * 
     * @param path
     * @return absolute path to the temporal location of extracted resource, suitable 
     *         for reading by using FileInputStream
     * @throws IOException
     */
    public abstract String loadResource(String path) throws IOException;

    public final String getName() {
        return name;
    }

    public String getGeneratedName() {
        return generatedName;
    }

    /**
     * Does nothing here and in the shared loader; the embedded loader overrides it to release its
     * directory lock.
     */
    public void close() {
    }

    public boolean isWin() {
        return isWin;
    }

    public boolean isSolaris() {
        return isSolaris;
    }

    /**
     * Names are tried in the order returned, and the first hit wins. For "foo" on Windows this
     * gives foo.dll, then libfoo.dll. On every other system, Solaris included, it gives libfoo.so,
     * then libfoo.so.0.
     */
    protected String[] getOSSpecificLibraryNames(String libname) {
        ArrayList<String> names = new ArrayList<>(4);
        if (isWin) {
            names.add(libname + LIB_SUFFIX_WIN);
            names.add(LIB_PREFIX + libname + LIB_SUFFIX_WIN);
        } else {
            names.add(LIB_PREFIX + libname + LIB_SUFFIX_LINUX);
            names.add(LIB_PREFIX + libname + LIB_SUFFIX_LINUX0);
        }
        return names.toArray(new String[0]);
    }

    /**
     * Windows is checked before Solaris, and everything else falls back to Linux. Examples: win64,
     * linux64, solaris32.
     */
    protected String getOSFolderName() {
        StringBuilder sb = new StringBuilder();
        if (isWin) {
            sb.append(PREFIX_WIN);
        } else if (isSolaris) {
            sb.append(PREFIX_SOLARIS);
        } else {
            sb.append(PREFIX_LINUX);
        }
        if (is32bit) {
            sb.append(POSTFIX_32);
        } else {
            sb.append(POSTFIX_64);
        }
        return sb.toString();
    }

    /**
     * Loads native library and records its path in the cache.
     * Returns library absolute path.
     * 
     * @param path - path to library file
     * @return returns path, or throws exception if failed to load
     */
    protected String loadCached(String path) {
        // The path is added to the cache before System.load runs. So if loading fails with
        // UnsatisfiedLinkError, the path is still recorded. System.load is called even for paths
        // already cached.
        if (!cache.contains(path)) {
            if (debug != null) {
                System.err.println("library was not cached");
            }
            cache.add(path);
        } else {
            if (debug != null) {
                System.err.println("library already cached");
            }
        }
        if (debug != null) {
            System.err.println("invoking native loader");
        }
        System.load(path);
        if (debug != null) {
            System.err.println("library loaded successfully");
        }
        return path;
    }

    /**
     * Loads libraries that already exist on disk. It never extracts anything, and its loadResource
     * returns null.
     */
    private static class SharedNativeLibraryLoader extends NativeLibraryLoader {

        protected SharedNativeLibraryLoader(String name) throws IOException {
            super(name);
            generatedName = name;
        }

        /**
         * Search order: the platform folder next to the code source, then the "native" folder next
         * to it, then java.library.path, then sun.boot.library.path, then PATH or LD_LIBRARY_PATH.
         * The first existing file is loaded and the search stops.
         */
        @Override
        public synchronized String loadLibrary(String libname, boolean isOSDependentName) throws IOException {
            if (debug != null) {
                System.err.println("loading library: " + libname + ", isOSDependentName: " + isOSDependentName);
            }
            String result = null;
            // try code source location
            CodeSource codeSource = getClass().getProtectionDomain().getCodeSource();
            if (codeSource != null) {
                try {
                    // For a jar, the location is the jar file, so its parent is the jar's
                    // directory. The catch below takes only Exceptions, such as a location that is
                    // not a file URI. An UnsatisfiedLinkError from loading here escapes the
                    // method.
                    File file = new File(codeSource.getLocation().toURI());
                    if (debug != null) {
                        System.err.println("CodeSource path: " + file.getAbsolutePath());
                    }
                    File libDir = new File(file.getParentFile(), getOSFolderName());
                    File genericDir = new File(file.getParentFile(), PREFIX_GENERIC);
                    result = tryPaths(new String[] { libDir.getAbsolutePath(), genericDir.getAbsolutePath() }, libname,
                            isOSDependentName);
                } catch (Exception e) {
                    if (debug != null) {
                        System.err.println("failed to determine relative lib path:");
                        e.printStackTrace();
                    }
                }
            } else {
                if (debug != null) {
                    System.err.println("CodeSource path is null, checking variable pathes");
                }
            }
            // try standard java library path
            String[] usrPaths = initializePath(System.getProperty("java.library.path", ""));
            String[] sysPaths = initializePath(System.getProperty("sun.boot.library.path", ""));
            if (result == null) {
                result = tryPaths(usrPaths, libname, isOSDependentName);
            }
            if (result == null) {
                result = tryPaths(sysPaths, libname, isOSDependentName);
            }
            // try OS specific environment path variable too
            Error linkError = null;
            if (result == null) {
                try {
                    String osPath = System.getenv(isWin ? "PATH" : "LD_LIBRARY_PATH");
                    if (osPath != null) {
                        String[] osPaths = initializePath(osPath);
                        result = tryPaths(osPaths, libname, isOSDependentName);
                    }
                } catch (Error e) {
                    // kept as the cause: reading the environment or linking the library found there failed
                    linkError = e;
                }
            }
            if (result == null) {
                // The cause is the Error caught while searching the environment path, or null when
                // no Error occurred.
                throw new IOException("could not load library: " + libname, linkError);
            }
            return result;
        }

        /**
         * The outer loop runs over directories and the inner loop over names, so directory order
         * wins. For example, libfoo.so.0 in the first directory beats libfoo.so in the second.
         * Only existence is checked before loadCached is called.
         */
        private String tryPaths(String[] paths, String libname, boolean isOSDependentName) {
            String[] names;
            if (isOSDependentName) {
                names = new String[] { libname };
            } else {
                names = getOSSpecificLibraryNames(libname);
            }
            for (String path : paths) {
                for (String fileName : names) {
                    File localFile = new File(path, fileName);
                    if (debug != null) {
                        System.err.println("looking for library at: " + localFile.getAbsolutePath());
                    }
                    if (localFile.exists()) {
                        return loadCached(localFile.getAbsolutePath());
                    }
                }
            }
            return null;
        }

        @Override
        public String loadResource(String path) throws IOException {
            // not supported for shared loader
            return null;
        }

        /**
         * Splits a search-path string on File.pathSeparator into n + 1 entries, where n is the
         * number of separators. An empty segment between separators, or before the first one,
         * becomes ".", and a trailing separator leaves "" as the last entry. On Unix, "/a::/b:"
         * has three separators and gives {"/a", ".", "/b", ""}. An empty input gives {""}.
         */
        private static String[] initializePath(String ldpath) {
            String ps = File.pathSeparator;
            int ldlen = ldpath.length();
            int i, j, n;
            // Count the separators in the path
            i = ldpath.indexOf(ps);
            n = 0;
            while (i >= 0) {
                n++;
                i = ldpath.indexOf(ps, i + 1);
            }

            // allocate the array of paths - n :'s = n + 1 path elements
            String[] paths = new String[n + 1];

            // Fill the array with paths from the ldpath
            n = i = 0;
            j = ldpath.indexOf(ps);
            while (j >= 0) {
                if (j - i > 0) {
                    paths[n++] = ldpath.substring(i, j);
                } else if (j - i == 0) {
                    paths[n++] = ".";
                }
                i = j + 1;
                j = ldpath.indexOf(ps, i);
            }
            paths[n] = ldpath.substring(i, ldlen);
            return paths;
        }

        @Override
        public String loadLibraryUniquely(String libname) throws IOException {
            // Always throws, whatever libname is.
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isUniqueSupported() {
            return false;
        }

    }

    /**
     * Extracts libraries stored on the classpath under /[debug/]<platform folder>/ into its own
     * temp directory, then loads them from there. The directory is chosen and locked while the
     * loader is being constructed.
     */
    private static class EmbeddedResourceNativeLibraryLoader extends NativeLibraryLoader {

        /**
         * Only the exact value "true" adds the "debug/" level to resource paths.
         */
        private static final boolean DEBUG_MODE = "true".equals(System.getProperty("by.peltelin.loader.embedded.alwaysDebug"));

        /**
         * Field initializers run after super(name) returns, so getName() and the platform flags
         * are ready here. A failure to create or lock the directory aborts construction with
         * IOException.
         */
        private final File directory = getTempDirectory();
        /**
         * lockFile and lock stay open for the loader's lifetime. lockDirectory sets them, and
         * unlock releases them.
         */
        private RandomAccessFile lockFile;
        private FileLock lock;

        protected EmbeddedResourceNativeLibraryLoader(String name) throws IOException {
            super(name);
            if (debug != null) {
                System.err.println("native libraries directory: " + directory.getAbsolutePath());
                System.err.println("native libraries directory exists: " + directory.exists());
            }
            // Registered before any extracted file. The JVM deletes in reverse registration order,
            // so files go first, and the directory is removed only if it is empty by then.
            directory.deleteOnExit();
        }

        /**
         * Takes the first candidate name whose resource exists. It extracts when the path is not
         * yet in this loader's cache (overwriting any file left from an earlier run) or when the
         * file has vanished. Example: a second call for "foo" on 64-bit Linux finds /…/libfoo.so
         * cached and present, closes the stream and just calls loadCached again.
         */
        @Override
        public synchronized String loadLibrary(String libname, boolean isOSDependentName) throws IOException {
            if (debug != null) {
                System.err.println("loading library: " + libname + ", isOSDependentName: " + isOSDependentName);
            }
            String[] libraryNames;
            if (isOSDependentName) {
                libraryNames = new String[] { libname };
            } else {
                libraryNames = getOSSpecificLibraryNames(libname);
            }
            for (String libraryName : libraryNames) {
                String resource = getResource(libraryName);
                if (debug != null) {
                    System.err.println("looking for resource: " + resource);
                }
                URL resourceURL = getClass().getResource(resource);
                if (debug != null) {
                    System.err.println("resource URL: " + resourceURL);
                }
                // extract to temp file
                InputStream is = getClass().getResourceAsStream(resource);
                if (is != null) {
                    // extract
                    File tempNativeLib = getTempFile(libraryName);
                    String destinationLibrary = tempNativeLib.getAbsolutePath();
                    if (debug != null) {
                        System.err.println("destination library file: " + destinationLibrary);
                    }
                    if (!cache.contains(destinationLibrary) || !tempNativeLib.exists()) {
                        if (debug != null) {
                            System.err.println("library was not extracted");
                        }
                        FileOutputStream os = new FileOutputStream(tempNativeLib);
                        copyAndClose(is, os);
                    } else {
                        if (debug != null) {
                            System.err.println("library already extracted");
                        }
                        is.close();
                    }

                    // load it
                    return loadCached(destinationLibrary);
                }
            }

            // Reached only when no candidate name has a matching resource.
            throw new IOException("could not load library: " + libname);
        }

        /**
         * The leading slash makes Class.getResource look the path up from the classpath root
         * rather than this class's package. Example: "libfoo.so" on 64-bit Linux gives
         * "/linux64/libfoo.so", or "/debug/linux64/libfoo.so" when DEBUG_MODE is set.
         */
        private String getResource(String libraryName) {
            StringBuilder sb = new StringBuilder("/");
            if (DEBUG_MODE) {
                sb.append("debug/");
            }
            sb.append(getOSFolderName());
            sb.append("/").append(libraryName);
            return sb.toString();
        }

        private File getTempDirectory() throws IOException {
            String tempRoot = System.getProperty("java.io.tmpdir");
            // The first candidate is java.io.tmpdir/<name>. lockDirectory may switch to a
            // randomised sibling directory.
            File commonDirectory = new File(tempRoot, getName());
            return lockDirectory(commonDirectory);
        }

        /**
         * Recurses into name-plus-random-suffix directories until it finds one owned by the
         * current user and not locked by another process, or until an IOException occurs. mkdir
         * creates only the last level, so java.io.tmpdir itself must exist.
         */
        private File lockDirectory(File dir) throws FileNotFoundException, IOException {
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    throw new IOException("Could not create temp directory " + dir.getAbsolutePath());
                }
            }
            // Ownership is compared with the principal looked up from the user.name property. If
            // that lookup fails, it throws an IOException subtype, which ends construction.
            if (!Files.getOwner(dir.toPath()).equals(dir.toPath().getFileSystem().getUserPrincipalLookupService()
                    .lookupPrincipalByName(System.getProperty("user.name")))) {
                // the directory belongs to another user, take one of our own
                return lockDirectory(new File(System.getProperty("java.io.tmpdir"), getName() + "-" + generateUniqueString()));
            }
            File file = new File(dir, "lock");
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    throw new IOException("Could not create lock file " + dir.getAbsolutePath());
                }
            }
            lockFile = new RandomAccessFile(file, "rw");
            FileChannel channel = lockFile.getChannel();

            // tryLock does not block. It returns null when another process holds the lock. A lock
            // this JVM already holds would instead raise OverlappingFileLockException, which the
            // one-loader-per-name registry keeps from happening for the base directory.
            lock = channel.tryLock();
            if (lock == null) {
                // lock not acquired, generate another dir name
                lockFile.close();
                String tempRoot = System.getProperty("java.io.tmpdir");
                String hexString = generateUniqueString();
                String dirName = getName() + "-" + hexString;
                return lockDirectory(new File(tempRoot, dirName));
            } else {
                // Set only for the directory actually locked, so it names the directory in use.
                generatedName = dir.getName();
            }
            return dir;
        }

        /**
         * Errors from either step are swallowed. Calling it a second time, such as close followed
         * by finalize, therefore ends without an exception.
         */
        private void unlock() {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    if (debug != null) {
                        System.err.println("error releasing NLL lock");
                        e.printStackTrace();
                    }
                }
            }
            if (lockFile != null) {
                try {
                    lockFile.close();
                } catch (IOException e) {
                    if (debug != null) {
                        System.err.println("error closing NLL lock file");
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // Prints a stack trace line to standard output on every finalization, before the lock
            // is released.
            System.out.println("[FIN] " + TraceUtil.getStackTraceString());
            try {
                unlock();
            } finally {
                super.finalize();
            }
        }

        /**
         * Releases the lock but leaves the extracted files. The loader also stays registered, so
         * getInstance keeps returning it.
         */
        @Override
        public void close() {
            super.close();
            unlock();
        }

        /**
         * Each call makes a fresh SecureRandom and renders 4 random bytes through
         * ByteArrayUtil.toHexString.
         */
        private String generateUniqueString() {
            SecureRandom secureRandom = new SecureRandom();
            byte[] bs = new byte[4];
            secureRandom.nextBytes(bs);
            return ByteArrayUtil.toHexString(bs);
        }

        /**
         * One leading slash is removed and the path is resolved from the classpath root. Example:
         * "/certs/a.pem" becomes directory/certs/a.pem, and any missing subdirectories are
         * created. It extracts only if the file is absent, with no cache check, so a file left in
         * the same directory is reused as is. The path is never added to the cache.
         */
        @Override
        public String loadResource(String path) throws IOException {
            if (path == null) {
                throw new IllegalArgumentException("path should not be null");
            }
            // remove leading slash
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (debug != null) {
                System.err.println("loading resource: " + path);
            }
            URL resourceURL = getClass().getResource("/" + path);
            if (debug != null) {
                System.err.println("resource URL: " + resourceURL);
            }
            // extract to temp file
            InputStream is = getClass().getResourceAsStream("/" + path);
            if (is != null) {
                // extract
                File tempResource = getTempFile(path);
                String destination = tempResource.getAbsolutePath();
                if (debug != null) {
                    System.err.println("extracting to file: " + destination);
                }
                if (!tempResource.exists()) {
                    if (debug != null) {
                        System.err.println("resource file does not exist");
                    }
                    FileOutputStream os = new FileOutputStream(tempResource);
                    copyAndClose(is, os);
                } else {
                    if (debug != null) {
                        System.err.println("resource file already exists");
                    }
                    is.close();
                }
                return destination;
            }
            throw new IOException("could not find resource: " + path);
        }

        /**
         * Copies in 1024-byte chunks until read returns -1. Both streams are closed in finally,
         * even when the copy fails partway.
         */
        private void copyAndClose(InputStream is, OutputStream os) throws IOException {
            byte[] buffer = new byte[1024];
            int len;
            long count = 0;
            try {
                while ((len = is.read(buffer)) >= 0) {
                    os.write(buffer, 0, len);
                    count += len;
                }
            } finally {
                is.close();
                os.close();
            }
            if (debug != null) {
                System.err.println("extracted bytes: " + count);
            }
        }

        /**
         * Create temp file with the same name as provided parameter and unique string
         * at the end of base name. For example: for path="aaaa.exe", temp file will
         * be aaaa-UNIQUE_STRING.exe.
         * 
         * @param path base name for file
         * @return file object created
         * @throws IOException if the parent directory could not be created
         */
        File getUniqueTempFile(String path) throws IOException {
            int lastIndexOf = path.lastIndexOf('.');
            path = path.substring(0, lastIndexOf) + "-" + generateUniqueString() + path.substring(lastIndexOf);
            File tempFile = createTempFile(path);
            tempFile.deleteOnExit();
            return tempFile;
        }

        /**
         * Get file object to the location in temporal directory. All subdirectories needed
         * for correct allocation are created properly.
         * 
         * @param path base name for file
         * @return returns file object, which allows using FileInputStream/FileOutputStream for file manipulation
         * @throws IOException
         */
        File getTempFile(String path) throws IOException {
            // The same path always maps to the same file. Only the parent directories are created,
            // and the file itself is left to the caller.
            File tempFile = createTempFile(path);
            tempFile.deleteOnExit();
            return tempFile;
        }

        /**
         * Resolves path inside the locked directory and creates any missing parents with mkdirs.
         * It throws IOException if that fails.
         */
        private File createTempFile(String path) throws IOException {
            File file = new File(directory, path);
            // ensure all dirs are created
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    throw new IOException("Could not create temp directory " + parentFile.getAbsolutePath());
                }
            }
            return file;
        }

        /**
         * Always uses platform names. Each loaded path enters the cache, so the first call uses
         * libfoo.so and later calls loop until a random name such as libfoo-<hex>.so is not in the
         * cache. The chosen file is then always overwritten and loaded.
         */
        @Override
        public String loadLibraryUniquely(String libname) throws IOException {
            if (debug != null) {
                System.err.println("loading library uniquely: " + libname);
            }
            String[] libraryNames = getOSSpecificLibraryNames(libname);
            for (String libraryName : libraryNames) {
                String resource = getResource(libraryName);
                if (debug != null) {
                    System.err.println("looking for resource: " + resource);
                }
                URL resourceURL = getClass().getResource(resource);
                if (debug != null) {
                    System.err.println("resource URL: " + resourceURL);
                }
                // extract to temp file
                InputStream is = getClass().getResourceAsStream(resource);
                if (is != null) {
                    String destinationLibrary;
                    File tempNativeLib;
                    boolean tryNonUnique = true;
                    while (true) {
                        // for the first time try simple extraction without generating unique name,
                        // on the consecutive runs generate unique names until the path is not in the cache
                        if (tryNonUnique) {
                            tempNativeLib = getTempFile(libraryName);
                        } else {
                            tempNativeLib = getUniqueTempFile(libraryName);
                        }
                        // Cleared after the first pass, so every later pass generates a random
                        // name.
                        tryNonUnique = false;
                        destinationLibrary = tempNativeLib.getAbsolutePath();
                        if (debug != null) {
                            System.err.println("destination library file: " + destinationLibrary);
                        }
                        if (!cache.contains(destinationLibrary)) {
                            break;
                        } else {
                            if (debug != null) {
                                System.err.println("library already extracted, trying again");
                            }
                        }
                    }

                    if (debug != null) {
                        System.err.println("library was not extracted");
                    }
                    FileOutputStream os = new FileOutputStream(tempNativeLib);
                    copyAndClose(is, os);
                    // load it
                    return loadCached(destinationLibrary);
                }
            }

            throw new IOException("could not load library: " + libname);
        }

        @Override
        public boolean isUniqueSupported() {
            return true;
        }

    }

}
