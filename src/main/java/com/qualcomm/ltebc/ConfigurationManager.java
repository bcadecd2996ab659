/*
 * Reads a provisioning properties file from the APK assets and turns its semicolon-separated path
 * keys into candidate provisioning directories, asset folders and log locations. It then stages
 * provisioning files and a loglevels.xml into an "msc" folder under the internal data path, and
 * loads ltebc_config.txt from that folder, falling back to the assets. MD5 digests decide each
 * copy: asset files are copied when missing or different, and directory files are copied through
 * compareAndCopyProvisioningFile and copyAllFiles. mProvisioningFileMD5 remembers the last
 * provisioning_params.xml copied, so later calls recopy only when it changes. The constructor
 * fills the location lists before the copy steps that read them.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.qualcomm.ltebc.connection.LtebcLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Holds the parsed configuration and provisioning properties, and the copy helpers that stage
 * files into the internal msc folder.
 */
public class ConfigurationManager {
    public static final String EXT_LOG_PATH = "log_location_external";
    public static final String ABS_LOG_PATH = "log_location_absolute";

    public static final String ABS_PROV_PATH = "absolute_storage_path";
    public static final String INT_PROV_PATH = "internal_storage_path";
    public static final String EXT_PROV_PATH = "external_storage_path";
    public static final String ASSETS_PROV_PATH = "assets_storage_path";

    /**
     * Digest of the provisioning_params.xml last copied by compareAndCopyProvisioningFile;
     * starting as "" makes the first file found differ from it and get copied.
     */
    private String mProvisioningFileMD5 = "";
    private static final String TAG = "LTE_CONFIG";

    /**
     * Only the first entry of the log_location_external key; it is appended to the last
     * provisioning directory to find loglevels.xml.
     */
    private String mLogExtLocation = "";
    /**
     * Only the first entry of the log_location_absolute key; it is used alone when the external
     * log location is empty.
     */
    private String mLogAbsLocation = "";


    private static final String PROV_PROP_FILE = "ltebc_provisioningProperties.txt";

    /**
     * Filled from ltebc_config.txt at the end of the constructor and handed out as the same
     * instance by getProperties.
     */
    private final Properties mProperties = new Properties();

    /**
     * Raw contents of the provisioning properties asset, kept so getProvisioningProperties can
     * return them.
     */
    private final Properties mProvisioningProperties = new Properties();

    /**
     * Filesystem directories in insertion order: vendor-prefixed internal entries, then
     * system-root-prefixed internal entries, then absolute entries, then external-files entries.
     * compareAndCopyProvisioningFile searches them in this order, and copyLogLevelsFile uses only
     * the last one.
     */
    private final List<String> mProvisioningLocation = new ArrayList<>();
    /**
     * Folder names inside the APK assets, tried before the filesystem directories.
     */
    private final List<String> mProvisioningLocationAssets = new ArrayList<>();

