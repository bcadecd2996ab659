package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The MSP stand-in's service catalogue, read from service-announcement files: every file named
 * *.sa in <internalDataPath>/msc/, and the files added with addServiceAnnouncementRequest.
 *
 * Format (UTF-8 text): one service per block, blocks separated by blank lines, one key=value per
 * line, lines starting with # ignored.
 *   serviceId=urn:example:news        required, unique
 *   type=streaming | download         required
 *   serviceClass=urn:class:news       required
 *   name=en:News                      language:name, repeatable
 *   language=en                       repeatable
 *   sessionStart=1700000000000        ms since the epoch, optional (also sessionEnd)
 *   availability=1                    streaming: 2 hides the service from apps
 *   mpdUri=http://example/news.mpd    streaming
 *   file=http://example/a.bin|a.bin   download, repeatable: the file's URI and the path of its
 *                                     content, relative to the announcement file's folder
 * Each service gets a handle from the stand-in's counter the first time it is announced.
 */
public class ServiceAnnouncements {

    /** One announced service. */
    public static class Service {
        public String serviceId;
        public String type;
        public String serviceClass;
        public int serviceHandle;
        public final List<String[]> names = new ArrayList<String[]>();
        public final List<String> languages = new ArrayList<String>();
        public Long sessionStart;
        public Long sessionEnd;
        public int availability = 1;
        public String mpdUri;
        /** File URI to the file holding its content. */
        public final Map<String, File> files = new LinkedHashMap<String, File>();
    }

    private static int nextHandle = 1;
    private static final Map<String, Integer> handles = new LinkedHashMap<String, Integer>();
    private static final List<File> addedFiles = new ArrayList<File>();

    /** Returns a new handle from the stand-in's counter. */
    public static synchronized int newHandle() {
        return nextHandle++;
    }

    /**
     * Reads an announcement file and adds it to the catalogue. Returns null on success, else the
     * reason the file cannot be read or parsed.
     */
    public static synchronized String add(File file) {
        try {
            parse(file);
        } catch (IOException e) {
            return "cannot read " + file + ": " + e.getMessage();
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
        addedFiles.add(file);
        return null;
    }

    /** The services of the given type announced now, in file order. Unreadable files are skipped. */
    public static synchronized List<Service> list(String internalPath, String type) {
        List<File> files = new ArrayList<File>();
        File[] mscFiles = new File(internalPath, "msc").listFiles((dir, name) -> name.endsWith(".sa"));
        if (mscFiles != null) {
            java.util.Arrays.sort(mscFiles);
            files.addAll(java.util.Arrays.asList(mscFiles));
        }
        files.addAll(addedFiles);
        Map<String, Service> services = new LinkedHashMap<String, Service>();
        for (File file : files) {
            try {
                for (Service service : parse(file)) {
                    if (service.type.equals(type)) {
                        services.put(service.serviceId, service);
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                // A file that went bad since it was added announces nothing.
            }
        }
        return new ArrayList<Service>(services.values());
    }

    /** Finds an announced service of the given type by its handle, or null. */
    public static synchronized Service find(String internalPath, String type, int serviceHandle) {
        for (Service service : list(internalPath, type)) {
            if (service.serviceHandle == serviceHandle) {
                return service;
            }
        }
        return null;
    }

    private static List<Service> parse(File file) throws IOException {
        List<Service> services = new ArrayList<Service>();
        Service service = null;
        int lineNumber = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            lineNumber++;
            line = line.trim();
            if (line.isEmpty()) {
                service = null;
                continue;
            }
            if (line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException(file.getName() + ":" + lineNumber + ": not key=value");
            }
            if (service == null) {
                service = new Service();
                services.add(service);
            }
            set(service, line.substring(0, eq).trim(), line.substring(eq + 1).trim(), file, lineNumber);
        }
        for (Service s : services) {
            if (s.serviceId == null || s.type == null || s.serviceClass == null) {
                throw new IllegalArgumentException(file.getName()
                        + ": a service lacks serviceId, type or serviceClass");
            }
            Integer handle = handles.get(s.serviceId);
            if (handle == null) {
                handle = newHandle();
                handles.put(s.serviceId, handle);
            }
            s.serviceHandle = handle;
        }
        return services;
    }

    private static void set(Service s, String key, String value, File file, int lineNumber) {
        String where = file.getName() + ":" + lineNumber + ": ";
        try {
            switch (key) {
                case "serviceId": s.serviceId = value; break;
                case "type":
                    if (!value.equals("streaming") && !value.equals("download")) {
                        throw new IllegalArgumentException(where + "unknown type " + value);
                    }
                    s.type = value;
                    break;
                case "serviceClass": s.serviceClass = value; break;
                case "name":
                    int colon = value.indexOf(':');
                    if (colon <= 0) {
                        throw new IllegalArgumentException(where + "name is language:name");
                    }
                    s.names.add(new String[] {value.substring(0, colon), value.substring(colon + 1)});
                    break;
                case "language": s.languages.add(value); break;
                case "sessionStart": s.sessionStart = Long.parseLong(value); break;
                case "sessionEnd": s.sessionEnd = Long.parseLong(value); break;
                case "availability": s.availability = Integer.parseInt(value); break;
                case "mpdUri": s.mpdUri = value; break;
                case "file":
                    int bar = value.indexOf('|');
                    if (bar <= 0) {
                        throw new IllegalArgumentException(where + "file is uri|path");
                    }
                    File content = new File(value.substring(bar + 1));
                    if (!content.isAbsolute()) {
                        content = new File(file.getParentFile(), value.substring(bar + 1));
                    }
                    s.files.put(value.substring(0, bar), content);
                    break;
                default:
                    throw new IllegalArgumentException(where + "unknown key " + key);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(where + "not a number: " + value);
        }
    }
}