    /**
     * Order matters: the location lists must be built before compareAndCopyProvisioningFile and
     * copyLogLevelsFile run, and staging runs before ltebc_config.txt is loaded, so a copy of it
     * just placed in msc is the one read.
     */
    public ConfigurationManager(Context context) {
        String internalDataPath = context.getFilesDir().getAbsolutePath();
        // For example, a files dir of "/data/x/files" gives "/data/x/files/msc/ltebc_config.txt".
        String configPath = internalDataPath + File.separator + "msc" + File.separator +"ltebc_config.txt";

        LtebcLog.i("Ltebc", " ConfigurationManager () : LTEApplication.internalDataPath " + internalDataPath);

        FileInputStream fis = null;
        try {
            // If this asset is missing, the IOException skips all path parsing and the location
            // lists stay empty.
            try (InputStream provIs = context.getAssets().open(PROV_PROP_FILE)) {
                mProvisioningProperties.load(provIs);
            }
            String[] entries;

            if (mProvisioningProperties.containsKey(ASSETS_PROV_PATH)) {
                // A limit of 100 caps the pieces, and a positive limit keeps trailing empty
                // pieces, which the trim checks drop: " /a; ;/b;" yields "/a" and "/b".
                entries = mProvisioningProperties.getProperty(ASSETS_PROV_PATH).split(";", 100);
                for (String entry : entries) {
                    if (!(entry.trim()).isEmpty())
                        mProvisioningLocationAssets.add(entry.trim());
                }
            }

            // An empty vendor base (lookup failed) makes the loop below add no vendor entries,
            // while the system-root entries are still added.
            String vendorBase = getVendorPath();
            if (mProvisioningProperties.containsKey(INT_PROV_PATH)) {
                entries = mProvisioningProperties.getProperty(INT_PROV_PATH).split(";", 100);
                for (String entry : entries) {
                    if (!(entry.trim()).isEmpty() && !vendorBase.isEmpty())
                        mProvisioningLocation.add(vendorBase + entry.trim());
                }

                for (String entry : entries) {
                    if (!(entry.trim()).isEmpty())
                        mProvisioningLocation.add(Environment.getRootDirectory() + entry.trim());
                }
            }

            if (mProvisioningProperties.containsKey(ABS_PROV_PATH)) {
                entries = mProvisioningProperties.getProperty(ABS_PROV_PATH).split(";", 100);
                for (String entry : entries) {
                    if (!(entry.trim()).isEmpty())
                        mProvisioningLocation.add(entry.trim());
                }
            }

            if (mProvisioningProperties.containsKey(EXT_PROV_PATH)) {
                entries = mProvisioningProperties.getProperty(EXT_PROV_PATH).split(";", 100);
                for (String entry : entries) {
                    // The try sits inside the loop so a failure on one entry, such as
                    // getExternalFilesDir returning null when external storage is unavailable,
                    // skips only that entry.
                    try {
                        if (!(entry.trim()).isEmpty()) {
                            mProvisioningLocation.add(context.getExternalFilesDir(null).getAbsolutePath() + entry.trim());
                        }
                    } catch (SecurityException e) {
                        Log.i(" Ltebc ", " Provisioning SecurityException = " + e.toString());
                    } catch (Exception e) {
                        Log.i(" Ltebc ", " Provisioning Exception = " + e.toString());
                    }
                }
            }

            if (mProvisioningProperties.containsKey(EXT_LOG_PATH)) {
                entries = mProvisioningProperties.getProperty(EXT_LOG_PATH).split(";", 100);
                // split always returns at least one element, so entries[0] exists even for an
                // empty value, which is then ignored.
                if (!(entries[0].trim()).isEmpty()) {
                    mLogExtLocation = entries[0].trim();
                }
            }

            if (mProvisioningProperties.containsKey(ABS_LOG_PATH)) {
                entries = mProvisioningProperties.getProperty(ABS_LOG_PATH).split(";", 100);
                if (!(entries[0].trim()).isEmpty()) {
                    mLogAbsLocation = entries[0].trim();
                }
            }

            LtebcLog.i(" Ltebc ", " Provisioning directories:" + mProvisioningLocation.toString());
            LtebcLog.i(" Ltebc ", " Provisioning directories Assets:" + mProvisioningLocationAssets.toString());


        } catch (IOException e)
        {
            e.printStackTrace();
        }
        Log.d(TAG, "configurable provisioningLocation: " + mProvisioningLocation);

        // The flag is true only on this first call; a later caller can pass false to stop
        // directories without provisioning_params.xml from being copied again.
        compareAndCopyProvisioningFile(true);

        copyLogLevelsFile();

        try {
            // Reads the msc copy first; any IOException, including a missing file, falls back to
            // the bundled asset of the same name.
            fis = new FileInputStream(configPath);

            mProperties.load(fis);
            LtebcLog.i(" Ltebc ", " ConfigurationManager () loading File");
        } catch (IOException e) {

            LtebcLog.i(" Ltebc ", " ConfigurationManager () load file from internal directory failed");
            try {
                try (InputStream assetIs = context.getAssets().open("ltebc_config.txt")) {
                    mProperties.load(assetIs);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            if(null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LTEBCFactory.getInstance().getCarrierInstance().copyCarrierLibrary();
    }

    /**
     * Calls Environment.getVendorDirectory reflectively and returns its path, or "" when the
     * method is missing or the call fails for any reason.
     */
    private String getVendorPath(){
        Environment environment = new Environment();
        String path = "";
        try {
            Method method = environment.getClass().getDeclaredMethod("getVendorDirectory");
            File ret = (File) method.invoke(environment);
            path = ret.toString();
            Log.d(TAG,"getVendorPath "+path);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    private void copyDebugFile() {
        try {
            String emulatedPath =
                    LTEApplication.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
            Log.d(TAG, "copyDebugFile: emulatedPath = " + emulatedPath);
            String debugFilePath =
                    emulatedPath + File.separator + "debug" + File.separator + "debug_params.xml";
            Log.d(TAG, "copyDebugFile: debugFilePath = " + debugFilePath);
            File destDebugFile =
                    new File(
                            LTEAppHelper.internalDataPath + File.separator + "msc" + File.separator + "debug_params.xml");

            File srcDebugFile = new File(debugFilePath);
            if (srcDebugFile.exists() && srcDebugFile.isFile()) {
                Log.d(TAG, "copyDebugFile: srcDebugFile = " + srcDebugFile.getAbsolutePath() + " destDebugFile = " + destDebugFile);
                copyFile(srcDebugFile, destDebugFile);
            } else {
                Log.d(
                        TAG, "copyDebugFile: debug file copy failed: srcDebugFile = " + srcDebugFile.getAbsolutePath() + " does not exist");
            }
        } catch (Exception e) {
            Log.d(TAG, "copyDebugFile: debug file copy failed: " + e.getStackTrace());
        }
    }

    /**
     * Copies loglevels.xml into msc from a location built from the log keys, overwriting any
     * existing copy without a digest check.
     */
    private void copyLogLevelsFile() {
        try {
            // The last provisioning directory is taken as the base; with an empty list get(-1)
            // throws, and the catch below turns that into a log line with no copy.
            String emulatedPath = mProvisioningLocation.get(mProvisioningLocation.size() - 1).toString();
            Log.d (TAG, "copyLogLevelFile: emulatedPath = "+emulatedPath);

            String logLevelFilePath = "";
            if (!mLogExtLocation.isEmpty()) {
                // For example, base "/sd/prov" and external location "/logs" give
                // "/sd/prov/logs/loglevels.xml"; the absolute location is used only when the
                // external one is empty.
                logLevelFilePath = emulatedPath + mLogExtLocation + File.separator + "loglevels.xml";
            } else {
                logLevelFilePath = mLogAbsLocation + File.separator + "loglevels.xml";
            }

            Log.d(TAG, "copyLogLevelFile: logLevelFilePath = "+logLevelFilePath);

            File destLogLevelFile =
                    new File(
                            LTEAppHelper.internalDataPath + File.separator + "msc" + File.separator + "loglevels.xml");

            File srcLogLevelFile = new File(logLevelFilePath);
            if (srcLogLevelFile.exists() && srcLogLevelFile.isFile()) {
                Log.d(
                        TAG,
                        "copyLogLevelFile: srcLogLevelFile = "
                                + srcLogLevelFile.getAbsolutePath()
                                + " destLogLevelFile = "
                                + destLogLevelFile);
                copyFile(srcLogLevelFile, destLogLevelFile);
            } else {
                Log.d(
                        TAG,
                        "copyLogLevelFile: logLevels file copy failed: srcLogLevelFile = "
                                + srcLogLevelFile.getAbsolutePath()
                                + " does not exist");
            }
        } catch (Exception e) {
            Log.d(TAG, "copyLogLevelFile: logLevels file copy failed: " + e.getStackTrace());
        }
    }

    /**
     * Returns true as soon as one asset folder lists at least one file, after processing that
     * folder's files; later folders are not visited, and per-file copy failures do not change the
     * result.
     */
    private boolean copyFilesFromAssets() {
        Log.d(TAG, "copyFilesFromAssets");

        if (mProvisioningLocationAssets == null || mProvisioningLocationAssets.isEmpty())
        {
            Log.d(TAG, "copyFilesFromAssets : mProvisioningLocationAssets is null or empty");
            return false;
        }

        String[] files;
        for (String entry : mProvisioningLocationAssets) {

            String assetLocation = entry.trim();

            // AssetManager paths are relative, so a leading slash is removed; entries are never
            // empty here because the constructor drops blank ones.
            if(assetLocation.charAt(0) == '/')
            {
                assetLocation = assetLocation.substring(1);
            }

            Log.d(TAG, "copyFilesFromAssets : location = "+assetLocation);

            try
            {
                files = LTEApplication.getInstance().getApplicationContext().getAssets().list(assetLocation);
            } catch (IOException e)
            {
                e.printStackTrace();
                continue;
            }

            Log.d(TAG, "copyFilesFromAssets : list of files in " + assetLocation + " = " + Arrays.toString(files));
            // list returns an empty array for a name that is not a folder, so such an entry falls
            // through to the next location.
            if (files != null && files.length > 0)
            {
                for (String file: files)
                {
                    InputStream srcFis = null;
                    FileInputStream destFis = null;
                    BufferedInputStream bin = null;
                    BufferedOutputStream bos = null;

                    try
                    {
                        // Ensures the msc folder exists so the FileOutputStream below can create
                        // files in it.
                        File destFile = new File(LTEAppHelper.internalDataPath + "/msc");
                        if (!destFile.exists())
                        {
                            destFile.mkdir();
                        }

                        destFile = new File(LTEAppHelper.internalDataPath + "/msc/" + file);
                        Log.d(TAG, "copyFilesFromAssets : copy file " + assetLocation + File.separator + file );
                        srcFis = LTEApplication.getInstance().getApplicationContext().getAssets().open(assetLocation + File.separator + file);
                        try {
                            // A missing destination leaves destFis null; that case is harmless
                            // because the condition below tests destFile.exists() before
                            // isCopyNeeded reads the streams.
                            destFis = new FileInputStream(destFile);
                        } catch (FileNotFoundException fnfe) {
                            Log.d(TAG, "copyFilesFromAssets : " + LTEAppHelper.internalDataPath + "/msc/" + file + " does not exist");
                        }
                        // Copies when the destination is absent or its digest differs; the digest
                        // reading consumed srcFis, so a fresh asset stream is opened for the copy.
                        if ((destFile.exists() && isCopyNeeded(srcFis, destFis)) || !destFile.exists()) {
                            Log.d(TAG, "copy File: from " + assetLocation + File.separator + file + " to " + LTEAppHelper.internalDataPath + "/msc/" + file);
                            bos = new BufferedOutputStream(new FileOutputStream(destFile));
                            bin = new BufferedInputStream(LTEApplication.getInstance().getApplicationContext().getAssets().open(assetLocation + File.separator + file));
                            copyBufferedStream(bin, bos);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d(TAG, "copyFilesFromAssets : copy file " + assetLocation + File.separator + file + " failed");
                        e.printStackTrace();
                    }
                    finally {
                        if (null != bin) {
                            try {
                                bin.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (null != srcFis) {
                            try {
                                srcFis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (null != bos) {
                            try {
                                bos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (null != destFis) {
                            try {
                                destFis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return true;
            }
            else
            {
                Log.d(TAG, "copyFilesFromAssets : list of files in " + assetLocation + " is empty");
            }
        }
        return false;
    }

    /**
     * Digests both streams to the end and compares the hex strings; if both digests fail they are
     * both "" and count as equal, so no copy happens.
     */
    private boolean isCopyNeeded(InputStream src, InputStream dest) {
        String srcFileMd5 = md5Check(src, true);
        String destFileMd5 = md5Check(dest, true);

        if (!srcFileMd5.equals(destFileMd5)) {
            Log.d(TAG, "srcFileMd5 = " + srcFileMd5 + " and destFileMd5 = " + destFileMd5 + " are different; file copy is needed");
            return true;
        } else {
            Log.d(TAG, "srcFileMd5 = " + srcFileMd5 + " and destFileMd5 = " + destFileMd5 + " are equal; file copy is not needed");
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream, then closes the output, which
     * flushes the buffer; the input stays open for the caller to close.
     */
    private void copyBufferedStream(BufferedInputStream bin,
                                    BufferedOutputStream bos) {
        try {
            byte[] array = new byte[1024];
            int len;
            while ((len = bin.read(array)) > 0)
                bos.write(array, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bos) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

   public Properties getProperties() {
       LtebcLog.i("Ltebc", " ConfigurationManager : getProperties() ");
       return mProperties;
   }

    public Properties getProvisioningProperties() {
        LtebcLog.i("Ltebc", " ConfigurationManager : getProvisioningProperties() ");
        return mProvisioningProperties;
    }

    /**
     * Creates or truncates dest and overwrites it with src; an IOException is only logged, so
     * callers cannot tell whether the copy happened.
     */
    public void copyFile(File src, File dest) {
        BufferedInputStream bin = null;
        BufferedOutputStream bos = null;
        try {
            bin = new BufferedInputStream(new FileInputStream(src));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            Log.d(TAG, "copy File: " + src.getAbsolutePath() + " to " + dest.getAbsolutePath());
            copyBufferedStream(bin, bos);
        } catch (IOException e) {
            Log.d(TAG, "copy File failed");
        } finally {
            try {
                if (null != bin)
                    bin.close();
                if (null != bos)
                    bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the lowercase hex MD5 of all bytes read, or "" on failure. When inDebugMsg is true,
     * each chunk is also written to the verbose log as text.
     */
    private String md5Check(InputStream is, boolean inDebugMsg) {
        DigestInputStream dis = null;
        String returnString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            dis = new DigestInputStream(is, md);

            byte[] buffer = new byte[10 * 1024];
            // The digest stream updates md with every byte it reads.
            for (int bytesCount; (bytesCount = dis.read(buffer)) > 0; ) {
                if (inDebugMsg) {
                    final String buffStr = new String(buffer, 0, bytesCount);
                    Log.v(TAG, ":> " + buffStr);
                }
            }

            // The signum 1 keeps the value positive, and toString(16) drops leading zeros, so a
            // digest starting with byte 0x0a gives a string starting with "a"; both sides of each
            // comparison use this same form.
            BigInteger bigInt = new BigInteger(1,md.digest()); //positive
            returnString = bigInt.toString(16);
            Log.d(TAG, "md5Check: " + returnString);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "Could not calculate md5 : exception : " + e.getStackTrace());
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "Could not calculate md5 : exception : " + e.getStackTrace());
        } catch (IOException e) {
            Log.d(TAG, "Could not calculate md5 : exception : " + e.getStackTrace());
        } finally {
            try {
                if (null != dis) {
                    dis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return returnString;
    }

    /**
     * Opens the file and delegates to the stream version; a file that cannot be opened yields "".
     */
    public String md5Check(File file, boolean inDebugMsg) {
        FileInputStream fis = null;
        String returnString = "";
        try {
            fis = new FileInputStream(file);
            returnString = md5Check(fis, inDebugMsg);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "Could not calculate md5 from file");
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return returnString;
    }

    /**
     * Returns true only when a changed provisioning_params.xml was found and its directory copied.
     * If the asset copy succeeded, the filesystem directories are not checked at all and the
     * result is false.
     */
    public boolean compareAndCopyProvisioningFile(boolean isFirstTimeFlag) {
        if (!copyFilesFromAssets()) {
            Log.d(TAG, "files copy operation from Assets folder failed");
            /* files copy from Assets failed */
            List<String> oemProvisioningDirs = mProvisioningLocation;

            Log.d(TAG, " oemProvisioningDirs : " + oemProvisioningDirs.toString());

            // The first directory holding provisioning_params.xml ends the search with a return
            // either way; so does a non-empty directory without that file and without
            // subdirectories.
            for (String dir : oemProvisioningDirs) {
                File oemProvisioningFile = new File(dir + "/provisioning_params.xml");
                File oemProvisioningDir = new File(dir);
                Log.d(TAG, " Checking dir: " + dir.toString());

                File msdcProvisioningDir = new File(LTEAppHelper.internalDataPath + "/msc");
                if (!msdcProvisioningDir.exists()) {
                    msdcProvisioningDir.mkdir();
                }

                if (oemProvisioningFile.exists()) {
                    Log.d(TAG, "Found file: " + oemProvisioningFile.toString());
                    File msdcProvisioningFile = new File(LTEAppHelper.internalDataPath +
                            "/msc/" + "provisioning_params.xml");
                    String oemNewProvisioningFileMD5 = md5Check(oemProvisioningFile, true);
                    if (!msdcProvisioningFile.exists()) {
                        Log.d(TAG, "The file: msdcProvisioningFile(" +
                                msdcProvisioningFile.toString() + ") does not yet exist.");
                    }
                    // Compares against the digest stored by the previous call rather than against
                    // the msc copy, so a changed file in msc alone does not trigger a copy. For
                    // example, stored "" and new "9e1f" copies; a second call with "9e1f" returns
                    // false.
                    if (mProvisioningFileMD5 != null &&
                            !mProvisioningFileMD5.equals(oemNewProvisioningFileMD5)) {
                        copyAllFiles(oemProvisioningDir, msdcProvisioningDir);
                        mProvisioningFileMD5 = oemNewProvisioningFileMD5;
                        Log.d(TAG, "Storing new Provisioning md5(" + mProvisioningFileMD5 + ")");
                        return true;
                    }
                    return false;
                } else {
                    Log.d(TAG, "provisioning_params.xml not found, copy all other files from dir : " + oemProvisioningDir);
                    int filesCount = 0;
                    String[] files;
                    // list returns null when the path is not a readable directory, which leaves
                    // filesCount at 0 and moves on to the next directory.
                    if (null != (files = oemProvisioningDir.list())) {
                        filesCount = files.length;
                    }
                    Log.d(TAG, "filesCount = " + filesCount);
                    if (filesCount > 0) {
                        // A directory with subdirectories is skipped here, and the search
                        // continues with the next location.
                        if(!isDirectoryAvailable(oemProvisioningDir.toString())){
                            if (isFirstTimeFlag) {
                                copyAllFiles(oemProvisioningDir, msdcProvisioningDir);
                            }
                            return false;
                        }
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the directory has at least one subdirectory; the filter already keeps only
     * directories, so the check in the loop always passes for any entry.
     */
    private boolean isDirectoryAvailable(String name){
        File file = new File(name);
        File[] directories = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });

        for(File directory : directories ){
            if(directory.isDirectory()){
                return true;
            }
        }
        return false;
    }

    /**
     * Copies only the top-level regular files of src; subfolders are skipped, not recursed. A file
     * is copied when its digest differs from the destination's; a missing destination leaves
     * tmpMd5 as "", which forces the copy.
     */
    private void copyAllFiles(File src, File dest) {
        File tmp = null;
        File[] files = src.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                String tmpPath = dest + "/" + file.getName();
                tmp = new File(tmpPath);

                String fileMd5 = "";
                String tmpMd5 = "";
                boolean md5DebugMsg;

                if (file.exists()) {
                    Log.d(TAG, "Looking MD5 for srcFile : " + file.toString());
                    /* The content of embms_license.cer is not dumped to the verbose log */
                    if (file.getName().equalsIgnoreCase("embms_license.cer")) {
                        md5DebugMsg = false;
                    } else {
                        md5DebugMsg = true;
                    }
                    fileMd5 = md5Check(file, md5DebugMsg);
                }

                if (tmp.exists()) {
                    Log.d(TAG, "Looking MD5 for destFile : " + tmp.toString());
                    /* The content of embms_license.cer is not dumped to the verbose log */
                    if (tmp.getName().equalsIgnoreCase("embms_license.cer")) {
                        md5DebugMsg = false;
                    } else {
                        md5DebugMsg = true;
                    }
                    tmpMd5 = md5Check(tmp, md5DebugMsg);
                }

                if (!fileMd5.equals(tmpMd5)) {
                    Log.d(TAG, "Copying file " + file.toString() + " to " + tmpPath);
                    copyFile(file, tmp);
                }
            }
        }
    }
}
